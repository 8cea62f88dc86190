package print.io;

/**
 * One HTTP call of the print API: a GET of url, or a POST of body (JSON) to url. run() hands the
 * response to the handler.
 */
public class RequestRunnable implements Runnable {

	public final String url;
	public final String body;
	public final RequestHandler<?> handler;

	public RequestRunnable(String url, String body, RequestHandler<?> handler) {
		this.url = url;
		this.body = body;
		this.handler = handler;
	}

	public HttpUtils.Response execute() {
		// A null body means GET; any other body, even an empty one, means POST.
		return body == null ? HttpUtils.get(url) : HttpUtils.post(url, body);
	}

	@Override
	public void run() {
		// Runs the call on the calling thread; handler must not be null.
		handler.handleResponse(execute());
	}

	public String getUrl() {
		return url;
	}
}
