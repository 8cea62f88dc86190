package print.io;

/**
 * Calls reach the delegate only while enabled, and they alternate: runProgressAction only while
 * progress is shown, showProgress only while it is not. A new instance starts with progress not
 * shown, so runProgressAction does nothing before the first showProgress. getProgressHost always
 * passes through.
 */
public class PausableDelegate implements AddressValidationListener {

    public boolean enabled;
    public boolean progressShown;
    public AddressValidationListener delegate;

    public PausableDelegate(AddressValidationListener delegate) {
        this(delegate, true);
    }

    public PausableDelegate(AddressValidationListener delegate, boolean enabled) {
        this.delegate = delegate;
        this.enabled = enabled;
    }

    @Override
    public void runProgressAction(Callback callback) {
        synchronized (this) {
            if (enabled && progressShown) {
                delegate.runProgressAction(callback);
                progressShown = false;
            }
        }
    }

    @Override
    public void showProgress() {
        synchronized (this) {
            if (enabled && !progressShown) {
                delegate.showProgress();
                progressShown = true;
            }
        }
    }

    @Override
    public void hideProgress() {
        // Resumes with a null callback.
        runProgressAction(null);
    }

    @Override
    public ProgressDialog getProgressHost() {
        return delegate.getProgressHost();
    }
}
