package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import print.io.beans.Country;

/**
 * Country list of the country screen and dialog, filtered by the search text (names containing
 * it, ignoring case).
 */
public class CountryAdapter extends BaseAdapter implements Filterable {

    public Context context;
    public List<Country> countries;
    public List<Country> shown;
    public Filter filter;

    public CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
        this.shown = countries;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Country getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_country, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textview_country_name)).setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    List<Country> result = new ArrayList<Country>();
                    for (Country country : countries) {
                        if (country.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                            result.add(country);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (List<Country>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
