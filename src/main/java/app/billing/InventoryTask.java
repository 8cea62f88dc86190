/*
 * Runs an inventory query on the calling thread and posts the outcome to a listener through the
 * handler. The result starts as success and is replaced by the exception's result on failure, in
 * which case the inventory passed on is null. The helper's async flag is cleared before the
 * listener is called.
 */
package app.billing;

import android.os.Handler;

import java.util.List;

/**
 * Asynchronously refresh inventory.
 */
public class InventoryTask implements Runnable {

    public final IabHelper helper;

    public final boolean querySkuDetails;

    public final List moreSkus;

    public final IabHelper.QueryInventoryListener listener;

    public final Handler handler;

    @Override
    public void run() {
        IabResult result;
        result = new IabResult(0, "Inventory refresh successful.");
        Inventory inventory;

        try {
            inventory = helper.queryInventory(querySkuDetails, moreSkus);
        } catch (IabException ex) {
            result = ex.result;
            inventory = null;
        }

        helper.flagEndAsync();

        if (!helper.disposed && listener != null) {
            // Both result and inventory are reassigned above, so final copies are needed for the
            // anonymous runnable to capture them.
            final IabResult resultCopy = result;
            final Inventory inventoryCopy = inventory;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(resultCopy, inventoryCopy);
                }
            });
        }
    }

    public InventoryTask(IabHelper helper, boolean querySkuDetails, List moreSkus, IabHelper.QueryInventoryListener listener, Handler handler) {
        this.helper = helper;
        this.querySkuDetails = querySkuDetails;
        this.moreSkus = moreSkus;
        this.listener = listener;
        this.handler = handler;
    }
}
