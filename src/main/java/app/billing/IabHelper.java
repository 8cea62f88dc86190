/*
 * Wraps the in-app billing service's remote interface for one app context. startSetup binds the
 * service, and the connection callbacks fill service and setupDone; dispose unbinds and raises
 * disposed, so a connection that arrives afterwards is ignored. A purchase runs in two halves:
 * launchPurchaseFlow stores the request code and listener and opens the store's buy screen, and
 * handleActivityResult, fed from the activity's onActivityResult, matches that request code and
 * answers the listener once. queryInventory and consume block and throw IabException; their async
 * forms raise asyncInProgress and run a task on a new thread with a Handler made on the calling
 * thread, and flagEndAsync lowers the flag.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3): set-up, purchase flow, inventory
 * and consumption. Results that fail carry the service's response code in an IabResult.
 */
public class IabHelper {

    /**
     * Codes from the service are zero or positive; codes the helper makes up itself are negative,
     * which is how getResponseDesc chooses its table.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Every service call here that takes a product type passes this one, and purchases and sku
     * details are built with it too.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    private static final String[] HELPER_DESCRIPTIONS = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/"
            + "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
            + "-1007:Missing token/-1008:Unknown error").split("/");

    public interface PurchaseListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface MultiConsumeListener {
        void onConsumeMultiFinished(List purchases, List results);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * setupDone is true only while the bound service has said it supports in-app billing at API
     * version 3; disposed stays true once dispose has run.
     */
    public boolean setupDone;
    public boolean disposed;

    public final Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    /**
     * Set by the async methods and lowered only through flagEndAsync.
     */
    public boolean asyncInProgress;

    /**
     * Kept from the last purchase flow that reached the buy screen, so handleActivityResult can
     * tell its result from other activity results.
     */
    public int requestCode;
    public PurchaseListener purchaseListener;

    public IabHelper(Context context) {
        // The application context is kept rather than the caller's, and binding and unbinding both
        // go through it, so the connection is not tied to one activity instance.
        this.context = context.getApplicationContext();
    }

    public static String getResponseDesc(int code) {
        // Zero and positive codes use the service's table. Example: 7 matches "7:Item Already
        // Owned" and gives "Item Already Owned"; -1003 gives "Purchase signature verification
        // failed".
        String[] table = code < 0 ? HELPER_DESCRIPTIONS : RESPONSE_DESCRIPTIONS;
        for (String entry : table) {
            // The colon makes the match exact, so a code is never taken for a longer one that
            // starts with the same digits.
            if (entry.startsWith(code + ":")) {
                return entry.substring(entry.indexOf(':') + 1);
            }
        }
        // A code in neither table, such as 42, comes back as "42:Unknown".
        return code + ":Unknown";
    }

    /**
     * Binds the Play Store's billing service; setupDone turns true once it says it supports in-app
     * billing.
     */
    public void startSetup() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is dropped, so a disposed helper never
                // gets a service again.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // Version 3 is the API level every call in this class asks for; any answer
                    // other than OK, a missing interface or a remote failure leaves setupDone
                    // false.
                    setupDone = service != null && service.isBillingSupported(3, context.getPackageName(),
                            ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    setupDone = false;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // While the connection is lost, launchPurchaseFlow reports billing unavailable,
                // until onServiceConnected runs again.
                service = null;
                setupDone = false;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, the connection is dropped, so dispose does not try to unbind
        // something that was never bound.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
        }
    }

    public void dispose() {
        setupDone = false;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        disposed = true;
        service = null;
        serviceConnection = null;
        // A purchase result that arrives after dispose finds no listener, so handleActivityResult
        // returns false for it.
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
            String extraData) {
        IabResult result;
        try {
            // Without a connected service, the failure is reported with the service's own
            // unavailable code, 3, rather than a helper code.
            if (service == null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
            } else {
                Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP,
                        extraData);
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Unable to buy item");
                } else {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // The request code and listener are stored only once the buy screen is about
                    // to open; every failing path reports at once instead and leaves the earlier
                    // values.
                    this.requestCode = requestCode;
                    this.purchaseListener = listener;
                    // The empty intent is the fill-in intent and the three zeros are the flag
                    // mask, flag values and extra flags, so the sender's intent goes out
                    // unchanged.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                            0, 0, 0);
                    return;
                }
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Failures reach the listener synchronously, before this method returns, and always with a
        // null purchase.
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Hands the result of the purchase screen to the purchase listener; false when the request is not the
     * purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The listener is cleared before it is called, so each purchase flow is answered once and
        // a repeated result with the same code returns false.
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        // A cancelled screen and a missing result intent are both reported as the user cancelling,
        // code -1005.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // A missing response code counts as OK, but then purchase data must be present, else the
        // result is -1002; a service code such as 7 is passed through unchanged.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item."), null);
            return true;
        }
        try {
            // A JSONException from parsing the purchase becomes -1002 rather than escaping to the
            // caller.
            Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (org.json.JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."),
                    null);
        }
        return true;
    }

    /**
     * Blocking: both service calls run on the calling thread. Failures become an IabException
     * carrying the service's response code, -1001 for a remote failure or -1002 for JSON that
     * cannot be parsed.
     */
    public Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(new IabResult(response, "Error refreshing inventory (querying owned items)."));
            }
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are read by the same index, so the i-th signature goes with the i-th
            // purchase; a second purchase of the same sku replaces the first in the map.
            for (int i = 0; i < purchaseData.size(); i++) {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData.get(i), signatures.get(i));
                inventory.purchaseMap.put(purchase.sku, purchase);
            }
            if (querySkuDetails) {
                // The query asks for the owned skus plus each extra sku not already among them.
                // Example: owned [a] and moreSkus [b, a] give [a, b].
                ArrayList<String> skus = new ArrayList<String>(inventory.purchaseMap.keySet());
                if (moreSkus != null) {
                    for (Object sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add((String) sku);
                        }
                    }
                }
                // With no sku to ask about, the details call is skipped and skuMap stays empty.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
                    response = details.getInt("RESPONSE_CODE");
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(new IabResult(response, "Error refreshing inventory (querying prices of items)."));
                    }
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        SkuDetails skuDetails = new SkuDetails(ITEM_TYPE_INAPP, json);
                        inventory.skuMap.put(skuDetails.productId, skuDetails);
                    }
                }
            }
        } catch (RemoteException e) {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory."));
        } catch (org.json.JSONException e) {
            throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."));
        }
        return inventory;
    }

    public void consume(Purchase purchase) throws IabException {
        // A missing or empty token is rejected with -1007 before the service is called.
        if (purchase.token == null || purchase.token.length() == 0) {
            throw new IabException(new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                    + purchase.sku));
        }
        try {
            // Blocking like queryInventory; any response but OK, such as 8 for an item not owned,
            // is thrown with the sku in the message.
            int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(new IabResult(response, "Error consuming sku " + purchase.sku));
            }
        } catch (RemoteException e) {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming."));
        }
    }

    public void queryInventoryAsync(QueryInventoryListener listener) {
        asyncInProgress = true;
        // The Handler is created on the calling thread, so that thread needs a Looper.
        new Thread(new InventoryTask(this, true, null, listener, new Handler())).start();
    }

    public void consumeAsync(List purchases, MultiConsumeListener listener) {
        asyncInProgress = true;
        new Thread(new ConsumeTask(this, purchases, null, new Handler(), listener)).start();
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }
}
