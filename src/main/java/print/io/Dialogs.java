/*
 * Keeps process-wide static state for one running price refresh, done by a SideMenuListener, and
 * one running image upload. Refresh requests made while a refresh runs join it with their callback
 * instead of starting another. Each new upload cancels the previous one before it starts.
 */
package print.io;

import android.content.Context;

import java.util.List;

import print.io.beans.productvariants.OrderItem;

public class Dialogs {

	public static SideMenuListener updateTask;
	public static ImageUploadTask pendingTask;

	public static List<OrderItem> cartItems;
	
	public static void cancelPendingUpload() {
		synchronized (Dialogs.class) {
			if (pendingTask != null) {
				pendingTask.cancel(true);
				pendingTask = null;
			}
		}
	}

	public static void refreshPrices(final Context context) {
		refreshPrices(context, null);
	}
	
	public static void refreshPrices(final Context context, final SideMenuListener.Callback callback) {
		synchronized(SideMenuListener.class){
			// Absent or finished updates start a new refresh; otherwise the caller's callback
			// joins the running one.
			if (updateTask == null || updateTask.isDone()) {
				startUpdate(context, callback, false);
			} else {
				updateTask.addCallback(callback);
			}
		}
	}
	
	/**
	 * Forces the refresh of prices by clearing the stored time of the
	 * last update before starting.
	 * 
	 * @param context
	 * @param callback
	 */
	public static void forceRefreshPrices(Context context,
			final SideMenuListener.Callback callback) {
		synchronized(SideMenuListener.class){
			if (updateTask == null || updateTask.isDone()) {
				startUpdate(context, callback, true);
			} else {
				updateTask.addCallback(callback);
			}
		}
	}

	public static void startUpdate(final Context context, final SideMenuListener.Callback callback, boolean forceUpdate) {
		if(forceUpdate){
			// Dropping the stored last-update time is what makes a forced refresh differ from a
			// plain one.
			ViewUtils.getPreferences(context).edit().remove("LAST_SHOPPING_CART_PRICES_UPDATE_TIME").commit();
		}
		ViewUtils.cancelTask(updateTask);
		updateTask = new SideMenuListener(context, new ResultCallback2() {
			public void onComplete(final boolean hit) {
				// Frees the shared slot on completion so the next request starts a new refresh.
				setUpdateTask(null);
			}
		});
		updateTask.addCallback(callback);
		updateTask.start();
	}

	public static void setUpdateTask(final SideMenuListener updateTask) {
		Dialogs.updateTask = updateTask;
	}

	public static void executeTask(final ImageUploadTask task) {
		synchronized (Dialogs.class) {
			// The monitor is re-entrant, so this nested synchronized call does not block.
			cancelPendingUpload();
			pendingTask = task;
			task.execute();
		}
	}

	public static ImageUploadTask getPendingTask() {
		synchronized (Dialogs.class) {
			return pendingTask;
		}
	}
}
