/*
 * Grid adapter that shows each product as a text tile with its name, a starting price in the given
 * currency and a coming-soon marker. It keeps a full copy of the products. When setCategory gets a
 * new category id, it replaces the shown items with the products of that category from the copy
 * and refreshes the grid. TextHolder fills one tile from the item at its position.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Currency;
import print.io.beans.Product;

/**
 * Product grid with text tiles: name and starting price.
 */
public class ProductTextAdapter extends ItemListAdapter<Product> implements ProductListAdapter {

    public final List<Product> products;
    public final Currency currency;
    /**
     * The first setCategory call with any id other than -1 filters the list, while a first call
     * with -1 does nothing.
     */
    public int selectedCategory = -1;

    public ProductTextAdapter(Context context, List<Product> data, Currency currency) {
        super(context, data);
        // setCategory filters from this full copy while items is replaced.
        this.products = new ArrayList<Product>(data);
        this.currency = currency;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_products_text, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new TextHolder(view);
    }

    @Override
    public void setCategory(int categoryId) {
        // A repeated call with the same id skips both the new filtering and the grid refresh.
        if (selectedCategory != categoryId) {
            selectedCategory = categoryId;
            items = Product.getProductsWithCategory(products, categoryId);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clearImage() {
        // Text tiles hold no images.
    }

    private class TextHolder implements ViewHolder {

        public final TextView nameView;
        public final TextView priceView;
        public final View comingSoonView;

        TextHolder(View view) {
            // Views are looked up once per tile view, so bind only sets values.
            nameView = (TextView) view.findViewById(R.id.textview_product_name);
            priceView = (TextView) view.findViewById(R.id.textview_starting_at);
            comingSoonView = view.findViewById(R.id.imageview_coming_soon);
        }

        @Override
        public void bind(int position) {
            Product product = getItemAt(position);
            nameView.setText(product.getName());
            // Prices below 1 show the under_1 string with 1 formatted in the currency, e.g. 0.5
            // shows that text. Any other price is formatted and followed by "+", e.g. 12.0 shows
            // the formatted 12 plus "+".
            double price = product.getPriceInfo().getPrice();
            // Same price text as the image tiles.
            priceView.setText(price < 1.0 ? context.getResources().getString(R.string.under_1,
                    FormatUtils.formatCurrencyInt(currency, 1)) :
                    FormatUtils.formatCurrencyInt(currency, price) + "+");
            // INVISIBLE rather than GONE keeps the marker's space, so tiles keep the same layout
            // whether or not the product is coming soon.
            comingSoonView.setVisibility(product.isComingSoon() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
