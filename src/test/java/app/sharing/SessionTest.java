package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.vellalia.deeparteffects.app.model.Promotion;
import de.vellalia.deeparteffects.app.utils.ServiceApi;

import localserver.ArtServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionIdFromTheServerIsStored() throws Exception {
        ArtServer server = new ArtServer(0);
        System.setProperty("deeparteffects.api.url", server.getUrl());
        try {
            final Boolean[] success = new Boolean[1];
            SessionStore.sessionId = null;
            ServiceApi.createSession(context, new SessionStore.SessionCallback() {
                @Override
                public void onSessionResult(boolean ok) {
                    success[0] = ok;
                }
            });
            for (int i = 0; i < 250 && success[0] == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(success[0]);
            assertTrue(server.hasSession(SessionStore.sessionId));
        } finally {
            System.clearProperty("deeparteffects.api.url");
            server.stop();
        }
    }

    @Test
    public void emptySessionResponseFails() {
        final Boolean[] success = new Boolean[1];
        SessionStore.sessionId = null;
        new SessionResponseHandler(new SessionStore(context), new SessionStore.SessionCallback() {
            @Override
            public void onSessionResult(boolean ok) {
                success[0] = ok;
            }
        }).onSuccess(200, null, new byte[0]);
        assertFalse(success[0]);
        assertNull(SessionStore.sessionId);
    }

    @Test
    public void promotionWithoutOptionalFields() throws Exception {
        Promotion promotion = Promotion.fromJsonObject(new JSONObject(
                "{\"id\":\"p1\",\"imageUrl\":\"http://localhost/p1.png\",\"actionUrl\":null,"
                        + "\"insertTime\":\"2026-12-01T10:00:00\"}"));
        assertEquals("p1", promotion.id);
        assertNull(promotion.actionUrl);
        assertNull(promotion.updateTime);
        assertEquals(ServiceApi.dateFormate.parse("2026-12-01T10:00:00"), promotion.insertTime);
    }
}
