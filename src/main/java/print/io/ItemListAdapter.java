/*
 * Generic list adapter that backs an Android list with an in-memory list and a view-holder
 * pattern. Subclasses inflate a row and create its holder, and getView reuses recycled rows
 * through their tag before binding the holder to the position. An inner filter runs the subclass's
 * matches over a snapshot of the full list and swaps the result in through setItems, which
 * refreshes the view.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    public interface ViewHolder {

        void bind(int position);

    }

    public Context context;
    public LayoutInflater inflater;

    public List<T> items;

    public ItemListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<T>(0);
    }

    public ItemListAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setItems(items, true);
    }

    /**
     * Null becomes an empty list, so getCount and getItem never see null; the given list itself is
     * kept, not copied. The list constructor passes true, so no change notice is sent while
     * constructing.
     */
    public void setItems(List<T> items, boolean skipRefresh) {
        this.items = items != null ? items : new ArrayList<T>(0);

        if (!skipRefresh) {
            notifyDataSetChanged();
        }
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no recycled row: one is inflated and its holder stored as the
        // tag. A recycled row must have been made here, or the cast of its tag to ViewHolder
        // fails.
        if (convertView == null) {
            convertView = createView(inflater, parent);
            holder = createHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(position);

        return convertView;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract ViewHolder createHolder(View view);

    /**
     * Search filter of a list adapter: shows the items of the full list that match the query
     * (trimmed and in lower case; an empty query matches whatever matches "").
     */
    public abstract class ItemFilter extends Filter {

        private final List<T> all;

        public ItemFilter(List<T> all) {
            // The full list is copied once, so filtered results later passed to setItems never
            // shrink the source of later searches.
            this.all = new ArrayList<T>(all);
        }

        protected abstract boolean matches(T item, String query);

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs on the filter's worker thread; a null constraint becomes "",
            // and "  Rome " becomes "rome".
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            List<T> found = new ArrayList<T>();
            for (T item : all) {
                if (matches(item, query)) {
                    found.add(item);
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
            // publishResults runs on the UI thread, so the refresh requested by passing false
            // happens there.
            setItems((List<T>) results.values, false);
        }
    }

    /** True when the text, in lower case, contains the query. */
    public static boolean containsQuery(String text, String query) {
        // The query is not lowered here; callers pass the already lowered query from
        // performFiltering. Null text never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }
}
