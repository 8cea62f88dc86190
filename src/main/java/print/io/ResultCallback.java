package print.io;

/**
 * The callback for the result of the request
 */
public interface ResultCallback {

  /**
   * Operation succeeded
   */
  void onSuccess(Object response);

  /**
   * Error occurred during the operation
   *
   * @param error The error
   */
  void onError(ErrorResponse error);
}
