package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import de.vellalia.deeparteffects.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private IabHelper connectedHelper() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn());
        IabHelper helper = new IabHelper(app);
        helper.startSetup();
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void premiumPurchaseAnswersUnpaid() {
        IabHelper helper = connectedHelper();
        assertTrue(helper.setupDone);
        final IabResult[] result = new IabResult[1];
        final Purchase[] purchase = new Purchase[1];
        PremiumDialog dialog = new PremiumDialog(activity, helper, new IabHelper.PurchaseListener() {
            @Override
            public void onIabPurchaseFinished(IabResult r, Purchase p) {
                result[0] = r;
                purchase[0] = p;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.subscriptionButton).performClick();
        assertTrue(result[0].isFailure());
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result[0].responseCode);
        assertNull(purchase[0]);
    }

    @Test
    public void premiumWithoutBillingShowsToast() {
        IabHelper helper = new IabHelper(activity);
        PremiumDialog dialog = new PremiumDialog(activity, helper, null);
        dialog.show();
        dialog.findViewById(R.id.subscriptionButton).performClick();
        assertFalse(helper.setupDone);
        assertEquals("Could not initialize Play Store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoredInventoryOwnsNothing() throws Exception {
        IabHelper helper = connectedHelper();
        final Inventory[] inventory = new Inventory[1];
        final IabResult[] result = new IabResult[1];
        helper.queryInventoryAsync(new IabHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(IabResult r, Inventory i) {
                result[0] = r;
                inventory[0] = i;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result[0].isSuccess());
        assertNotNull(inventory[0]);
        assertTrue(inventory[0].purchaseMap.isEmpty());
        assertFalse(helper.asyncInProgress);
    }
}
