/*
 * Builds one price summary line inside a TableLayout: a single-line item label on the left, which
 * starts with the text "Item", and the given price on the right, both styled from PriceRowStyle.
 * The root and table fields refer to the same layout. Once the table has its width,
 * ellipsizeItemLabel trims the label so that it fits beside the price.
 */
package print.io;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Base view for a price summary row.
 *
 * It's comprised of two TextViews positioned in a single row:
 *    - item label TextView aligned to left,
 *    - price TextView aligned to right.
 *
 * View Hierarchy:
 * {@code
 * TableLayout
 * |- TableRow
 * |  |- label - aligned to left
 * |  |- price - aligned to right
 * }
 */
public final class PriceRowView {

    public TableLayout root;
    public TableLayout table;
    public boolean selected = false;
    public int paddingPx;
    public TextView valueLabel;
    public TextView itemLabel;

    public PriceRowView(Context context, String price) {
        table = new TableLayout(context);

        // Neither column stretches or shrinks, so each keeps the width of its own text. A label
        // that is too long is trimmed by ellipsizeItemLabel, not by the table.
        table.setColumnShrinkable(0, false);
        table.setColumnStretchable(0, false);
        table.setColumnStretchable(1, false);
        table.setColumnShrinkable(1, false);
        TableRow table_row = new TableRow(context);

        table.addView(table_row);

        itemLabel = new TextView(context);
        itemLabel.setTextColor(PriceRowStyle.labelColor);
        itemLabel.setText("Item");
        itemLabel.setSingleLine(true);
        itemLabel.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        itemLabel.setTextSize(18);
        itemLabel.setTextColor(PriceRowStyle.labelColor);
        itemLabel.setTypeface(PriceRowStyle.labelTypeface);
        table_row.addView(itemLabel);

        LayoutUtils.setTextStyle(itemLabel, 16, 1.0f);

        // Stored in pixels for ellipsizeItemLabel, which subtracts it from the free width. It is
        // the same 10dip that is applied to the label's margin.
        paddingPx = LayoutUtils.dipToPx("10dip", context);
        LayoutUtils.setMargins(itemLabel, null, null, "10dip", null);

        valueLabel = new TextView(context);
        valueLabel.setTextSize(18);
        valueLabel.setTypeface(PriceRowStyle.valueTypeface);
        valueLabel.setText(price);
        valueLabel.setSingleLine(true);
        valueLabel.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        valueLabel.setTextColor(PriceRowStyle.valueColor);

        table_row.addView(valueLabel);
        LayoutUtils.setTextStyle(valueLabel, 5, 1.0f);

        root = table;
    }

    /**
     * The label gets the table width minus the measured price text and minus paddingPx. For
     * example, a 400px table, an 80px price and 20px of padding leave 300px, and the label is cut
     * with an ellipsis at its end to fit that width. Call this only after layout, because getWidth
     * returns 0 before then.
     */
    public final void ellipsizeItemLabel() {
        TextView item_tx = itemLabel;
        TextView value_tx = valueLabel;
        float valueWidth = value_tx.getPaint().measureText(
                value_tx.getText().toString());
        int remaining_width = table.getWidth() - (int) valueWidth;
        remaining_width = remaining_width - paddingPx;
        CharSequence ell = TextUtils.ellipsize(item_tx.getText(),
                item_tx.getPaint(), remaining_width, TextUtils.TruncateAt.END);
        item_tx.setWidth(remaining_width);
        item_tx.setText(ell);
    }
}
