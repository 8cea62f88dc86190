/*
 * Adapts a list of options to grid cells through ItemListAdapter: createView inflates each cell,
 * createHolder wraps it in an OptionHolder, and bind fills that cell by position. One
 * selectedPosition shared by all holders marks at most one cell as selected.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import print.io.beans.productvariants.Option;

/**
 * Grid of option values for a wizard step; the chosen cell is drawn selected.
 */
public class OptionGridAdapter extends ItemListAdapter<Option> {

    public int iconRes;
    public int columns;
    /**
     * -1 matches no position, so no cell is selected until setSelectedPosition is called.
     */
    public int selectedPosition = -1;

    /**
     * iconRes, when not 0, is drawn above each value.
     */
    public OptionGridAdapter(Context context, List<Option> options, int iconRes, int columns) {
        super(context, options);
        this.iconRes = iconRes;
        this.columns = columns;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding the visible cells clears the old selection and marks the new one.
        notifyDataSetChanged();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_option_grid, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new OptionHolder(view);
    }

    public class OptionHolder implements ViewHolder {

        public TextView valueView;

        public OptionHolder(View view) {
            valueView = (TextView) view.findViewById(R.id.textview_option_value);
        }

        @Override
        public void bind(int position) {
            valueView.setText(getItemAt(position).getValue());
            // A resource id of 0 leaves the top drawable empty; any other id is drawn above the
            // text.
            valueView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            valueView.setSelected(position == selectedPosition);
        }
    }
}
