/*
 * Shows the print offer dialog, whose one button starts the purchase flow for sku "print" with
 * request code 10001 and an empty payload, then dismisses the dialog.
 */
package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import de.vellalia.deeparteffects.app.R;

public class PrintDialog extends Dialog {

    public PrintDialog(final Activity activity, final IabHelper helper, final IabHelper.PurchaseListener listener) {
        super(activity, R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_get_print);

        Button bSub = (Button) findViewById(R.id.subscriptionButton);

        bSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome of the flow goes to the listener passed in, not to this dialog.
                helper.launchPurchaseFlow(activity, "print", 10001, listener, "");
                PrintDialog.this.dismiss();
            }
        });
    }
}
