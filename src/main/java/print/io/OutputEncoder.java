package print.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes either a string or a slice of a byte array onto the given stream.
 */
public interface OutputEncoder {
    int writeString(String text, OutputStream out) throws IOException;

    int writeBytes(byte[] data, int offset, int length, OutputStream out) throws IOException;
}
