/*
 * Dialog click handler that marks the clicked row as selected in the holder's address adapter,
 * then passes the holder's activity, address list and that index to PaymentConfirmActivity.b.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public AddressSelectionHolder holder;


    public ConfirmClickListener(AddressSelectionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the clicked item's index, used both as the adapter position and as the index
        // passed on.
        this.holder.addressAdapter.setSelectedPosition(which);
        PaymentConfirmActivity.b(this.holder.activity, this.holder.addresses, which);
    }
}
