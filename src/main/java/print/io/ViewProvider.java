/*
 * Contract for a component that builds its view under a parent, refreshes it and toggles edit
 * mode.
 */
package print.io;

import android.view.View;
import android.view.ViewGroup;

public interface ViewProvider {
   View createView(ViewGroup parent);

   void refresh();

   void setEditMode(boolean editMode);
}
