package print.io;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Shows or hides the status bar of SDK screens.
 */
public class StatusBarUtils {

    public static void hide(Activity activity) {
        // Passing FLAG_FULLSCREEN as both value and mask sets only that flag and leaves the
        // window's other flags unchanged.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Hides the status bar when the restored config asks for it. */
    public static void setup(Activity activity) {
        if (PIO.getRestoredPIOConfig(activity).isHideStatusBar()) {
            hide(activity);
        }
    }
}
