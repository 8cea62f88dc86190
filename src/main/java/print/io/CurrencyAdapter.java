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

import print.io.beans.Currency;

/**
 * Currency list of the currency screen, filtered by the search text (names or codes containing
 * it, ignoring case).
 */
public class CurrencyAdapter extends BaseAdapter implements Filterable {

    public Context context;
    public List<Currency> currencies;
    public List<Currency> shown;
    public Filter filter;

    public CurrencyAdapter(Context context, List<Currency> currencies) {
        this.context = context;
        this.currencies = currencies;
        this.shown = currencies;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Currency getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_currency, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textview_currency_name)).setText(getItem(position).getName() + " (" + getItem(position).getCode() + ")");
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    List<Currency> result = new ArrayList<Currency>();
                    for (Currency currency : currencies) {
                        if (currency.getName().toLowerCase(Locale.getDefault()).contains(query)
                                || currency.getCode().toLowerCase(Locale.getDefault()).contains(query)) {
                            result.add(currency);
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
                    shown = (List<Currency>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
