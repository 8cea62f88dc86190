package print.io.photosource.defaultgenericimpl;

import java.util.concurrent.CountDownLatch;

/**
 * A LoadMediaResult that uses a CountDownLatch to allow another
 * thread to wait until the result is set.
 */
public class AsyncLoadMediaResult extends DefaultLoadMediaResult {

    /**
     * The count of 1 means a single ready() releases every waiter, and later calls have no effect.
     */
    public CountDownLatch resultReady = new CountDownLatch(1);

    /**
     * Notify waiting thread that result is ready.
     */
    public void ready() {
        resultReady.countDown();
    }

    /**
     * Wait for result.
     */
    public DefaultPhotoSourceNavigator.LoadMediaResult waitOnResult() {
        try {
            resultReady.await();
        } catch (InterruptedException e) {
            // On interrupt this returns without waiting further, and the interrupt flag is not
            // restored, so the result may not be set yet.
            e.printStackTrace();
        }
        return this;
    }

}
