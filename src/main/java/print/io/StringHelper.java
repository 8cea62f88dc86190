package print.io;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHelper {

    /** A file-name-safe key for text such as a URL: the hex MD5 of its UTF-8 bytes. */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The 0xff mask stops sign extension, so each byte gives exactly two digits: -1
                // gives "ff", 5 gives "05". The key is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** The object as text for a log line. */
    public static String toLogString(Object object) {
        return String.valueOf(object);
    }
}
