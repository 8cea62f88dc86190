package print.io;

import java.io.IOException;

/**
 * IOException that keeps its cause in its own field.
 */
public class DerStreamException extends IOException {

    /**
     * getCause returns this field, so initCause has no effect on what it reports.
     */
    public Throwable cause;

    public DerStreamException(String message) {
        super(message);
    }

    public DerStreamException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getCause()
     */
    @Override
    public Throwable getCause() {
        // Null when the message-only constructor was used.
        return cause;
    }

}
