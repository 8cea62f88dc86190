/*
 * On a click, opens an alert dialog titled with the resolved text for entering a mobile number and
 * lists the adapter's items. The choice is handled by a MobileNumberChoiceListener built around
 * this listener, so it can reach the activity, adapter and list through its fields.
 */
package print.io;

import android.app.AlertDialog;
import android.view.View;

import com.paypal.android.sdk.payments.LoginActivity;

import java.util.List;

public final class MobileNumberClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final MobileNumberAdapter adapter;
    public final List numbers;
    
    public MobileNumberClickListener(final LoginActivity activity, final MobileNumberAdapter adapter, final List list) {
        super();
        this.activity = activity;
        this.adapter = adapter;
        this.numbers = list;
    }
    
    @Override
    public final void onClick(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(StringResolver.resolve(TextKey.TWO_FACTOR_AUTH_ENTER_MOBILE_NUMBER))
                .setAdapter(this.adapter, new MobileNumberChoiceListener(this));
        builder.create().show();
    }
}
