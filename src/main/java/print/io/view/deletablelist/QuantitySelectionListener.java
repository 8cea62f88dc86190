/*
 * Handles selections from a ShoppingCartItemView's quantity spinner. A real selection copies the
 * chosen label into the quantity text, hides the spinner again, asks the row's listener to change
 * the quantity and reprices the row. The first selection event, raised when the spinner is first
 * populated, is ignored.
 */
package print.io.view.deletablelist;

import android.view.View;
import android.widget.AdapterView;

import print.io.FormatUtils;

public class QuantitySelectionListener implements AdapterView.OnItemSelectedListener {

    public final ShoppingCartItemView itemView;

    public boolean initialSelectionSkipped;

    public QuantitySelectionListener(ShoppingCartItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        itemView.quantitySpinner.setVisibility(View.GONE);
        itemView.quantityView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (initialSelectionSkipped) {
            itemView.quantityView.setText((String) parent.getAdapter().getItem(position));
            itemView.quantitySpinner.setVisibility(View.GONE);
            itemView.quantityView.setVisibility(View.VISIBLE);
            if (itemView.itemListener != null) {

                // The spinner position is passed as the new quantity; the refresh listener lets
                // the implementer restore the shown quantity from the item.
                itemView.itemListener.changeQuantity(itemView.item, position, new QuantityRefreshListener(this));

                // The price is read from the item right after changeQuantity, so it shows the new
                // quantity only if that call has already updated the item.
                itemView.priceView.setText(
                    FormatUtils.formatCurrency(itemView.currency, Double.valueOf(itemView.item.getPrice() * (double) itemView.item.getQuantity()))
                );
            }

        } else {
            // the first call comes from the initial selection and is ignored
            initialSelectionSkipped = true;
        }
    }

}
