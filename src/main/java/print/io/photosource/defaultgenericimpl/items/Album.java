/*
 * Represents a named album grid cell that, unlike a plain folder, can also show how many photos it
 * holds. The Album item supplies its layout through createView and builds an AlbumViewHolder for
 * that view. The holder caches the views plus the photo source, context and minimum bitmap size
 * taken from the adapter, then update fills them from an Album. A photosCount of -1 means the
 * count is unknown, and its label is then hidden.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.ImageLoader;
import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter.ItemViewHolder;

public class Album extends Folder {

    /**
     * -1 marks an unknown count; any other value, including 0, is displayed.
     */
    public int photosCount = -1;

    public Album() {
    }

    public Album(String thumbnail, String title) {
        this.thumbnailUrl = thumbnail;
        this.title = title;
    }

    public Album(String thumbnail, String title, int photosCount) {
        this.thumbnailUrl = thumbnail;
        this.title = title;
        this.photosCount = photosCount;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the layout params resolve against the
        // grid without adding the view to it.
        return inflater.inflate(R.layout.grid_item_photosource_album, parent, false);
    }

    @Override
    public ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new AlbumViewHolder(view, adapter);
    }

    public int getPhotosCount() {
        return photosCount;
    }

    /**
     * Starting from the default -1, one call gives 0, so the count becomes visible as "0".
     */
    public void incPhotosCount() {
        photosCount++;
    }

    public boolean isShowPhotosCount() {
        return photosCount != -1;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public static class AlbumViewHolder implements ItemViewHolder {

        public MyImageView imageViewImage;
        public TextView textViewAlbumName;
        public TextView textViewPhotosCount;

        public Context context;
        public PhotoSource photoSource;
        public int minBitmapDim;

        public AlbumViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            photoSource = adapter.getPhotoSource();
            context = adapter.getContext();
            minBitmapDim = adapter.getMinBitmapDim();
            imageViewImage = (MyImageView) view.findViewById(R.id.imageview_image);
            textViewAlbumName = (TextView) view.findViewById(R.id.textview_album_name);
            textViewPhotosCount = (TextView) view.findViewById(R.id.textview_photos_count);
        }

        @Override
        public boolean canUpdate(Item item) {
            return item instanceof Album;
        }

        @Override
        public void update(Item item) {
            // The cast relies on canUpdate having accepted the item; any item that is not an Album
            // throws ClassCastException here.
            Album album = (Album) item;
            ImageLoader.displayDefault(photoSource, context, item.thumbnailUrl, imageViewImage, null, R.drawable.placeholder_featured, null, minBitmapDim, null);
            textViewAlbumName.setText(album.title);
            if (album.isShowPhotosCount()) {
                textViewPhotosCount.setVisibility(View.VISIBLE);
                textViewPhotosCount.setText(Integer.toString(album.photosCount));
            } else {
                // GONE rather than INVISIBLE lets the label take no space when the count is
                // unknown.
                textViewPhotosCount.setVisibility(View.GONE);
            }
        }

    }

}
