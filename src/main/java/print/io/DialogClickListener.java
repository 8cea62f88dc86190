/*
 * Dialog button listener that hands the owning AuthActivity to its static onDialogConfirmed,
 * whatever button index was clicked.
 */
package print.io;

import android.content.DialogInterface;

public final class DialogClickListener implements
        DialogInterface.OnClickListener {

    public AuthActivity owner;

    public DialogClickListener(AuthActivity owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AuthActivity.onDialogConfirmed(owner);
    }
}
