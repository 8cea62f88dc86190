package print.io;

import java.security.InvalidParameterException;

/**
 * Counting semaphore built on this object's monitor. acquire blocks while no permits are free,
 * release returns one and wakes every waiter, and awaitIdle blocks until the pool is full again or
 * no acquire is outstanding.
 */
public class PermitSemaphore {
    public final int maxPermits;
    public volatile int available;
    public volatile int waiting;

    public PermitSemaphore(int permits) {
        if (permits <= 0) {
            throw new InvalidParameterException("Permits count must be greater then zero.");
        }
        maxPermits = permits;
        available = permits;
        waiting = 0;
    }

    public void acquire() throws InterruptedException {
        synchronized (this) {
            // waiting goes up on entry and comes down only in release, so it counts acquires not
            // yet released, holders included.
            waiting++;
            while (available == 0)
                wait();
            available--;
        }
    }

    public void release() {
        synchronized (this) {
            // Each release must pair with an earlier acquire, or available rises above maxPermits.
            waiting--;
            available++;
            notifyAll();
        }
    }

    public void awaitIdle() throws InterruptedException {
        synchronized (this) {
            // Example: with 2 permits and one holder, available is 1 and waiting is 1, so the
            // caller waits.
            while (available != maxPermits && waiting != 0)
                wait();
        }
    }
}
