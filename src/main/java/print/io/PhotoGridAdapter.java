/*
 * Base grid adapter that holds photos of one GenericPhoto subtype. Each cell's width is the screen
 * width divided by the column count, and findPhoto looks up the stored instance equal to a given
 * photo.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.GenericPhoto;

public abstract class PhotoGridAdapter<F extends GenericPhoto> extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public int itemWidth;

    public List<F> photos;

    public PhotoGridAdapter(Context context) {
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getColumnCount is called from the constructor, so an override runs before the subclass's
        // own fields are set. Example: 4 columns on a width of 1081 gives 270, because integer
        // division drops the remainder.
        itemWidth = ViewUtils.getScreenWidth(context) / getColumnCount();

        photos = new ArrayList<F>();
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * Returns the stored element that equals sourcePhoto, the first one if there are duplicates,
     * or null for null input or no match.
     */
    public F findPhoto(F sourcePhoto) {

        if (sourcePhoto != null) {

            for (F photo : photos) {

                if (sourcePhoto.equals(photo)) {
                    return photo;
                }
            }

        }

        return null;
    }

    public Context getContext() {
        return context;
    }

    public List<F> getPhotos() {
        return photos;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
