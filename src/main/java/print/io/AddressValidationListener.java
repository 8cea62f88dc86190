package print.io;

public interface AddressValidationListener {

    void setCallback(Callback callback);

    void reset();

    void start();

    ProgressDialog getState();

    /**
     * The outcome arrives as a single boolean, with no error detail.
     */
    interface Callback {

        void onResult(boolean valid);

    }

}
