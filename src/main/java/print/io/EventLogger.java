package print.io;

/**
 * Sends event requests without waiting for, or reading, the answer.
 */
public class EventLogger {

	/**
	 * Returns at once; the request runs on a background thread and its result is discarded.
	 */
	public static void log(final RequestRunnable request) {
		ViewUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				request.execute();
			}
		});
	}
}
