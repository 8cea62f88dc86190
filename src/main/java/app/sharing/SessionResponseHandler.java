/*
 * Handles the HTTP reply to a session request by storing the returned session id in SessionStore's
 * static field and telling the callback whether that worked.
 */
package app.sharing;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SessionResponseHandler extends AsyncHttpResponseHandler {

    public final SessionStore.SessionCallback callback;

    public SessionResponseHandler(SessionStore store, SessionStore.SessionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        boolean success = true;
        // Any parsing problem, such as a body that is not JSON or lacks data.sessionId, turns a
        // successful HTTP reply into a false result.
        try {
            JSONObject response = new JSONObject(new String(responseBody));
            JSONObject data = response.getJSONObject("data");
            SessionStore.sessionId = data.getString("sessionId");
        } catch (Exception e) {
            success = false;
        }
        callback.onSessionResult(success);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        callback.onSessionResult(false);
    }
}
