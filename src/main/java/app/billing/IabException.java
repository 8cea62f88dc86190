package app.billing;

/**
 * A failed billing operation, with the result that tells why.
 */
public class IabException extends Exception {

    public final IabResult result;

    public IabException(IabResult result) {
        // The result's message also becomes the exception message.
        super(result.message);
        this.result = result;
    }
}
