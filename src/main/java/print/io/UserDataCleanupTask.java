/*
 * A Runnable that opens a SharedPrefs store named AndroidBasePrefs with the held context and hands
 * it to SessionSetup and CacheSetup. It then clears stored data and the access token for each name
 * from EnvironmentNames and sends a broadcast. A static PayPalService method is called at the
 * start and at the end.
 */
package print.io;

import android.content.Context;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalService;

public final class UserDataCleanupTask implements Runnable {
    public Context context;

    public UserDataCleanupTask(Context context) {
		this.context = context;
	}

	/**
	 * Clears the stored user data for every environment name and broadcasts
	 * the clear-all-user-data action.
	 */
	@Override
    public final void run() {
		PayPalService.y();
		Context context = this.context;
		new PaymentRouter();
		SharedPrefs sharedPreferences = new SharedPrefs(context, "AndroidBasePrefs", new Strings());
		SessionSetup.setup(sharedPreferences);
		CacheSetup.setup(sharedPreferences);

        // For each name, clear and reset run on the same clearer before LoginTokenStore drops that
        // name's token.
        for (String str : new EnvironmentNames(this)) {
			UserDataClearer userDataClearer = new UserDataClearer(sharedPreferences, str);
			userDataClearer.clear();
			userDataClearer.reset();
			LoginTokenStore.clearAccessToken(str);
		}

		Intent intent = new Intent("com.paypal.android.sdk.clearAllUserData");
		BroadcastSender instance = BroadcastSender.instance(this.context);
		instance.send(intent);
		PayPalService.y();
	}
}
