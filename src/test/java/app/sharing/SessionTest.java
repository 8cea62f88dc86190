/*
 * Session flow tests. One starts a session from the launcher against a local ArtServer and polls
 * the shared static sessionId. Another feeds an empty response straight to SessionResponseHandler.
 * A third parses a Promotion whose optional fields are null or absent. Because sessionId is
 * static, each test that reads it clears it first.
 */
package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.vellalia.deeparteffects.app.MainActivity;
import de.vellalia.deeparteffects.app.R;
import de.vellalia.deeparteffects.app.model.Promotion;
import de.vellalia.deeparteffects.app.utils.ServiceApi;

import localserver.ArtServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void artSessionFromTheLauncherStoresTheServersId() throws Exception {
        ArtServer server = new ArtServer(0);
        // The app reads the API address from this property; the finally block clears it so later
        // tests do not reach a server that has stopped.
        System.setProperty("deeparteffects.api.url", server.getUrl());
        try {
            // Cleared so a value left by another test can neither end the poll early nor pass the
            // assertion.
            SessionStore.sessionId = null;
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            launcher.findViewById(R.id.button_art_session).performClick();
            // Polls up to 250 times at 20 ms, about 5 s, idling the main looper so the response
            // handler's posted work runs.
            for (int i = 0; i < 250 && SessionStore.sessionId == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The stored id must be one the server actually issued, not just any non-null text.
            assertTrue(server.hasSession(SessionStore.sessionId));
            assertEquals(launcher.getString(R.string.host_session_started, SessionStore.sessionId),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("deeparteffects.api.url");
            server.stop();
        }
    }

    @Test
    public void emptySessionResponseFails() {
        // An array lets the anonymous callback record its result; if the callback never runs, it
        // stays null and the unboxing in assertFalse throws.
        final Boolean[] success = new Boolean[1];
        SessionStore.sessionId = null;
        new SessionResponseHandler(new SessionStore(context), new SessionStore.SessionCallback() {
            @Override
            public void onSessionResult(boolean ok) {
                success[0] = ok;
            }
        }).onSuccess(200, null, new byte[0]);
        // A 200 status with an empty body must still count as failure and leave no session id.
        assertFalse(success[0]);
        assertNull(SessionStore.sessionId);
    }

    @Test
    public void promotionWithoutOptionalFields() throws Exception {
        // actionUrl is an explicit JSON null and updateTime is missing, and both must come back as
        // null.
        Promotion promotion = Promotion.fromJsonObject(new JSONObject(
                "{\"id\":\"p1\",\"imageUrl\":\"http://localhost/p1.png\",\"actionUrl\":null,"
                        + "\"insertTime\":\"2026-12-01T10:00:00\"}"));
        assertEquals("p1", promotion.id);
        assertNull(promotion.actionUrl);
        assertNull(promotion.updateTime);
        // The expected date comes from the app's own ServiceApi.dateFormat, so the test follows
        // its pattern and time zone.
        assertEquals(ServiceApi.dateFormat.parse("2026-12-01T10:00:00"), promotion.insertTime);
    }
}
