/*
 * Fills the currency list rows with "name (code)" through the ItemListAdapter holder pattern. It
 * filters with the shared ItemFilter, where a currency matches when either its name or its code
 * contains the search text.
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

import print.io.beans.Currency;

/**
 * Currency list of the currency screen, filtered by the search text (names or codes containing
 * it, ignoring case).
 */
public class CurrencyAdapter extends ItemListAdapter<Currency> implements Filterable {

    /**
     * Made on the first getFilter call and reused afterwards.
     */
    public Filter filter;

    public CurrencyAdapter(Context context, List<Currency> list) {
        super(context, list);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_currency, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
        // Each row looks up its text view once, and bind only sets the label.
        final TextView nameView = (TextView) view.findViewById(R.id.textview_currency_name);
        return new ViewHolder() {
            @Override
            public void bind(int position) {
                Currency item = getItemAt(position);
                // Puts the code in brackets, e.g. name Euro and code EUR show as "Euro (EUR)".
                nameView.setText(item.getName() + " (" + item.getCode() + ")");
            }
        };
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter gets the adapter's items list.
            filter = new ItemFilter(items) {
                @Override
                protected boolean matches(Currency item, String query) {
                    // Either field can match, so "eur" finds a currency by its code even when the
                    // name lacks those letters.
                    return containsQuery(item.getName(), query) || containsQuery(item.getCode(), query);
                }
            };
        }
        return filter;
    }
}
