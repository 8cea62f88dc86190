/*
 * Unchecked exception extending Gson's JsonParseException, so handlers that catch
 * JsonParseException also catch it.
 */
package print.io;

import com.google.gson.JsonParseException;

public final class PrintRuntimeException extends JsonParseException {

	public static final long serialVersionUID = 1L;

	public PrintRuntimeException(String message) {
		super(message);
	}

	public PrintRuntimeException(Throwable exception) {
		super(exception);
	}

}
