/*
 * A list adapter over the month strings "01" to "12". Each row inflates list_item_month_year and a
 * MonthHolder writes the month into its textview_month_year view.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class MonthAdapter extends ItemListAdapter<String> {

    public MonthAdapter(Context context) {
        super(context);

        items = new ArrayList<>(12);
        for (int i = 1; i < 13; i++) {
            // "%02d" zero-pads the month, so 1 becomes "01" and 12 stays "12".
            items.add(String.format("%02d", i));
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_month_year, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new MonthHolder(view);
    }

    public class MonthHolder implements ViewHolder {

        public TextView monthText;

        public MonthHolder(View view) {
            this.monthText = (TextView) view.findViewById(R.id.textview_month_year);
        }

        @Override
        public void bind(int index) {
            // The index is the list position, so position 0 shows "01".
            this.monthText.setText(MonthAdapter.this.getItem(index).toString());
        }

    }
}
