/*
 * Base for the app's dialog fragments. onCreate sets a frameless style with the theme from
 * getStyle and keeps the instance across activity recreation. onCreateDialog applies the
 * touch-outside flag, and onCreateView hands content building to createView.
 */
package print.io;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public abstract class StyledDialogFragment extends DialogFragment {
    /**
     * Read only in onCreateDialog, so changing it after the dialog is built has no effect on that
     * dialog.
     */
    public boolean isCanceledOnTouchOutside;

    public int getStyle() {
        return R.style.ThemePrintIODialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // style 2: no frame
        setStyle(2, getStyle());
        // Retention keeps fields such as listeners across recreation; onDestroyView checks this
        // flag through getRetainInstance.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        return dialog;
    }

    /**
     * Subclasses override this to build their view; onCreateView returns what it returns.
     */
    public View createView(LayoutInflater inflater, ViewGroup root) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // clear the dismiss message so the retained dialog outlives its destroyed view
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.isCanceledOnTouchOutside = canceledOnTouchOutside;
    }
}
