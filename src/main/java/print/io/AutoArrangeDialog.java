/*
 * Shows a dialog offering random or manual arrangement and reports the choice through an optional
 * Listener. Both buttons and a cancel end with onDismissed, so a listener can do its cleanup in
 * that one call.
 */
package print.io;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AutoArrangeDialog extends StyledDialogFragment implements View.OnClickListener {
  public Listener listener;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * A cancel reports no choice, so only onDismissed fires.
   */
  @Override public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (listener != null) {
      listener.onDismissed();
    }
  }

  /**
   * The dialog is dismissed before the listener runs, and the choice callback always comes before
   * onDismissed; clicks from any other view id are ignored, and with no listener the dialog just
   * closes.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.button_random) {
      dismiss();
      if (listener != null) {
        listener.onRandomArrange();
        listener.onDismissed();
      }
    } else if (v.getId() == R.id.button_manual) {
      dismiss();
      if (listener != null) {
        listener.onManualArrange();
        listener.onDismissed();
      }
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_auto_arrange, container);
    view.findViewById(R.id.button_random).setOnClickListener(this);
    view.findViewById(R.id.button_manual).setOnClickListener(this);

    return view;
  }

  public static interface Listener {
    void onRandomArrange();

    void onManualArrange();

    void onDismissed();
  }
}
