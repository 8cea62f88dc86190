/*
 * A six-column grid adapter for picking one photo, which tracks a single selected photo and puts a
 * translucent overlay on that photo's cell. Each selection method calls notifyDataSetChanged so
 * that visible cells rebind and the overlay moves. Cells are recycled through a ViewHolder kept in
 * the view tag, which loads the image with ImageLoader at the inherited itemWidth.
 */
package print.io;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import print.io.beans.GenericPhoto;
import print.io.imageloader.MyImageView;

public class ReplacePhotoAdapter<F extends GenericPhoto> extends PhotoGridAdapter<F> {

    public ReplacePhotoAdapter(Context context) {
        super(context);
    }

    public F selected;

    public void select(int i) {
        // An index outside the photos list throws IndexOutOfBoundsException, and a null list
        // throws NullPointerException.
        selected = photos.get(i);
        notifyDataSetChanged();
    }

    public void setSelected(F selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public F getSelected() {
        return selected;
    }
    
    public void clearSelected() {
        this.selected = null;
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public int getCount() {
        List<F> photos = this.photos;
        // A null list counts as empty instead of failing.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        List<F> photos = this.photos;
        return photos != null ? photos.get(position) : null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        F photo = photos.get(position);
        
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(
                    R.layout.grid_item_replace_photo, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder.bind(photo);

        return view;
    }

    public class ViewHolder {
        public MyImageView image;
        public View overlay;

        public ViewHolder(View view) {
            image = (MyImageView) view.findViewById(R.id.imageview_image);
            overlay = view.findViewById(R.id.overlay_translucent);
        }

        public void bind(F photo) {
            String uri = FileUtils.getImagePath(getContext(), photo);
            ImageLoader.displayDefault(getContext(), uri, image,
                    R.drawable.placeholder_three_dots, itemWidth, null);
            // The match is by reference, so an equal but distinct photo object is not shown as
            // selected.
            overlay.setVisibility(photo == selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
