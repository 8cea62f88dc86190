package print.io;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.paypal.android.sdk.payments.LoginActivity;
import com.paypal.android.sdk.payments.PayPalService;

/**
 * Connection of a {@link LoginActivity} to {@link PayPalService}.
 */
public final class LoginServiceConnection implements ServiceConnection {

    /**
     * Creates a new LoginServiceConnection object.
     * 
     * @param activity
     *            {@link LoginActivity} to associate with.
     */
    public LoginServiceConnection(LoginActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.ServiceConnection#onServiceConnected(android.content. ComponentName, android.os.IBinder)
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        new StringBuilder().append(LoginActivity.class.getSimpleName()).append(".onServiceConnected");
        // The binder is cast to PayPalServiceBinder, so any other binder type throws
        // ClassCastException.
        LoginActivity.a(activity, ((PayPalServiceBinder) service).service);

        // activity.a() is called only when this call returns true.
        if (LoginActivity.f(activity).a(new ActionForwarder(this))) {

            activity.a();

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {

        // On disconnect, null is passed to the activity in place of the service.
        LoginActivity.a(activity, (PayPalService) null);

    }

    /**
     * Activity to associate with.
     */
    public final LoginActivity activity;

}
