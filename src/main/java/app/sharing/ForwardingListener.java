/*
 * Passes each filter result, unchanged, to the listener given at construction; the store argument
 * is not kept.
 */
package app.sharing;

import app.model.ImageFilter;

public class ForwardingListener implements SessionStore.FilterListener {

    public final SessionStore.FilterListener listener;

    @Override
    public void onFilterResult(ImageFilter filter, boolean success) {
        listener.onFilterResult(filter, success);
    }

    public ForwardingListener(SessionStore store, SessionStore.FilterListener listener) {
        this.listener = listener;
    }
}
