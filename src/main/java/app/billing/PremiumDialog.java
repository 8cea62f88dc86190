/*
 * Shows the premium offer dialog and wires its three controls. The subscription button starts the
 * purchase flow for sku "premium" with request code 10001 and an empty payload, passing the given
 * listener. If the helper is null or its setup has not finished, it logs an error and shows a
 * toast instead.
 */
package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.vellalia.deeparteffects.app.R;

public class PremiumDialog extends Dialog {

    public static final String TAG = PremiumDialog.class.getSimpleName();

    public PremiumDialog(final Activity activity, final IabHelper helper, final IabHelper.PurchaseListener listener) {
        super(activity, R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_get_premium);

        Button bSub = (Button) findViewById(R.id.subscriptionButton);

        bSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper != null && helper.setupDone) {
                    helper.launchPurchaseFlow(activity, "premium", 10001, listener, "");
                } else {
                    Log.e(TAG, "iabHelper is not initialized");
                    Toast.makeText(activity, "Could not initialize Play Store", Toast.LENGTH_SHORT).show();
                }
                // Dismissal happens in both branches, so the dialog closes even when the purchase
                // flow could not start.
                PremiumDialog.this.dismiss();
            }
        });

        TextView about = (TextView) findViewById(R.id.aboutButton);

        about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The about control opens a web page through an ACTION_VIEW intent, leaving
                    // the choice of app to the system.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photostudio.example"));
                    activity.startActivity(i);
                }
        });

        ImageButton close = (ImageButton) findViewById(R.id.closeButton);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only dismisses; nothing is reported to the listener.
                PremiumDialog.this.dismiss();
            }
        });

    }
}
