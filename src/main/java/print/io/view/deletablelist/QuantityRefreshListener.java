/*
 * Callback passed to changeQuantity that writes the cart item's current quantity back into the
 * row's text view and spinner selection, reaching both through the owning
 * QuantitySelectionListener's itemView.
 */
package print.io.view.deletablelist;

public class QuantityRefreshListener implements ShoppingCartItemView.RefreshListener {

    public final QuantitySelectionListener listener;

    public QuantityRefreshListener(QuantitySelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        listener.itemView.quantityView.setText(Integer.toString(listener.itemView.item.getQuantity()));
        listener.itemView.quantitySpinner.setSelection(listener.itemView.item.getQuantity(), false);
    }
}
