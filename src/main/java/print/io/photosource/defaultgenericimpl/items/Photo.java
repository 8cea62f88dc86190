/*
 * Represents a selectable photo in the source grid, holding the full image URL, thumbnail URL,
 * pixel size, selection state, selection order and a resolution-warning flag. Photo inflates the
 * shared grid_item_photosource layout and creates a PhotoViewHolder. That holder takes the photo
 * source, context and minimum bitmap size from the adapter and, on update, loads the thumbnail,
 * shows the one-based selection number over a translucent overlay for selected photos and toggles
 * the warning icon. findByImageUrl locates a photo in a list by its full image URL.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import print.io.ImageLoader;
import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter.ItemViewHolder;

public class Photo extends Item {

    public String imageUrl;

    public boolean selected;
    /**
     * Zero-based position in the selection order; the shorter constructors set -1, and the holder
     * displays this value plus one.
     */
    public int indexOfPhoto;

    /**
     * Stays 0 when built through the two-argument constructor.
     */
    public int width;
    public int height;

    /**
     * Only stored and displayed in this class; its setter is the only code here that changes it.
     */
    public boolean showResolutionWarning;

    public Photo() {
    }

    public Photo(String imageUrl, String thumbUrl) {
        this(imageUrl, thumbUrl, false, -1, 0, 0);
    }

    public Photo(String imageUrl, String thumbUrl, int width, int height) {
        this(imageUrl, thumbUrl, false, -1, width, height);
    }

    public Photo(String imageUrl, String thumbUrl, boolean selected, int indexOfPhoto, int width, int height) {
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbUrl;
        this.selected = selected;
        this.indexOfPhoto = indexOfPhoto;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the first photo whose imageUrl equals the given one by a linear scan, or null for a
     * null list, a null URL or no match; photos with a null imageUrl never match.
     */
    public static Photo findByImageUrl(List<Photo> photoList, String imageUrl) {
        if (photoList == null || imageUrl == null) {
            return null;
        }

        for (Photo photo : photoList) {
            if (imageUrl.equals(photo.imageUrl)) {
                return photo;
            }
        }

        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.grid_item_photosource, parent, false);
    }

    @Override
    public ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new PhotoViewHolder(view, adapter);
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIndexOfPhoto() {
        return indexOfPhoto;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowResolutionWarning() {
        return showResolutionWarning;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIndexOfPhoto(int indexOfPhoto) {
        this.indexOfPhoto = indexOfPhoto;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowResolutionWarning(boolean showResolutionWarning) {
        this.showResolutionWarning = showResolutionWarning;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public static class PhotoViewHolder implements ItemViewHolder {

        public ImageView imageViewResolutionWarning;
        public View viewOverlay;
        public MyImageView imageViewImage;
        public TextView textViewImageIndex;

        public PhotoSource photoSource;
        public Context context;
        public int minBitmapDim;

        public PhotoViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            photoSource = adapter.getPhotoSource();
            context = adapter.getContext();
            minBitmapDim = adapter.getMinBitmapDim();
            imageViewImage = (MyImageView) view.findViewById(R.id.imageview_image);
            viewOverlay = view.findViewById(R.id.overlay_translucent);
            textViewImageIndex = (TextView) view.findViewById(R.id.textview_image_index);

            imageViewResolutionWarning = (ImageView) view.findViewById(R.id.imageview_resolution_warning);
        }

        @Override
        public boolean canUpdate(Item item) {
            return item instanceof Photo;
        }

        @Override
        public void update(Item item) {
            Photo photo = (Photo) item;
            // The thumbnail URL, not the full imageUrl, is handed to the loader together with the
            // placeholder drawable and CENTER_CROP scaling.
            ImageLoader.displayDefault(photoSource, context, photo.thumbnailUrl, imageViewImage, ImageView.ScaleType.CENTER_CROP, R.drawable.placeholder_featured, ImageView.ScaleType.CENTER_CROP, minBitmapDim, null);
            if (photo.selected) {
                viewOverlay.setVisibility(View.VISIBLE);
                textViewImageIndex.setVisibility(View.VISIBLE);
                // indexOfPhoto is zero-based, so index 0 shows "1" and index 2 shows "3".
                textViewImageIndex.setText(String.valueOf(photo.getIndexOfPhoto() + 1));
            } else {
                // INVISIBLE rather than GONE keeps these views' space in the layout.
                viewOverlay.setVisibility(View.INVISIBLE);
                textViewImageIndex.setVisibility(View.INVISIBLE);
            }

            // Set on every update, so the icon reflects only the photo now bound.
            imageViewResolutionWarning.setVisibility(photo.showResolutionWarning ? View.VISIBLE : View.GONE);
        }

    }

}
