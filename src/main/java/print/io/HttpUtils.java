/*
 * Every public call ends in execute, which opens one connection, sets headers, writes an optional
 * UTF-8 body, reads the status and body, and disconnects in all cases. I/O failures are not thrown
 * but folded into the returned Response, so callers check success, connected and ioError. Bundle
 * params are form-encoded by encode, for either the query string or a form body.
 */
package print.io;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * Blocking HTTP calls over HttpURLConnection. They run on the calling thread, so never call them on
 * the UI thread.
 */
public class HttpUtils {

	/**
	 * Outcome of one call. success is a 2xx answer; connected is false when the host could not be
	 * resolved (no network); ioError is set when the exchange failed with an I/O error.
	 */
	public static class Response {
		public boolean success;
		public String body;
		public int responseCode;
		/**
		 * Starts true so that only an UnknownHostException marks the call offline; non-2xx answers
		 * and other I/O errors keep it true.
		 */
		public boolean connected = true;
		public boolean ioError;
	}

	public static Response get(String url) {
		return execute("GET", url, null, null, null);
	}

	public static Response get(String url, Bundle params, Bundle headers) {
		try {
			return execute("GET", buildUrl(url, params), headers, null, null);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Response fetch(String url) {
		return get(url);
	}

	public static Response fetch(String url, Bundle headers) {
		return execute("GET", url, headers, null, null);
	}

	/** Posts the params as a form. */
	public static Response post(String url, Bundle params) {
		return postForm(url, params);
	}

	/** Posts a JSON body. */
	public static Response post(String url, String json) {
		return execute("POST", url, null, "application/json; charset=utf-8", json);
	}

	public static Response postForm(String url, Bundle params) {
		return execute("POST", url, null, "application/x-www-form-urlencoded", encode(params));
	}

	/** Appends the params to the url's query string, URL-encoded. */
	public static String buildUrl(String url, Bundle params) throws UnsupportedEncodingException {
		String query = encode(params);
		if (query.length() == 0) {
			return url;
		}
		// Example: url "a?x=1" with params {y: 2} gives "a?x=1&y=2"; without a '?' the query is
		// joined with '?'. A null or empty Bundle returns the url unchanged.
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static String encode(Bundle params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are encoded separately, so '=' and '&' inside them stay data; a
				// null value is sent as an empty string.
				sb.append(encode(key)).append('=').append(encode(value == null ? "" : String.valueOf(value)));
			}
		}
		return sb.toString();
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Response execute(String method, String url, Bundle headers, String contentType, String body) {
		Response response = new Response();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Timeouts in milliseconds: 30 s to connect and 60 s per read, after which the call
			// ends as an I/O error.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			if (headers != null) {
				for (String key : headers.keySet()) {
					connection.setRequestProperty(key, headers.getString(key));
				}
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			response.responseCode = connection.getResponseCode();
			response.success = response.responseCode >= 200 && response.responseCode < 300;
			// Non-2xx answers carry their body on the error stream, which can be null; then body
			// stays null.
			InputStream in = response.success ? connection.getInputStream() : connection.getErrorStream();
			response.body = in == null ? null : read(in);
		} catch (IOException e) {
			response.success = false;
			response.ioError = true;
			// Any IOException, a timeout included, sets ioError; responseCode stays 0 when the
			// failure comes before a status is read.
			response.connected = !(e instanceof UnknownHostException);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the answer declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
