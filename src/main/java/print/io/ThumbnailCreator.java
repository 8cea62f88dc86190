package print.io;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import print.io.piopublic.ProductType;

/**
 * Renders the preview of one product type with the host's image and saves it where
 * ImageUrlBuilder.buildThumbnailPath(basePath, width, height, type) points. The decoded source image is
 * shared through the callback, so the creators of all product types load it once.
 */
public class ThumbnailCreator implements Runnable {

    public interface Callback {

        DecodedImage getImage();

        void setImage(DecodedImage image);

        void onThumbnailCreated(ProductType type);

        void onThumbnailFailed(ProductType type);
    }

    public static final Logger LOG = new Logger(ThumbnailCreator.class);

    public Context context;
    public Callback callback;
    public ProductsFetcher fetcher;
    public ProductType productType;
    public int width;
    public String basePath;
    public int height;
    public String source;

    /**
     * source is the URL of the image painted into the product.
     */
    public ThumbnailCreator(Context context, Callback callback, ProductsFetcher fetcher, ProductType productType,
                            int width, String basePath, int height, String source) {
        this.context = context;
        this.callback = callback;
        this.fetcher = fetcher;
        this.productType = productType;
        this.width = width;
        this.basePath = basePath;
        this.height = height;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            DecodedImage image = loadSource();
            // A missing source image or a failed render both end in onThumbnailFailed.
            Bitmap preview = image == null ? null
                    : PIO.createProductPreviewImage(context, productType, image.getBitmap(), width);
            if (preview == null) {
                callback.onThumbnailFailed(productType);
                return;
            }
            File file = new File(ImageUrlBuilder.buildThumbnailPath(basePath, width, height, productType));
            // The folder is made again in case it was removed after getThumbnailDir.
            file.getParentFile().mkdirs();
            // Written here, not queued, so the file exists when the callback hears of it; the task
            // recycles the preview.
            new ImageLoader.SaveBitmapTask(file, preview).run();
            callback.onThumbnailCreated(productType);
        } catch (Exception e) {
            LOG.error("Product thumbnail not created.", e);
            callback.onThumbnailFailed(productType);
        }
    }

    /**
     * The image another creator already loaded, else a load through the fetcher, which joins
     * creators asking at the same time to one download.
     */
    private DecodedImage loadSource() throws InterruptedException {
        DecodedImage image = callback.getImage();
        // A recycled bitmap, for example after the adapter's release, is loaded again.
        if (image != null && !image.getBitmap().isRecycled()) {
            return image;
        }
        // A one-slot array lets the listener hand back the image; the latch makes the write
        // visible after await.
        final DecodedImage[] loaded = new DecodedImage[1];
        final CountDownLatch done = new CountDownLatch(1);
        fetcher.loadBitmap(source, width, height, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoadComplete(boolean succeeded, DecodedImage decoded) {
                loaded[0] = decoded;
                done.countDown();
            }
        });
        // Blocks this thread until the listener runs, so run must not be called on the thread that
        // delivers it.
        done.await();
        // A failed load leaves the shared image as it was.
        if (loaded[0] != null) {
            callback.setImage(loaded[0]);
        }
        return loaded[0];
    }
}
