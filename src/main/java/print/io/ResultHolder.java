/*
 * Mutable box for one value of type T, which stays null unless set through the constructor or the
 * public field.
 */
package print.io;

public class ResultHolder<T> {
	public T value = null;

	public ResultHolder() {
	}

	public ResultHolder(T t) {
		value = t;
	}
}
