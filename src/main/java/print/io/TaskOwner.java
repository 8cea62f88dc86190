package print.io;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * The screen an API request runs for: its credentials, language and cache flag, its progress host
 * and its activity.
 */
public interface TaskOwner {

	String getClientId();

	String getClientSecret();

	String getLanguage();

	String getCountryCode();

	String getCurrencyCode();

	boolean isAllProductsAndVariants();

	/**
	 * ResponseCallback shows and hides a request's progress here.
	 */
	AddressValidationListener getProgressIndicator();

	/**
	 * Results are delivered on this activity's UI thread.
	 */
	FragmentActivity getActivity();

	boolean isActive();

	Context getAppContext();
}
