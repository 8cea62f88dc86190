/*
 * Models the grid cell that leads back up a level, drawn with the adapter's up drawable in the
 * same grid_item_photosource layout that photos use. BackItem inflates that layout and creates a
 * BackViewHolder, which looks up the shared views and takes the drawable from the adapter once, at
 * construction.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter.ItemViewHolder;

public class BackItem extends Item {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.grid_item_photosource, parent, false);
    }

    @Override
    public ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new BackViewHolder(view, adapter);
    }

    public static class BackViewHolder implements ItemViewHolder {

        public MyImageView imageViewImage;
        public View viewOverlay;
        public TextView textViewImageIndex;

        public Drawable drawableUp;

        public BackViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            drawableUp = adapter.getDrawableUp();
            imageViewImage = (MyImageView) view.findViewById(R.id.imageview_image);
            viewOverlay = view.findViewById(R.id.overlay_translucent);
            textViewImageIndex = (TextView) view.findViewById(R.id.textview_image_index);
        }

        @Override
        public boolean canUpdate(Item item) {
            return item instanceof BackItem;
        }

        @Override
        public void update(Item item) {
            // The layout is shared with photo cells, so the scale type is set here on every
            // update; CENTER shows the icon unscaled in the middle of the cell.
            imageViewImage.setScaleType(ImageView.ScaleType.CENTER);
            imageViewImage.setImageDrawable(drawableUp);
            // The selection overlay and index badge from the photo layout are hidden each time,
            // with INVISIBLE keeping their space in the layout.
            viewOverlay.setVisibility(View.INVISIBLE);
            textViewImageIndex.setVisibility(View.INVISIBLE);
        }

    }

}
