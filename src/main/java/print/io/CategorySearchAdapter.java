package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import print.io.beans.ProductCategory;

/**
 * Adapter for product categories.
 */
public class CategorySearchAdapter extends ItemListAdapter<ProductCategory> {

    /**
     * Constructor.
     *
     * @param context       Context to inflate the layout.
     * @param items         List of items.
     */
    public CategorySearchAdapter(Context context, List<ProductCategory> items) {
        super(context, items);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and the list attaches the
        // row itself.
        return inflater.inflate(R.layout.item_category, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
        // Holder is an inner class so it can read items through the adapter's getItemAt.
        return new CategoryViewHolder(view);
    }

    /**
     * View holder for individual category item.
     */
    public class CategoryViewHolder implements ViewHolder {

        public TextView nameView;

        /**
         * Constructor.
         *
         * @param view      The view to be bound.
         */
        public CategoryViewHolder(View view) {
            // Looked up once per inflated row, so bind does no view search.
            nameView = (TextView) view.findViewById(R.id.textview_category_name);
        }

        @Override
        public void bind(int position) {
            // Shows only the name of the category at this position.
            nameView.setText(getItemAt(position).getName());
        }
    }
}
