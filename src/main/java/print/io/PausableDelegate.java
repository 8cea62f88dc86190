package print.io;

/**
 * Calls reach the delegate only while enabled, and they alternate: setCallback only while paused,
 * reset only while running. A new instance starts unpaused, so setCallback does nothing before the
 * first reset. getState always passes through.
 */
public class PausableDelegate implements AddressValidationListener {

    public boolean enabled;
    public boolean paused;
    public AddressValidationListener delegate;

    public PausableDelegate(AddressValidationListener delegate) {
        this(delegate, true);
    }

    public PausableDelegate(AddressValidationListener delegate, boolean enabled) {
        this.delegate = delegate;
        this.enabled = enabled;
    }

    @Override
    public void setCallback(Callback callback) {
        synchronized (this) {
            if (enabled && paused) {
                delegate.setCallback(callback);
                paused = false;
            }
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            if (enabled && !paused) {
                delegate.reset();
                paused = true;
            }
        }
    }

    @Override
    public void start() {
        // Resumes with a null callback.
        setCallback(null);
    }

    @Override
    public ProgressDialog getState() {
        return delegate.getState();
    }
}
