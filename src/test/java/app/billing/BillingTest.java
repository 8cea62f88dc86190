/*
 * Drives MainActivity's billing buttons through clicks with Robolectric. BillingServiceStandIn is
 * bound as the Play billing service, or left unbound to simulate no Play Store. Each check then
 * reads the latest dialog or toast, and the restore test also reads which purchase tokens were
 * sent for consumption.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import de.vellalia.deeparteffects.app.MainActivity;
import de.vellalia.deeparteffects.app.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's billing buttons, on the Play billing stand-in (it takes no payment). */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * With a service given, it is registered as the answer to the billing bind intent; with null,
     * binding finds nothing, so setup is expected to fail.
     */
    private MainActivity launcher(BillingServiceStandIn playStore) {
        if (playStore != null) {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "BillingService"), playStore);
        }
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup is reported through main-looper callbacks, so the looper is idled before the
        // caller reads setupDone.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /**
     * Clicks a button, presses the subscription button in the dialog it opened, checks that the
     * dialog closed and returns the newest toast text.
     */
    private String buyThroughDialog(MainActivity launcher, int button) {
        launcher.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.subscriptionButton).performClick();
        assertFalse(dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void premiumAndPrintPurchasesAnswerUnpaid() {
        MainActivity launcher = launcher(new BillingServiceStandIn());
        assertTrue(launcher.iabHelper.setupDone);
        // The expected text is built from an IabResult with the billing-unavailable code, so it
        // follows the message format IabResult produces.
        String unpaid = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Unable to buy item").message;
        assertEquals(unpaid, buyThroughDialog(launcher, R.id.button_premium));
        assertEquals(unpaid, buyThroughDialog(launcher, R.id.button_buy_print));
    }

    @Test
    public void premiumAndRestoreWithoutThePlayStoreShowToast() {
        MainActivity launcher = launcher(null);
        assertFalse(launcher.iabHelper.setupDone);
        assertEquals("Could not initialize Play Store", buyThroughDialog(launcher, R.id.button_premium));
        // Clears the toast from the premium attempt so the next assertion can only pass on a toast
        // raised by the restore button.
        ShadowToast.reset();
        launcher.findViewById(R.id.button_restore_purchases).performClick();
        assertEquals("Could not initialize Play Store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreConsumesOnlyThePrintAndCountsOnlyAcceptedConsumes() throws Exception {
        BillingServiceStandIn playStore = new BillingServiceStandIn();
        playStore.owned.add("{\"productId\":\"premium\",\"purchaseToken\":\"premium-token\"}");
        playStore.owned.add("{\"productId\":\"print\",\"purchaseToken\":\"print-token\"}");
        MainActivity launcher = launcher(playStore);
        launcher.findViewById(R.id.button_restore_purchases).performClick();
        String expected = launcher.getString(R.string.host_purchases_restored, 0);
        // Restore finishes off the main thread; this polls up to 100 times at 20 ms, about 2 s,
        // idling the looper so posted toasts are shown.
        for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // Both products are owned, yet only the print token is sent for consumption, so premium
        // stays owned.
        assertEquals(Collections.singletonList("print-token"), playStore.consumeRequests);
    }
}
