package print.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Codec
{
    public static final OutputEncoder encoder = new Base64Encoder();

    /**
     * decode the base 64 encoded string, returning the bytes it represents.
     * 
     * @param base64 a base64 encoded string.
     * @return the decoded bytes.
     */
    public static byte[] decode(
        String    base64)
    {
        // Four characters decode to at most three bytes, so 8 characters reserve 6 bytes.
        ByteArrayOutputStream    bOut = new ByteArrayOutputStream((base64.length() / 4) * 3);

        try
        {
            encoder.decode(base64, bOut);
        }
        catch (IOException ioe)
        {
            // Decoding failures surface as unchecked exceptions, so callers declare nothing.
            throw new RuntimeException("exception decoding base64 string: " + ioe);
        }

        return bOut.toByteArray();
    }

    /**
     * encode the input data producing a base 64 encoded byte array.
     *
     * @return a byte array containing the base 64 encoded data.
     */
    public static byte[] encode(
        byte[]    data)
    {
        // Rounds up to whole 3-byte groups: 5 bytes gives (7 / 3) * 4 = 8 characters.
        ByteArrayOutputStream    bOut = new ByteArrayOutputStream(((data.length + 2) / 3) * 4);

        try
        {
            encoder.encode(data, 0, data.length, bOut);
        }
        catch (IOException ioe)
        {
            throw new RuntimeException("exception encoding base64 string: " + ioe);
        }

        return bOut.toByteArray();
    }
}
