/*
 * Dialog button listener that just dismisses the dialog it was clicked in.
 */
package print.io;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
