/*
 * Fills the country list rows with country names through the ItemListAdapter holder pattern.
 * Typing in the search box filters the list by country name, using the shared ItemFilter with a
 * name match.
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

import print.io.beans.Country;

/**
 * Country list of the country screen and dialog, filtered by the search text (names containing
 * it, ignoring case).
 */
public class CountryAdapter extends ItemListAdapter<Country> implements Filterable {

    /**
     * Made on the first getFilter call and reused afterwards.
     */
    public Filter filter;

    public CountryAdapter(Context context, List<Country> list) {
        super(context, list);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_country, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
        // Each row looks up its name view once, and bind only sets the text.
        final TextView nameView = (TextView) view.findViewById(R.id.textview_country_name);
        return new ViewHolder() {
            @Override
            public void bind(int position) {
                Country item = getItemAt(position);
                nameView.setText(item.getName());
            }
        };
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter gets the adapter's items list.
            filter = new ItemFilter(items) {
                @Override
                protected boolean matches(Country item, String query) {
                    // Only the name is checked. The match ignores case, so "ger" matches
                    // "Germany".
                    return containsQuery(item.getName(), query);
                }
            };
        }
        return filter;
    }
}
