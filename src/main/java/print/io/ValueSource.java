/*
 * Interface pairing a getValue that returns a Sink with a reset.
 */
package print.io;

public interface ValueSource {
    Sink getValue();

    void reset();
}
