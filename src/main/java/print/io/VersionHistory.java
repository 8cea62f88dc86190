package print.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per key, the SDK version that last ran, so upgrades can be detected.
 */
public class VersionHistory {

    private static final String PREFIX = "SDK_VERSION_";

    /**
     * The SDK version recorded for key by the previous call (null when none was), and records the
     * current one.
     */
    public static synchronized String getPreviousVersion(Context context, String key) {
        SharedPreferences prefs = ViewUtils.getPreferences(context);
        String previous = prefs.getString(PREFIX + key, null);
        // commit writes synchronously before returning, so a second call already returns the
        // current version, not the older one.
        prefs.edit().putString(PREFIX + key, PIO.getVersion()).commit();
        return previous;
    }
}
