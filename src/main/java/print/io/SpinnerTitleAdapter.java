/*
 * Spinner adapter over (id, title) pairs. getView and getDropDownView both go through bind. bind
 * reuses a recycled view or inflates a platform spinner layout, then sets the title and the caps
 * setting. The closed view also gets the customize bar's text colour. Item ids are plain
 * positions, while findPositionById maps a pair's own id back to its position.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Page titles of a customize screen's page spinner. Each item is a (id, title) pair; the
 * title-list constructor uses the index as the id.
 */
public class SpinnerTitleAdapter extends BaseAdapter implements SpinnerAdapter {
    public final LayoutInflater inflater;
    /**
     * The id is an Object, but findPositionById matches only Integer ids.
     */
    public final List<Pair<Object, String>> titles;
    public final boolean allCaps;

    public SpinnerTitleAdapter(Context context, List<Pair<Object, String>> titles, boolean allCaps) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.allCaps = allCaps;
    }

    public SpinnerTitleAdapter(Context context, List<String> titles) {
        // The title list ["A", "B"] becomes (0, "A"), (1, "B"), so findPositionById(1) returns 1.
        this(context, new ArrayList<Pair<Object, String>>(), false);
        for (int i = 0; i < titles.size(); i++) {
            this.titles.add(new Pair<Object, String>(i, titles.get(i)));
        }
    }

    /**
     * Returns the position of the item whose id equals id, or -1.
     */
    public int findPositionById(int id) {
        for (int i = 0; i < titles.size(); i++) {
            // equals on an Integer matches only an Integer id of the same value; an id such as 3L
            // or "3" never matches 3, so -1 is returned.
            if (Integer.valueOf(id).equals(titles.get(i).first)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position, not the pair's id, is returned as the item id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = bind(position, view, parent, android.R.layout.simple_spinner_item);
        // the shown title sits on the customize screens' dark top bar
        ((TextView) view.findViewById(android.R.id.text1)).setTextColor(
                parent.getResources().getColor(R.color.customize_bar_text));
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return bind(position, view, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    public View bind(int position, View view, ViewGroup parent, int layout) {
        // Only rows without a recycled view are inflated; recycled ones are rebound in place.
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
        }
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        // Set on every bind so a recycled view carries no earlier setting.
        text.setAllCaps(allCaps);
        text.setText(titles.get(position).second);
        return view;
    }
}
