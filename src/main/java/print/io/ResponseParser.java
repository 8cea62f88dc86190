package print.io;

/**
 * Turns one response body into its bean.
 */
public interface ResponseParser<R> {

	/**
	 * Any exception may be thrown; the interface puts no limit on it.
	 */
	R parse(String json) throws Exception;
}
