/*
 * Runnable that, when run, makes the adapter behind the given overlay callback refresh its rows.
 */
package print.io;

public class NotifyRunnable implements Runnable {
	public final OverlayLoadCallback owner;

	public NotifyRunnable(OverlayLoadCallback overlayLoadCallback) {
        owner = overlayLoadCallback;
	}

	@Override
	public void run() {
		OverlayLoadCallback.getOwner(owner).notifyDataSetChanged();
	}
}
