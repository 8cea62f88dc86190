package print.io;

import android.app.Activity;

/**
 * Stores a crash report for an uncaught exception, then hands the exception to the handler that was
 * installed before.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

	public final Activity activity;
	public final Thread.UncaughtExceptionHandler previousHandler;

	public CrashExceptionHandler(Activity activity, Thread.UncaughtExceptionHandler previousHandler) {
		this.activity = activity;
		this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// Reports first, because the previous handler may end the process.
		CrashReporter.reportCrash(activity, exception);
		// With no previous handler, the report is stored and nothing else happens.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, exception);
		}
	}

	public Thread.UncaughtExceptionHandler getPreviousHandler() {
		return previousHandler;
	}
}
