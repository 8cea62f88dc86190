package print.io;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Holds an Intent together with a list of items.
 */
public final class IntentWithItems {

    public final Intent intent;
    public final ArrayList items;

    /**
     * Stores the given list reference itself. Final fields do not stop the list contents from
     * changing.
     */
    public IntentWithItems(Intent intent, ArrayList items) {
        this.intent = intent;
        this.items = items;
    }
}
