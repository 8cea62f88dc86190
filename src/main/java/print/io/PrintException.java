/*
 * An unchecked exception built on Gson's JsonParseException, so any handler for JsonParseException
 * also catches it; each constructor passes its message and cause straight up.
 */
package print.io;

import com.google.gson.JsonParseException;

public final class PrintException extends JsonParseException {

	public static final long serialVersionUID = 1L;

	public PrintException(final String message) {
		super(message);
	}

	public PrintException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public PrintException(final Throwable cause) {
		super(cause);
	}

}
