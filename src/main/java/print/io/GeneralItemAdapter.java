/*
 * Keeps two lists: allItems, the full set given at construction, and the adapter's own copy, which
 * the filter refills on each typed change. Matching always runs against allItems, so an earlier
 * narrowing never limits a later search. getView reuses the ArrayAdapter row and replaces its text
 * with the title.
 */
package print.io;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for an AutoCompleteTextView: each row shows the item's title, the field receives
 * the item's toString() (e.g. a state's code). Typed text matches the start of the title or of
 * toString(), ignoring case.
 */
public class GeneralItemAdapter extends ArrayAdapter<GeneralItemAdapter.Item> {

	public interface Item {
		String getTitle();
	}

	public final ArrayList<Item> allItems;

	public GeneralItemAdapter(Context context, int layout, ArrayList<Item> items) {
		// The adapter gets a copy because clear() and addAll() in publishResults change its list;
		// passing items itself would empty allItems too.
		super(context, layout, new ArrayList<Item>(items));
		allItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getTitle());
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Item> matches = new ArrayList<Item>();
				// A null constraint becomes an empty prefix, which every string starts with, so
				// clearing the field lists all items again.
				String prefix = constraint == null ? "" : constraint.toString().toLowerCase(Locale.US);
				for (Item item : allItems) {
					if (item.getTitle().toLowerCase(Locale.US).startsWith(prefix)
							|| item.toString().toLowerCase(Locale.US).startsWith(prefix)) {
						matches.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				clear();
				addAll((List<Item>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
