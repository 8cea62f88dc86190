/*
 * Shows the layout options in a grid with one cell per option. Each cell shows the option's image,
 * loaded at the column width with a placeholder, and its name, with an optional "n. " prefix. The
 * cell at selectedPosition is drawn in the selected state.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import print.io.beans.producttemplate.ProductBuildOption;
import print.io.imageloader.MyImageView;

/**
 * Grid of layout (build) options: the option's picture (the placeholder until it loads) and its
 * name, numbered from 1 when asked; the selected cell is marked.
 */
public class BuildOptionAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final List<ProductBuildOption> options;
    public final int placeholderRes;
    public final int columns;
    public final boolean numbered;
    public final int itemWidth;
    /**
     * -1 means no cell is selected.
     */
    public int selectedPosition = -1;

    public BuildOptionAdapter(Context context, List<ProductBuildOption> options, int placeholderRes, int columns, boolean numbered) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
        this.placeholderRes = placeholderRes;
        this.columns = columns;
        this.numbered = numbered;
        // Column width comes from the screen width, e.g. 1080 / 4 columns = 270 px. Math.max stops
        // zero or negative columns from dividing by zero.
        this.itemWidth = ViewUtils.getScreenWidth(context) / Math.max(columns, 1);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every cell is rebound, so the old selection is cleared and the new one is marked.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item_build_option, parent, false);
        }
        ProductBuildOption option = options.get(position);
        MyImageView image = (MyImageView) view.findViewById(R.id.imageview_build_option);
        // The image is at least half a column tall, e.g. 135 px for a 270 px column, so the cell
        // keeps its size while the image loads.
        image.setMinimumHeight(itemWidth / 2);
        ImageLoader.displayDefault(inflater.getContext(), option.getImageUrl(), image, placeholderRes, itemWidth, null);

        String name = option.getName();
        TextView label = (TextView) view.findViewById(R.id.textview_build_option);
        // Numbers start at 1: position 0 shows "1. " before the name.
        label.setText(numbered ? (position + 1) + ". " + name : name);
        // Set on every bind because a recycled view may still be marked selected from another
        // position.
        view.setSelected(position == selectedPosition);
        return view;
    }
}
