package print.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes a string, or encodes a slice of a byte array, onto the given stream.
 */
public interface OutputEncoder {
    int decode(String text, OutputStream out) throws IOException;

    int encode(byte[] data, int offset, int length, OutputStream out) throws IOException;
}
