package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import print.io.beans.Product;

/**
 * Search results of the product list: the products whose name contains the query, ignoring case.
 */
public class ProductSearchAdapter extends ItemListAdapter<Product> implements Filterable {

    private final List<Product> products;
    private final int textColor;
    private Filter filter;

    public ProductSearchAdapter(Context context, List<Product> products, int textColor) {
        super(context, products);
        this.products = new ArrayList<Product>(items);
        this.textColor = textColor;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_product_search, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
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
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    List<Product> found = new ArrayList<Product>();
                    for (Product product : products) {
                        if (product.getName() != null
                                && product.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                            found.add(product);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setItems((List<Product>) results.values, false);
                }
            };
        }
        return filter;
    }
}
