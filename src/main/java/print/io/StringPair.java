/*
 * Mutable holder for two strings with plain getters and setters; both stay null until set.
 */
package print.io;

public final class StringPair {
	public String first;
	public String second;

	public final String getFirst() {
		return this.first;
	}

	public final void setFirst(String value) {
		this.first = value;
	}

	public final String getSecond() {
		return this.second;
	}

	public final void setSecond(String value) {
		this.second = value;
	}
}
