/*
 * ActionMode callback that is also told when an item's checked state changes, targeting API level
 * 11.
 */
package print.io;

import android.annotation.TargetApi;
import android.view.ActionMode;

@TargetApi(11)
public interface MultiChoiceModeListener extends ActionMode.Callback {
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
