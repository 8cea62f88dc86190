package print.io;

import android.os.Handler;
import android.os.Looper;

/**
 * The caller's side of an API request. Outside a batch the request shows the owner's progress while
 * it runs; in a batch the batch does. The result reaches onResponse, a failure onError, both on the
 * UI thread; the batch then learns that the request is done (a failed one waits for a retry and
 * cancels the batch).
 */
public abstract class ResponseCallback<T> extends RequestHandler<T> {

	public boolean progressShown;

	public abstract void onResponse(T response);

	public void onError() {
	}

	@Override
	public void onPrepare() {
		// Shown only for a request with an owner and no batch; the flag records that this request
		// showed it.
		if (batch == null && client != null) {
			progressShown = true;
			client.getProgressIndicator().showProgress();
		}
	}

	/**
	 * Ends this request's own progress, once: after the result's callback, or earlier when that
	 * callback calls it.
	 */
	public void finishRequest() {
		// The flag makes repeated calls harmless: progress is hidden once, and only if this
		// request showed it.
		if (progressShown) {
			progressShown = false;
			client.getProgressIndicator().hideProgress();
		}
	}

	@Override
	public void onComplete() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					onResponse(result);
					// Runs after onResponse has returned, unless onResponse already ended the
					// progress itself.
					finishRequest();
					if (batch != null) {
						batch.finishTask(ResponseCallback.this);
					}
				} else {
					onError();
					finishRequest();
					if (batch != null) {
						// Reported done with the failure flag before the whole batch is cancelled.
						batch.finishTask(ResponseCallback.this, true);
						batch.cancel();
					}
				}
			}
		});
	}

	@Override
	public void onLoaded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onResponse(result);
				if (batch != null) {
					batch.finishTask(ResponseCallback.this);
				}
			}
		});
	}

	@Override
	public void onCancel() {
		// A cancelled request reaches neither onResponse nor onError.
		finishRequest();
	}

	private void runOnUiThread(Runnable runnable) {
		// Without an owner the result is posted to the main looper.
		if (client != null) {
			client.getActivity().runOnUiThread(runnable);
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
