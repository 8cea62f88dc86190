package print.io;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The SDK's busy indicator: a spinner over the screen, full screen when the screen hides the status bar.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Activity activity, boolean noStatusBar) {
        // The style decides whether the dialog covers the status bar.
        super(activity, noStatusBar ? R.style.ThemePrintIOProgressNoStatusBar : R.style.ThemePrintIOProgress);
        // A bare ProgressBar is the whole content, spinning with no progress value.
        setContentView(new ProgressBar(activity));
    }
}
