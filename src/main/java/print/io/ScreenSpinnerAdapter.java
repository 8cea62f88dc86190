/*
 * Spinner adapter whose rows are a leading placeholder followed by each screen with jump-to-screen
 * enabled, in input order. Each Item fixes its label when it is built. getItem returns the row's
 * Screen, and getView reuses rows by keeping a ViewHolder in the view's tag.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.piopublic.Screen;

/**
 * Adapter for the jump-to-screen spinner.
 * A null Screen will represent a "Screen" not selected state.
 */
public class ScreenSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	public static class ViewHolder {
		public TextView labelView;
	}

	public static class Item {
		public Screen screen;
		public String label;

		public Item(Screen screen) {
			this.screen = screen;
			label = screen != null ? screen.toString() : "Screen not selected";
		}
	}

	public LayoutInflater inflater;
	public List<Item> items;

	public ScreenSpinnerAdapter(Context context, List<Screen> screens) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<Item>();
		// The placeholder is always position 0, so getCount is one more than the number of enabled
		// screens and is never zero.
		items.add(new Item(null));
		for (Screen screen : screens) {
			if (screen.isJumpToScreenEnabled()) {
				items.add(new Item(screen));
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i).screen;
	}

	@Override
	public long getItemId(int i) {
		// Real screens use their enum ordinal as id. Ordinals are never negative, so they cannot
		// clash with the placeholder's id.
		Screen screen = items.get(i).screen;

		// Items with a null Screen are given an id of Integer.MIN_VALUE
		return screen != null ? screen.ordinal() : Integer.MIN_VALUE;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;

		// A null view means a new row is inflated and its label view cached in the tag. Otherwise
		// the recycled row is assumed to carry the ViewHolder set by this branch.
		if (null == view) {
			view = inflater.inflate(de.vellalia.deeparteffects.app.R.layout.item_pio_selected_product, group, false);
			holder = new ViewHolder();
			holder.labelView = (TextView) view.findViewById(2131362305);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.labelView.setText(items.get(pos).label);

		return view;
	}
}
