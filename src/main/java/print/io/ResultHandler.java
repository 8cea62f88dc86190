/*
 * A Handler on the looper of the thread that created it. It passes the TaskResult in a code 2
 * message to its consumer through ResultConsumer.dispatchResult. The consumer is held weakly, so
 * once it is collected such messages are dropped; other codes are ignored.
 */
package print.io;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class ResultHandler extends Handler {
    public WeakReference consumerRef;

    public ResultHandler(ResultConsumer consumer) {
        consumerRef = new WeakReference(consumer);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                ResultConsumer consumer = (ResultConsumer) consumerRef.get();
                if (consumer != null) {
                    ResultConsumer.dispatchResult(consumer, (TaskResult) message.obj);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
