package print.io;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored report: the platform (the app's package), its title and its text.
 */
public class CrashReport {

	public final String platform;
	public final String title;
	public final String data;

	public CrashReport(String platform, String title, String data) {
		this.platform = platform;
		this.title = title;
		this.data = data;
	}

	public CrashReport(JSONObject json) {
		// optString never throws: a missing key gives an empty string.
		this(json.optString("platform"), json.optString("title"), json.optString("data"));
	}

	/** The stored form; CrashReportSender finds a stored report by comparing this text. */
	public String toJson() {
		try {
			// Key order in the text is up to JSONObject, so compare it only with text made the
			// same way.
			return new JSONObject().put("platform", platform).put("title", title).put("data", data).toString();
		} catch (JSONException e) {
			// put throws only on a null key; the keys here are literals.
			throw new IllegalStateException(e);
		}
	}

	public String getPlatform() {
		return platform;
	}

	public String getTitle() {
		return title;
	}

	public String getData() {
		return data;
	}
}
