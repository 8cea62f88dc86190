package print.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StreamUtils {

    /**
     * Reads the whole stream as text in the given charset and closes it. A read error ends the
     * text where it happened.
     */
    public static String readString(InputStream is, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        // An unknown or malformed charset name throws here, after the stream has already been
        // closed.
        return new String(out.toByteArray(), Charset.forName(charset));
    }
}
