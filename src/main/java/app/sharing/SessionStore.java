/*
 * Holds app-wide session state in static fields: the shared preferences, the current filter, and
 * the session id written by the response handler.
 */
package app.sharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.model.ImageFilter;

public class SessionStore {
    public static SharedPreferences preferences;
    public static ImageFilter filter;
    public static String sessionId;

    public interface SessionCallback {
        void onSessionResult(boolean success);
    }

    public interface FilterListener {
        public void onFilterResult(ImageFilter filter, boolean success);
    }


    public SessionStore(Context context) {
        // Each construction replaces the static preferences for every user of the class.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

}
