package print.io;

import android.content.Context;

/**
 * Refreshes the cart prices (a refresh already running is joined).
 */
public class CartRefreshTask implements Runnable {

    public final Context context;

    public CartRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Runs on whatever thread calls run, with the stored context.
        Dialogs.refreshPrices(context);
    }
}
