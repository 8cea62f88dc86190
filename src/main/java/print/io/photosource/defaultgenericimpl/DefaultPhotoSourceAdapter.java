package print.io.photosource.defaultgenericimpl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import print.io.ViewUtils;
import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.items.Item;

/**
 * Adapter showing the items of a photo source.
 */
public class DefaultPhotoSourceAdapter<S extends PhotoSource> extends BaseAdapter {

    public final static int DEFAULT_NUMBER_OF_COLUMNS = 3;

    public Context context;
    public List<Item> items;
    public Drawable folderDrawable;
    public Drawable drawableUp;
    public LayoutInflater inflater;
    public int minBitmapDim;
    public S photoSource;

    public DefaultPhotoSourceAdapter(Context context, S photoSource) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Screen width split over 3 columns. For example, 1080 px gives 360.
        minBitmapDim = ViewUtils.getScreenWidth(context) / DEFAULT_NUMBER_OF_COLUMNS;
        drawableUp = context.getResources().getDrawable(R.drawable.icon_navigate_folder_up);
        folderDrawable = context.getResources().getDrawable(R.drawable.icon_folder);
        this.photoSource = photoSource;
    }

    /**
     * The context provided when the adapter was constructed.
     */
    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getView does not check for null, so it relies on
        // getCount returning 0 for a null list.
        return items != null ? items.size() : 0;
    }

    /**
     * A drawable from the resources that represents a "Back"/"Up Folder"
     * icon, for traversing back up the folder hierarchy.
     */
    public Drawable getDrawableUp() {
        return drawableUp;
    }

    /**
     * A drawable from the resources that represents a "Folder" icon.
     */
    public Drawable getFolderDrawable() {
        return folderDrawable;
    }


    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0, so stable ids must not be relied on.
        return 0;
    }

    public List<Item> getItems() {
        return items;
    }

    public int getMinBitmapDim() {
        return minBitmapDim;
    }

    /**
     * Photo source under navigating.
     */
    public S getPhotoSource() {
        return photoSource;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Item item = items.get(i);
        ItemViewHolder holder;

        if (view != null) {
            holder = (ItemViewHolder)view.getTag();
            // A recycled view is reused only if its holder accepts the new item type. Otherwise a
            // fresh view is inflated.
            if (!holder.canUpdate(item)) {
                view = null;
                holder = null;
            }
        } else {
            holder = null;
        }

        if (holder == null) {
            view = item.createView(inflater, viewGroup);
            holder = item.createViewHolder(view, this);
            // The holder is stored as the tag. The cast at 783 relies on every view coming from
            // this method.
            view.setTag(holder);
        }

        holder.update(item);
        return view;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public interface ItemViewHolder {

        /**
         * @return true if the item can be handled by this holder
         */
        public boolean canUpdate(Item item);

        /**
         * Update display data with the item.
         */
        public void update(Item item);

    }

}
