package print.io;

import android.app.Dialog;
import android.os.Bundle;

import b.k.a.c_2;

public abstract class StyledDialogFragment extends c_2 {
    public boolean isCanceledOnTouchOutside;

    /**
     * Subclasses override this to change the theme passed to setStyle in onCreate.
     */
    public int getStyle() {
        return R.style.ThemePrintIODialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // style 2: no frame
        setStyle(2, getStyle());
        // Keeps the fragment across configuration changes; onDestroyView checks this flag.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The flag is read only here, so setCanceledOnTouchOutside must be called before the
        // dialog is created.
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        return dialog;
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
