package print.io;

import java.io.IOException;

/**
 * A checked exception thrown when reading JSON fails.
 */
public final class JsonStreamException extends IOException {

	public static final long serialVersionUID = 1L;

	/**
	 * Checked because it is an IOException. JsonParser rethrows it as JsonParseException.
	 */
	public JsonStreamException(String msg) {
        super(msg);
    }
}
