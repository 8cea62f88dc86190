/*
 * List adapter for product search results that shows one name per row in the text colour given to
 * the constructor. getFilter supplies a filter over the adapter's items that keeps the products
 * whose name matches the query through containsQuery.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

import print.io.beans.Product;

/**
 * Search results of the product list: the products whose name contains the query, ignoring case.
 */
public class ProductSearchAdapter extends ItemListAdapter<Product> implements Filterable {

    private final int textColor;
    private Filter filter;

    public ProductSearchAdapter(Context context, List<Product> products, int textColor) {
        super(context, products);
        this.textColor = textColor;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_product_search, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
        // The name view is looked up once per row view and captured by the holder, so bind only
        // has to set the text.
        final TextView nameView = (TextView) view.findViewById(R.id.textview_product_name);
        nameView.setTextColor(textColor);
        return new ViewHolder() {
            @Override
            public void bind(int position) {
                nameView.setText(getItemAt(position).getName());
            }
        };
    }

    @Override
    public Filter getFilter() {
        // The filter is built on the first call and kept, so every later getFilter call returns
        // the same instance, built over the items list passed in at that first call.
        if (filter == null) {
            filter = new ItemFilter(items) {
                @Override
                protected boolean matches(Product product, String query) {
                    return containsQuery(product.getName(), query);
                }
            };
        }
        return filter;
    }
}
