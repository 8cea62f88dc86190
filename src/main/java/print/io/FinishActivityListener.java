/*
 * Dialog click listener that finishes the given activity when any dialog button is pressed.
 */
package print.io;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityListener implements android.content.DialogInterface.OnClickListener {
   public Activity activity;

   public FinishActivityListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int whichButton) {
      // whichButton is ignored, so the positive, negative and neutral buttons all close the
      // activity.
      this.activity.finish();
   }
}
