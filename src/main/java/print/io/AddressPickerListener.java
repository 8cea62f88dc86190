/*
 * Opens a shipping-address picker when its view is clicked. A dialog is built on the clicked
 * view's context, titled with the resolved shipping-address text, and lists the rows of the given
 * adapter. A ConfirmClickListener built around this listener receives the chosen row.
 */
package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

import java.util.ArrayList;

public final class AddressPickerListener implements android.view.View.OnClickListener {

    public final PaymentConfirmActivity activity;
    public final AddressAdapter addressAdapter;
    public final ArrayList addresses;

    public AddressPickerListener(PaymentConfirmActivity activity, AddressAdapter addressAdapter, ArrayList addresses) {
        this.activity = activity;
        this.addressAdapter = addressAdapter;
        this.addresses = addresses;
    }

    public final void onClick(View view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext());
        builder.setTitle(StringResolver.getMessage(TextKey.SHIPPING_ADDRESS)).setAdapter(addressAdapter, new ConfirmClickListener(this));
        builder.create().show();
    }
}
