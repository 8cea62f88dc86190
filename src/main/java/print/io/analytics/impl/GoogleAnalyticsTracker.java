package print.io.analytics.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import print.io.StringUtils;
import print.io.analytics.ActionEvent;
import print.io.analytics.AnalyticsTracker;
import print.io.analytics.BaseEvent;
import print.io.analytics.ItemEvent;
import print.io.analytics.ScreenViewEvent;
import print.io.analytics.TransactionEvent;

/**
 * Sends each event as one HTTP POST to the collect endpoint, on the calling thread, and blocks
 * until the response code arrives; with no tracking id nothing is sent.
 */
public class GoogleAnalyticsTracker implements AnalyticsTracker {

	public static final long serialVersionUID = -7833913956603355639L;

	/** The collect endpoint: the setting print.io.analytics.url, by default the print API server on this machine. */
	public static String getGaUrl() {
		return System.getProperty("print.io.analytics.url", "http://localhost:8089/api/collect");
	}

	/** Hit type for transactions. */
	public static final String GA_HIT_TYPE_TRANSACTION = "transaction";
	/** Hit type for screen views. */
	public static final String GA_HIT_TYPE_SCREEN = "screenview";
	/** Hit type for items. */
	public static final String GA_HIT_TYPE_ITEM = "item";
	/** Hit type for events. */
	public static final String GA_HIT_TYPE_EVENT = "event";

	public String trackingId;

	/**
	 * Transient and built on first use, so after deserialization both are rebuilt from the current
	 * device and locale.
	 */
	public transient String userAgent;
	public transient String baseParams;

	/**
	 * Instantiates a new google analytics tracker.
	 */
	public GoogleAnalyticsTracker() {
	}

	/**
	 * Instantiates a new google analytics tracker.
	 * 
	 * @param trackingId
	 *            the tracking id
	 */
	public GoogleAnalyticsTracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Creates the user agent string from passed parameters.
	 * 
	 * @param analyticsName
	 *            the analytics name
	 * @param analyticsVersion
	 *            the analytics version
	 * @param androidVersion
	 *            the android version
	 * @param locale
	 *            the locale
	 * @param model
	 *            the model
	 * @param build
	 *            the build
	 * @return the string
	 */
	public static String createUserAgentString(String analyticsName,
			String analyticsVersion, String androidVersion, String locale,
			String model, String build) {
		// Example: ("GoogleAnalytics", "3.0", "4.4", "en_US", "Nexus 5", "KRT16M") gives
		// "GoogleAnalytics/3.0 (Linux; U; Android 4.4; en_US; Nexus 5 Build/KRT16M)".
		return String.format("%s/%s (Linux; U; Android %s; %s; %s Build/%s)",
				analyticsName, analyticsVersion, androidVersion, locale, model,
				build);
	}

	/**
	 * Gets the base params.
	 * 
	 * @param context
	 *            the context
	 * @return the base params
	 */
	@SuppressLint("DefaultLocale")
	private String getBaseParams(Context context) {
		// Built once and cached, so a later change to trackingId, locale or screen size is not
		// reflected until the object is deserialized again.
		if (baseParams == null) {
			String packageName = context.getPackageName();
			String installerPackageName = context.getPackageManager()
					.getInstallerPackageName(packageName);

			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			// Height comes first here, so a 1080x1920 portrait display is reported as "1920x1080".
			String screenSize = String.format("%dx%d",
					displayMetrics.heightPixels, displayMetrics.widthPixels);

			PackageInfo pInfoTemp;
			String versionName = null;
			// If the package cannot be found, versionName stays null and the hit goes out with no
			// app version value.
			try {
				pInfoTemp = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionName = pInfoTemp.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Building on an empty URI yields "?v=1&tid=...", and substring(1) strips the leading
			// '?' so the result can be joined with '&'.
			baseParams = Uri
					.parse("")
					.buildUpon()
					.appendQueryParameter("v", "1")
					// tracking ID
					.appendQueryParameter("tid", trackingId)
					// app name
					.appendQueryParameter("an", packageName)
					// app version
					.appendQueryParameter("av", versionName)
					// app id
					.appendQueryParameter("aid", packageName)
					// app installer id
					.appendQueryParameter("aiid", installerPackageName)
					// user language
					.appendQueryParameter("ul",
							Locale.getDefault().toString())
					// screen resolution
					.appendQueryParameter("sr", screenSize).build().toString()
					.substring(1);
		}
		return baseParams;
	}

	/**
	 * Gets the event params.
	 * 
	 * @param event
	 *            the event
	 * @return the event params
	 */
	public static String getEventParams(BaseEvent event) {
		// Returns an encoded query string without its leading '?'; an event of any other type gets
		// only the client id.
		Uri.Builder eventParamsBuilder = Uri.parse("").buildUpon()
				// client ID
				.appendQueryParameter("cid", event.getAnonymousId());

		if (event instanceof ScreenViewEvent) {
			ScreenViewEvent sEvent = (ScreenViewEvent) event;
			// hit type
			eventParamsBuilder.appendQueryParameter("t", GA_HIT_TYPE_SCREEN);
			// screen name
			eventParamsBuilder.appendQueryParameter("cd",
					sEvent.getScreenName());
		} else if (event instanceof ActionEvent) {
			ActionEvent aEvent = (ActionEvent) event;
			// hit type
			eventParamsBuilder.appendQueryParameter("t", GA_HIT_TYPE_EVENT);
			// category
			eventParamsBuilder.appendQueryParameter("ec", aEvent.getCategory());
			// action
			eventParamsBuilder.appendQueryParameter("ea", aEvent.getAction());
			// label
			if (aEvent.getLabel() != null)
				eventParamsBuilder.appendQueryParameter("el", aEvent.getLabel());
			// value
			if (aEvent.getValue() != null)
				eventParamsBuilder.appendQueryParameter("ev",
						Integer.toString(aEvent.getValue().intValue()));
		} else if (event instanceof TransactionEvent) {
			TransactionEvent tEvent = (TransactionEvent) event;
			// hit type
			eventParamsBuilder.appendQueryParameter("t",
					GA_HIT_TYPE_TRANSACTION);
			// transaction id
			eventParamsBuilder.appendQueryParameter("ti",
					tEvent.getTransactionId());
			// transaction affiliation
			eventParamsBuilder.appendQueryParameter("ta",
					tEvent.getTransactionAffiliation());
			// transaction revenue
			eventParamsBuilder.appendQueryParameter("tr",
					Double.toString(tEvent.getTransactionRevenue()));
			// shipping cost
			eventParamsBuilder.appendQueryParameter("ts",
					Double.toString(tEvent.getTransactionShipping()));
			// transaction tax
			eventParamsBuilder.appendQueryParameter("tt",
					Double.toString(tEvent.getTransactionTax()));
			// currency code
			eventParamsBuilder.appendQueryParameter("cu",
					tEvent.getCurrencyCode());

			// coupon codes
			eventParamsBuilder.appendQueryParameter("tcc",
					TextUtils.join(",", tEvent.getCouponCodes()));
		} else if (event instanceof ItemEvent) {
			ItemEvent iEvent = (ItemEvent) event;
			// hit type
			eventParamsBuilder.appendQueryParameter("t", GA_HIT_TYPE_ITEM);
			// transaction id
			eventParamsBuilder.appendQueryParameter("ti",
					iEvent.getTransactionId());
			// item name
			eventParamsBuilder.appendQueryParameter("in",
					iEvent.getItemName());
			// item price
			eventParamsBuilder.appendQueryParameter("ip",
					Double.toString(iEvent.getItemPrice()));
			// item quantity
			eventParamsBuilder.appendQueryParameter("iq",
					Integer.toString(iEvent.getItemQuantity()));
			// item sku
			eventParamsBuilder.appendQueryParameter("ic",
					iEvent.getItemSKU());
			// item variation
			eventParamsBuilder.appendQueryParameter("iv",
					iEvent.getItemVariation());
			// currency code
			eventParamsBuilder.appendQueryParameter("cu",
					iEvent.getCurrencyCode());
		}
		// Removes the leading '?' so trackEvent can join this with the base params using '&'.
		return eventParamsBuilder.build().toString().substring(1);
	}

	/**
	 * Gets the user agent.
	 * 
	 * @return the user agent
	 */
	private String getUserAgent() {
		// Built lazily and cached in a transient field.
		if (userAgent == null) {
			userAgent = createUserAgentString("GoogleAnalytics", "3.0",
					Build.VERSION.RELEASE,
					Locale.getDefault().toString(), Build.MODEL,
					Build.ID);
		}
		return userAgent;
	}

	/**
	 * Gets the tracking id.
	 * 
	 * @return the tracking id
	 */
	public String getTrackingId() {
		return trackingId;
	}

	/**
	 * Sets the tracking id.
	 * 
	 * @param trackingId
	 *            the new tracking id
	 */
	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	@Override
	public void trackAction(Context context, ActionEvent aEvent) {
		trackEvent(context, aEvent);
	}

	/**
	 * Track event.
	 * 
	 * @param context
	 *            the context
	 * @param event
	 *            the event
	 */
	public void trackEvent(Context context, BaseEvent event) {
		if (StringUtils.isNotEmpty(trackingId)) {
			HttpURLConnection urlConnection = null;
			try {
				// Base params come first and event params after, joined by '&' into the
				// form-encoded POST body.
				String params = new StringBuilder(getBaseParams(context))
						.append("&").append(getEventParams(event)).toString();
				URL url = new URL(getGaUrl());
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("User-Agent", getUserAgent());
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				// writeBytes keeps only the low byte of each char, which is enough because the
				// builder has already percent-encoded non-ASCII text.
				DataOutputStream wr = new DataOutputStream(
						urlConnection.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();
				// Reading the response code makes sure the request actually completes before the
				// connection is closed.
				urlConnection.getResponseCode();
				urlConnection.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (urlConnection != null)
					urlConnection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				if (urlConnection != null)
					urlConnection.disconnect();
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}
	}

	@Override
	public void trackItem(Context context, ItemEvent iEvent) {
		trackEvent(context, iEvent);
	}

	@Override
	public void trackScreen(Context context, ScreenViewEvent sEvent) {
		trackEvent(context, sEvent);
	}

	@Override
	public void trackTransaction(Context context, TransactionEvent tEvent) {
		trackEvent(context, tEvent);
	}

}
