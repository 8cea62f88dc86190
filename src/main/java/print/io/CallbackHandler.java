/*
 * A Handler bound to the given looper. For message code 1 it runs the worker's static work step on
 * that looper's thread; any other code gets default handling.
 */
package print.io;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CallbackHandler extends Handler {
    public BackgroundWorker worker;

    public CallbackHandler(BackgroundWorker worker, Looper looper) {
        super(looper);
        this.worker = worker;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                BackgroundWorker.handleWorkMessage(worker);
                return;
            default:
                super.handleMessage(message);
        }
    }
}
