/*
 * Extends PhotoGridAdapter with a fixed five-column count and list methods that read the inherited
 * photos list directly; each cell loads its photo through ImageLoader into the reused cell's image
 * view. clearPhotos and addPhoto change the list without notifying, so the strip redraws only on a
 * later notifyDataSetChanged, while release clears and refreshes at once.
 */
package print.io;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.imageloader.MyImageView;

/**
 * The horizontal strip of photos placed in the design shown on the customize screen.
 */
public class PhotoAdapter<F extends GenericPhoto> extends PhotoGridAdapter<F> {
    public final CustomizeProduct customizeProduct;

    public PhotoAdapter(Activity activity, CustomizeProduct customizeProduct) {
        super(activity);
        this.customizeProduct = customizeProduct;
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    public void clearPhotos() {
        photos.clear();
    }

    public void addPhoto(F photo) {
        photos.add(photo);
    }

    /**
     * Drops the photos and the strip's images.
     */
    public void release() {
        photos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is reused as is; only its image is reloaded for the new position.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_customize_photo, parent, false);
        }
        MyImageView image = (MyImageView) view.findViewById(R.id.imageview_image);
        // Loads at the inherited itemWidth and shows the three-dots placeholder until the image is
        // ready.
        ImageLoader.displayDefault(getContext(), FileUtils.getImagePath(getContext(), photos.get(position)), image,
                R.drawable.placeholder_three_dots, itemWidth, null);
        return view;
    }
}
