/*
 * Host that runs a progress action reporting a boolean result through its callback, and shows or
 * hides progress.
 */
package print.io;

public interface AddressValidationListener {

    void runProgressAction(Callback callback);

    void showProgress();

    void hideProgress();

    ProgressDialog getProgressHost();

    interface Callback {

        void onResult(boolean valid);

    }

}
