/*
 * A spinner adapter that offers the quantities 0 through 500 as strings. getView and
 * getDropDownView each inflate their own layout, keep a ViewHolder in the view's tag and bind the
 * position's string through getItem. Observers are kept in a DataSetObservable.
 */
package print.io;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class QuantityAdapter implements SpinnerAdapter {
    
    /**
     * Obtained once from the context's system service in the constructor, then shared by both view
     * methods.
     */
    public LayoutInflater inflater;

    public final DataSetObservable observable = new DataSetObservable();

    public QuantityAdapter(Context context) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Quantities 0 to 500; getItem() returns each one as a string
        return 501;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means nothing can be recycled; a recycled view is expected to carry the
        // ViewHolder set below as its tag, so the cast holds.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.spinner_quantity_dropdown, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(position);
        return view;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position as text, so position 12 yields "12"; the quantity is the index
        // itself.
        return Integer.toString(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(
                    R.layout.spinner_quantity, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(position);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type, matching the constant 0 from getItemViewType, so any recycled
        // view fits any position.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public class ViewHolder {
        public TextView textView;

        public ViewHolder(View view) {
            // The inflated layout's root must itself be a TextView, or this cast throws
            // ClassCastException.
            this.textView = (TextView) view;
        }

        public void bind(int position) {
            // The text is read through the outer adapter's getItem, so the displayed text always
            // equals the item value.
            textView.setText((String) getItem(position));
        }
    }
}
