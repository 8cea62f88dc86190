/*
 * Checked exception of the SDK, thrown for example by PIO.start when the context is null or no
 * config is set.
 */
package print.io;

/**
 * Exception thrown by PIO SDK.
 */
public class PIOException extends Exception {

    public static final long serialVersionUID = -3662331777973465689L;

    public PIOException() {
        super();
    }

    public PIOException(String detailMessage) {
        super(detailMessage);
    }

    public PIOException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public PIOException(Throwable cause) {
        super(cause);
    }

}
