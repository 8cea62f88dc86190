/*
 * Keeps a byte array as a String with one char per byte in the range 0 to 255, so toBytes recovers
 * the original bytes exactly. Matching and hashing go through that string, and write passes the
 * bytes to writeSimpleBytes with the value 27.
 */
package print.io;

import java.io.IOException;

public class BinaryPayload2 extends AbstractEncodable {
    public String data;

    public BinaryPayload2(byte[] source) {
        int count = source.length;
        char[] dest = new char[count];
        for (int i = 0; i != count; ++i) {
            // Masking with 0xff turns negative bytes into 128 to 255, so byte -1 becomes char 255,
            // and the byte cast in toBytes maps it back to -1.
            dest[i] = (char) (source[i] & 0xff);
        }
        this.data = new String(dest);
    }

    public String getData() {
        return data;
    }

    public byte[] toBytes() {
        char[] chars = data.toCharArray();
        byte[] result = new byte[chars.length];
        for (int i = 0; i != chars.length; ++i) {
            result[i] = (byte) chars[i];
        }
        return result;
    }

    @Override
    public int hashCode() {
        return getData().hashCode();
    }

    @Override
    public boolean matches(EncodedPrimitive o) {
        if (!(o instanceof BinaryPayload2)) {
            return false;
        }
        return getData().equals(((BinaryPayload2) o).getData());
    }

    @Override
    public String toString() {
        return data;
    }

    @Override
    public void write(EncodedOutputStream enc) throws IOException {
        enc.writeSimpleBytes(27, toBytes());
    }
}
