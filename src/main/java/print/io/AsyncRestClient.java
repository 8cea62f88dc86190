/*
 * Runs OAuth 1.0a signed HTTP calls off the main thread and hands the outcome back on it. execute
 * builds a form-encoded string from the parameters, puts it in the query for GET or the body for
 * POST and PUT, and lets the shared OAuthSigner add the Authorization header to an HttpRequest
 * object. Only that header is copied onto an HttpURLConnection, which is opened on the routed URL.
 * The token setters change the same signer, so they affect every later request, including ones
 * whose threads have not reached signing yet.
 */
package print.io;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;

/**
 * OAuth 1.0a REST client: sends form parameters to a service on a background thread, signed by
 * OAuthSigner, and answers the callback on the main thread.
 */
public class AsyncRestClient {

	/** Setting: base URL of a server standing in for the photo services (e.g. http://localhost:8091/). */
	public static final String SERVICES_URL_PROPERTY = "print.io.photoServicesUrl";

	public enum HttpMethod {
		GET, POST, PUT
	}

	public interface Callback {
		void onRequestComplete(boolean success, String body);
	}

	/**
	 * Where a request to a fixed service URL goes: unchanged, or, with the setting, to
	 * "<setting><host><path>" on the stand-in server.
	 */
	public static String route(String url) {
		String base = System.getProperty(SERVICES_URL_PROPERTY);
		// The URL is left as it is when no base is set, when the URL is null, when it already
		// points at the base, or when it is not http or https.
		if (base == null || url == null || url.startsWith(base) || !url.matches("(?i)https?://.*")) {
			return url;
		}
		return base + url.substring(url.indexOf("://") + 3);
	}

	public OAuthSigner signer;

	public AsyncRestClient(String consumerKey, String consumerSecret, String token, String tokenSecret) {
		signer = new OAuthSigner(consumerKey, consumerSecret, token, tokenSecret);
	}

	public void setAccessToken(String token) {
		signer.setToken(token);
	}

	public void setAccessTokenSecret(String tokenSecret) {
		signer.setTokenSecret(tokenSecret);
	}

	public void execute(final HttpMethod method, final String url, final List<NameValuePair> params, final Callback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				String body = null;
				try {
					// The caller's list is copied, and null becomes an empty list.
					List<NameValuePair> signed = params == null ? new ArrayList<NameValuePair>() : new ArrayList<NameValuePair>(params);
					StringBuilder form = new StringBuilder();
					for (NameValuePair pair : signed) {
						// Each name and value uses the signer's percent-encoding, so the string
						// that is sent matches what the signature covers.
						form.append(form.length() == 0 ? "" : "&").append(OAuthSigner.percentEncode(pair.getName()))
								.append('=').append(OAuthSigner.percentEncode(pair.getValue()));
					}
					// GET puts the form in the query only when there is at least one pair, so an
					// empty GET carries no trailing "?".
					String target = method == HttpMethod.GET && form.length() > 0 ? url + "?" + form : url;
					HttpRequest request = method == HttpMethod.POST ? new HttpPost(target)
							: method == HttpMethod.PUT ? new HttpPut(target) : new HttpGet(target);
					// For GET the parameters are already in the target URL's query, so no pairs
					// are passed. For POST and PUT the body pairs are passed to the signer.
					signer.sign(request, method == HttpMethod.GET ? null : signed);

					// The signature is made over the unrouted target, while the connection goes to
					// route(target).
					HttpURLConnection connection = (HttpURLConnection) new URL(route(target)).openConnection();
					connection.setRequestMethod(method.name());
					connection.setRequestProperty("Authorization", request.getFirstHeader("Authorization").getValue());
					if (method != HttpMethod.GET) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(form.toString().getBytes("UTF-8"));
						out.close();
					}
					int code = connection.getResponseCode();
					// Only 2xx counts as success. The body is still read on an error, from the
					// error stream.
					success = code >= 200 && code < 300;
					InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
					// The error stream can be null, and then the callback gets a null body.
					if (in != null) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1; ) {
							bytes.write(buffer, 0, n);
						}
						in.close();
						body = bytes.toString("UTF-8");
					}
				} catch (Exception e) {
					// reported as a failure below
				}
				final boolean ok = success;
				final String response = body;
				// The callback always runs on the main looper, so it may touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onRequestComplete(ok, response);
					}
				});
			}
		}.start();
	}
}
