package print.io;

/**
 * Carries either a message or the throwable that caused it.
 */
public final class PrintRuntimeException extends PrintBaseException {

	public static final long serialVersionUID = 1L;

	public PrintRuntimeException(String message) {
		super(message);
	}

	public PrintRuntimeException(Throwable exception) {
		super(exception);
	}

}
