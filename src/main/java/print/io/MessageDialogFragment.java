/*
 * Confirm dialog that, after the parent builds its view, relabels its two buttons as keep and
 * upgrade and shows the upgrade-shipping message.
 */
package print.io;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MessageDialogFragment extends ConfirmDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		keepButton.setText(getString(R.string.keep));
		upgradeButton.setText(getString(R.string.upgrade));
		setMessage(getString(R.string.dialog_upgrade_shipping_message));
		return view;
	}
}
