/*
 * Static factories for the app's dialogs. Each one creates a fresh fragment, sets its message,
 * confirm text and listener, shows it on the activity's support fragment manager under the
 * activity's class name, and returns it so the caller can keep or dismiss it. Most call show on
 * the calling thread. showApiErrorDialog and the no-message showErrorDialog forms instead post the
 * show through runOnUiThread. The shorter overloads pass null or false for what they omit and
 * delegate to a fuller form.
 */
package print.io;

import android.text.Spanned;

import androidx.fragment.app.FragmentActivity;

import print.io.piopublic.Dimension;
import print.io.piopublic.ProductType;

public class DialogUtils {
    /**
     * spanned is the message and confirmText is the confirm text.
     */
    public static SpannedMessageDialog showSpannedMessageDialog(FragmentActivity activity,
            Spanned spanned, String confirmText,
                                                                ConfirmDialogFragment.Listener listener) {
        SpannedMessageDialog dialog = new SpannedMessageDialog();
        dialog.setSpannedMessage(spanned);
        dialog.setConfirmText(confirmText);
        dialog.setListener(listener);
        // The tag is the activity's class name in every factory, so several open dialogs share one
        // tag and findFragmentByTag returns only one of them.
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static ColorPickerCallbacks showConfirmDialog(FragmentActivity activity, String message) {
        // Leaves confirm text and listener null and the watch-video option off.
        return showConfirmDialog(activity, message, null, false, null);
    }

    public static ColorPickerCallbacks showConfirmDialog(FragmentActivity activity, String message, String confirm) {
        return showConfirmDialog(activity, message, confirm, false, null);
    }

    public static ColorPickerCallbacks showConfirmDialog(FragmentActivity activity, String message,
            String confirm,
            boolean watchVideoEnabled, ColorPickerCallbacks.Listener listener) {
        ColorPickerCallbacks dialog = new ColorPickerCallbacks();
        dialog.setMessage(message);
        dialog.setConfirmText(confirm);
        // Only stored on the dialog here; nothing else in this method reads it.
        dialog.setWatchVideoEnabled(watchVideoEnabled);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static CartRefreshCallback showConnectionErrorDialog(FragmentActivity activity, boolean connectionError,
                                                                CartRefreshCallback.Listener listener) {
        // true selects the internet connection message and false the server message;
        // DialogLifecycleFragment passes !connected.
        int resId = connectionError ? R.string.internet_connection_error : R.string.server_not_responding;
        CartRefreshCallback dialog = new CartRefreshCallback();
        dialog.setMessage(activity.getString(resId));
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static CartRefreshCallback showErrorDialog(FragmentActivity activity, String error,
            CartRefreshCallback.Listener listener) {
        CartRefreshCallback dialog = new CartRefreshCallback();
        dialog.setMessage(error);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static OrderConfirmationListener showProductDialog(FragmentActivity activity, ProductType pt,
                                                              int rowIndex, int colIndex, OrderConfirmationListener.Listener listener) {
        // Row and column indices go to the constructor unchanged.
        OrderConfirmationListener productDialog = new OrderConfirmationListener(
                pt, rowIndex, colIndex);
        productDialog.setListener(listener);
        productDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());

        return productDialog;
    }

    public static AutoArrangeDialog showAutoArrangeDialog(FragmentActivity activity,
            AutoArrangeDialog.Listener listener) {
        AutoArrangeDialog dialog = new AutoArrangeDialog();
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());

        return dialog;
    }

    public static AutoPopulateDialog showAutoPopulateDialog(FragmentActivity activity,
                                                            AutoPopulateDialog.Listener listener) {
        // A new instance is made on every call; an AutoPopulateDialog that is already showing is
        // not reused or replaced.
        AutoPopulateDialog dialog = new AutoPopulateDialog();
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());

        return dialog;
    }

    public static CoasterTypeDialog showCoasterTypeDialog(FragmentActivity activity, ProductType pt,
                                                          CoasterTypeDialog.OnTypeSelectedListener listener) {
        CoasterTypeDialog dialog = new CoasterTypeDialog(pt);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());

        return dialog;
    }

    public static ColorPickerCallbacks showApiErrorDialog(final FragmentActivity activity) {
        final ColorPickerCallbacks dialog = new ColorPickerCallbacks();
        dialog.setMessage(activity.getString(R.string.error_fetching_api_data));
        // Any result, cancelled or confirmed, finishes the activity, since onResult ignores its
        // flag.
        dialog.setListener(new ColorPickerCallbacks.Listener() {
            @Override
            public void onResult(boolean cancelled) {
                activity.finish();
            }
        });
        // runOnUiThread shows at once on the main thread but only posts from another thread. In
        // that case the returned dialog may not be shown yet when this method returns.
        showOnUiThread(activity, dialog);
        return dialog;
    }

    /** A failed country or currency load reports from the screens' background threads. */
    private static void showOnUiThread(final FragmentActivity activity, final ColorPickerCallbacks dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
            }
        });
    }

    public static ColorPickerCallbacks showErrorDialog(FragmentActivity activity) {
        // The cast selects the listener overload; a bare null would match both it and the
        // String-description overload.
        return showErrorDialog(activity, (ColorPickerCallbacks.Listener) null);
    }

    public static ColorPickerCallbacks showErrorDialog(FragmentActivity activity,
                                                       ColorPickerCallbacks.Listener listener) {
        ColorPickerCallbacks dialog = new ColorPickerCallbacks();
        // Fixed try-again message; the no-listener form reaches this through the cast above.
        dialog.setMessage(activity.getString(R.string.please_try_again));
        dialog.setListener(listener);
        showOnUiThread(activity, dialog);
        return dialog;
    }

    public static ColorPickerCallbacks showErrorDialog(FragmentActivity activity, String description) {
        // Confirm text and listener are both null.
        return showErrorDialog(activity, description, null, null);
    }

    public static ColorPickerCallbacks showErrorDialog(FragmentActivity activity,
                                                       String description, ColorPickerCallbacks.Listener listener) {
        return showErrorDialog(activity, description, null, listener);
    }

    public static ColorPickerCallbacks showErrorDialog(FragmentActivity activity,
                                                       String description, String confirm,
            ColorPickerCallbacks.Listener listener) {
        ColorPickerCallbacks dialog = new ColorPickerCallbacks();
        dialog.setMessage(description);
        dialog.setConfirmText(confirm);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());
        return dialog;
    }

    public static ColorPickerCallbacks showSpannedDialog(FragmentActivity activity, Spanned spanned) {
        return showSpannedDialogWithListener(activity, spanned, null);
    }

    public static ColorPickerCallbacks showSpannedDialogWithListener(FragmentActivity activity,
            Spanned spanned, ColorPickerCallbacks.Listener listener) {
        // Text and listener go in through the constructor instead of setters.
        ColorPickerCallbacks spannedDialog = new ColorPickerCallbacks(spanned, listener);
        spannedDialog.show(activity.getSupportFragmentManager(), activity.getClass().getName());

        return spannedDialog;
    }

    public static CountryPickerDialog showCountryDialog(FragmentActivity context,
                                                      CountryPickerDialog.CountrySelectionListener listener) {
        CountryPickerDialog dialog = new CountryPickerDialog();
        // Country picker takes its listener through setCallback rather than setListener.
        dialog.setCallback(listener);
        dialog.show(context.getSupportFragmentManager(), context.getClass().getName());

        return dialog;
    }

    /**
     * Both showMessageDialog overloads take a ConfirmDialogFragment.Listener. The one with a
     * message builds a ConfirmDialogFragment, and the one without builds a MessageDialogFragment.
     */
    public static ConfirmDialogFragment showMessageDialog(FragmentActivity context, String message,
            ConfirmDialogFragment.Listener listener) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setMessage(message);
        dialog.setListener(listener);
        dialog.show(context.getSupportFragmentManager(), context.getClass().getName());

        return dialog;
    }

    public static MessageDialogFragment showMessageDialog(FragmentActivity context, ConfirmDialogFragment.Listener listener) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setListener(listener);
        dialog.show(context.getSupportFragmentManager(), context.getClass().getName());

        return dialog;
    }

    public static ResolutionCheckTask showDeleteDialog(FragmentActivity context,
            Dimension dim,
                                                       ResolutionCheckTask.Listener listener) {
        // Delete and replace differ only in the label string read from resources.
        return showDimensionDialog(context, context.getString(R.string.delete), dim, listener);
    }

    public static ResolutionCheckTask showReplaceDialog(FragmentActivity context,
            Dimension dim,
                                                        ResolutionCheckTask.Listener listener) {
        return showDimensionDialog(context, context.getString(R.string.replace), dim, listener);
    }

    public static ResolutionCheckTask showDimensionDialog(FragmentActivity context, String label,
                                                          Dimension dim, ResolutionCheckTask.Listener listener) {
        // The constructor takes listener, label and dim in that order, unlike this method's
        // parameters.
        ResolutionCheckTask dialog = new ResolutionCheckTask(listener, label, dim);
        dialog.show(context.getSupportFragmentManager(), context.getClass().getName());
        return dialog;
    }
}
