/*
 * Feeds a spinner with a placeholder entry that has no product, followed by one entry per
 * ProductType constant in declaration order. Position 0 is therefore always the placeholder, and
 * position i above 0 holds ProductType.values()[i-1]. Rows are inflated once and then recycled
 * through a ViewHolder stored in each view's tag.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.vellalia.deeparteffects.app.R;
import print.io.piopublic.ProductType;

/**
 * An adapter that displays {@link ProductType} items.
 */
public class ProductSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Initializes the adapter.
     */
    public ProductSpinnerAdapter(final Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<SpinnerItem>();
        // The placeholder must come first, because the position-to-product mapping assumes it.
        items.add(new SpinnerItem(null));
        for (final ProductType p : ProductType.values()) {
            items.add(new SpinnerItem(p));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns null for the placeholder position.
        return items.get(position).product;
    }

    @Override
    public long getItemId(final int position) {
        final ProductType p = items.get(position).product;
        // Ordinals are never negative, so Integer.MIN_VALUE cannot collide with a real product's
        // id.
        return p == null ? Integer.MIN_VALUE : p.ordinal();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already holds its ViewHolder in its tag, which avoids a fresh inflate
        // and findViewById on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pio_selected_product, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_pio_selected_product_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SpinnerItem item = items.get(position);
        viewHolder.textView.setText(item.label);
        return convertView;
    }

    public List<SpinnerItem> items;
    public LayoutInflater inflater;

    public static class ViewHolder {
        public TextView textView;
    }

    public static class SpinnerItem {
        public String label;
        public ProductType product;

        public SpinnerItem(final ProductType p) {
            // A real product is labelled by its toString text.
            this.label = (p == null ? "Product not selected" : p.toString());
            this.product = p;
        }
    }
}
