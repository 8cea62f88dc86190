/*
 * Consumes a list of purchases on the calling thread, then reports back through the handler. Each
 * purchase is consumed in list order and yields one result at the same index, so results line up
 * with purchases for the listeners. The helper's async flag is cleared before any callback is
 * posted. Either listener, or both, is notified only if the helper is not disposed at that moment.
 */
package app.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asynchronously consume items.
 */
public class ConsumeTask implements Runnable {

    public final IabHelper helper;

    public final List purchases;

    public final IabHelper.ConsumeListener consumeListener;

    public final Handler handler;

    public final IabHelper.MultiConsumeListener multiConsumeListener;

    @Override
    public void run() {
        final ArrayList resultList = new ArrayList();
        IabResult result;

        for (Iterator iterator = purchases.iterator(); iterator.hasNext(); ) {
            Purchase purchase = (Purchase) iterator.next();

            // A failing consume does not stop the loop; for purchases A, B, C where B throws, the
            // results are success, B's exception result, success.
            try {
                helper.consume(purchase);
                result = new IabResult(0, (new StringBuilder()).append("Successful consume of sku ").append(purchase.sku).toString());
            } catch (IabException ex) {
                result = ex.result;
            }

            resultList.add(result);
        }

        helper.flagEndAsync();

        if (!helper.disposed && consumeListener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The single-item listener only sees the first purchase and its result.
                    consumeListener.onConsumeFinished((Purchase) purchases.get(0), (IabResult) resultList.get(0));
                }
            });
        }

        if (!helper.disposed && multiConsumeListener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    multiConsumeListener.onConsumeMultiFinished(purchases, resultList);
                }
            });
        }
    }

    public ConsumeTask(IabHelper helper, List purchases, IabHelper.ConsumeListener consumeListener, Handler handler, IabHelper.MultiConsumeListener multiConsumeListener) {
        this.helper = helper;
        this.purchases = purchases;
        this.consumeListener = consumeListener;
        this.handler = handler;
        this.multiConsumeListener = multiConsumeListener;
    }
}
