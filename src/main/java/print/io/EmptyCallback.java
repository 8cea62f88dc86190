package print.io;

/**
 * Takes no part in the UI: used only to fill the cache (PrintApi.cacheAllProducts).
 */
public class EmptyCallback<T> extends ResponseCallback<T> {

	/**
	 * Every callback is a no-op, so responses, completion and cancels have no effect here.
	 */
	@Override
	public void onResponse(T response) {
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onLoaded() {
	}

	@Override
	public void onCancel() {
	}
}
