package print.io;

import android.app.Activity;

/**
 * The splash screen's start-up work: restores the config and brings the stored cart into memory,
 * then reports completion.
 */
public class SplashTimeoutTask implements Runnable {

    public final Activity activity;
    public final ResultCallback2 callback;

    public SplashTimeoutTask(Activity activity, ResultCallback2 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The results are not used; these calls run for their loading work. An exception here
        // means the callback is never called.
        PIO.getRestoredPIOConfig(activity);
        CartStore.getCart(activity);
        callback.onComplete(true);
    }
}
