package app.billing;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can inquire whether a result is a success or
 * a failure by calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
	public int responseCode;
	public String message;

	public IabResult(int r, String msg) {
		responseCode = r;
		// A null or blank message falls back to the code description; otherwise the description is
		// appended, as in "x (response: ...)".
		if (msg == null || msg.trim().length() == 0) {
			message = IabHelper.getResponseDesc(r);
		} else {
			message = msg + " (response: " + IabHelper.getResponseDesc(r) + ")";
		}
	}
	@Override
	public String toString() {
		return "IabResult: " + message;
	}

	public boolean isFailure() {
	    return !isSuccess();
	}

	/**
	 * Only code 0 is success; every other code, negative ones included, is a failure.
	 */
	public boolean isSuccess() {
	    return responseCode == 0;
	}

}
