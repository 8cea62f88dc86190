package de.vellalia.deeparteffects.app.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.sharing.SessionResponseHandler;
import app.sharing.SessionStore;

/**
 * The app's own server: art sessions, and the format of the dates in its answers.
 */
public class ServiceApi {

    /**
     * The pattern has no zone field, so times are read in the device's default zone; Locale.US
     * keeps the digits ASCII whatever the device language.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * The server's address is a setting (system property "deeparteffects.api.url").
     */
    public static String getBaseUrl() {
        // The default applies only when the property is unset; paths are appended directly, so the
        // value must end with a slash.
        return System.getProperty("deeparteffects.api.url", "http://localhost:8092/");
    }

    /**
     * Asks the server for a new art session; its id lands in SessionStore.sessionId.
     */
    public static void createSession(Context context, SessionStore.SessionCallback callback) {
        new AsyncHttpClient().post(context, getBaseUrl() + "session", null, new SessionResponseHandler(new SessionStore(context), callback));
    }
}
