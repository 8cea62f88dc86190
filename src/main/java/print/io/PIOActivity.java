/*
 * Launch activity started by PIO.start: onCreate restores the config, applies an optional slide-in
 * transition and hands off to ActivityNavigator, and onActivityResult closes this activity once
 * its request returns.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the SDK's first screen and, when the result for its request is OK, brings up the shopping cart.
 */
public class PIOActivity extends Activity {

    /**
     * Results for any other request code are ignored and leave this activity open.
     */
    private static final int REQUEST_CODE = 49153;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PIOConfig config = PIO.getRestoredPIOConfig(this);
        if (config.isSdkAppearsFromRight()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        if (getIntent() == null) {
            finish();
        } else {
            ActivityNavigator.openFirstScreen(PIOActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Intent shoppingCartIntent = new Intent(getApplicationContext(), ActivityShoppingCart.class);
                // SINGLE_TOP with CLEAR_TOP reuses a cart activity already in the task and closes
                // those above it instead of stacking a new copy.
                shoppingCartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(shoppingCartIntent);
            }
            finish();
        }
    }

}
