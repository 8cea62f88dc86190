/*
 * Dialog item listener: the clicked index is first marked as selected in the holder's adapter,
 * then passed with the holder's activity and items to PaymentConfirmActivity.a.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class SelectionDialogListener implements android.content.DialogInterface.OnClickListener {

    public SelectionHolder holder;

    public SelectionDialogListener(SelectionHolder holder) {
        this.holder = holder;
    }

    public final void onClick(DialogInterface dialogInterface, int index) {
        holder.adapter.setSelectedPosition(index);
        PaymentConfirmActivity.a(holder.activity, holder.items, index);
    }
}
