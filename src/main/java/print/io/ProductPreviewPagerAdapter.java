/*
 * Puts a generated thumbnail path ahead of the given product image urls, so page 0 shows the
 * product rendered with previewUrl. When that file is missing, showImage runs a ThumbnailCreator
 * in the background, which reuses and stores the decoded host image through its callback, then
 * shows the page on the UI thread once done.
 */
package print.io;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import print.io.imageloader.MyImageView;
import print.io.piopublic.ProductType;

/**
 * Product image pager whose first page is the product rendered with the host's image
 * (previewUrl); the preview is made in the background the first time.
 */
public class ProductPreviewPagerAdapter extends ImagePagerAdapter {

    public Activity activity;
    public ProductType productType;
    public ProductsFetcher fetcher;
    public String previewUrl;
    public String basePath;
    /**
     * Shared with ThumbnailCreator through getImage and setImage, so a later creation can reuse
     * the decoded image; release frees it.
     */
    public DecodedImage sourceImage;

    public ProductPreviewPagerAdapter(Activity activity, List<String> urls, View.OnClickListener clickListener,
                                      ProductType productType, ProductsFetcher fetcher, String previewUrl) {
        // Sized for the preview path plus the given urls, which the lines below add.
        super(activity, new ArrayList<String>(urls.size() + 1), clickListener);
        this.activity = activity;
        this.productType = productType;
        this.fetcher = fetcher;
        this.previewUrl = previewUrl;
        // The same square, screen-wide file the image dialog lists first.
        this.basePath = ImageUrlBuilder.getThumbnailDir(activity, previewUrl);
        // imageSize is used for both width and height, giving the square thumbnail.
        this.urls.add(ImageUrlBuilder.buildThumbnailPath(basePath, imageSize, imageSize, productType));
        this.urls.addAll(urls);
    }

    @Override
    public void showImage(final MyImageView imageView, final int position) {
        // Only page 0 with no thumbnail file takes the creation path; every other case displays
        // directly.
        if (position != 0 || ImageUrlBuilder.thumbnailExists(urls.get(0))) {
            super.showImage(imageView, position);
            return;
        }
        ViewUtils.runInBackground(new ThumbnailCreator(activity, new ThumbnailCreator.Callback() {
            @Override
            public DecodedImage getImage() {
                return sourceImage;
            }

            @Override
            public void setImage(DecodedImage image) {
                sourceImage = image;
            }

            @Override
            public void onThumbnailCreated(ProductType type) {
                // The creator runs on a background thread, so the page is shown back on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Calling the super method directly avoids re-entering this override.
                        ProductPreviewPagerAdapter.super.showImage(imageView, position);
                    }
                });
            }

            // On failure the first page stays without an image.
            @Override
            public void onThumbnailFailed(ProductType type) {
            }
        }, fetcher, productType, imageSize, basePath, imageSize, previewUrl));
    }

    /**
     * Releases the decoded host image kept for the preview.
     */
    public void release() {
        ViewUtils.recycle(sourceImage);
        sourceImage = null;
    }
}
