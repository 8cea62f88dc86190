/*
 * Returns length bytes from a new SecureRandom, after RandomInitializer.ensureSeeded runs; a
 * length of 0 gives an empty array and a negative length throws.
 */
package print.io;

import java.security.SecureRandom;

public final class SecureRandomUtils {

    public static byte[] randomBytes(int length) {
        RandomInitializer.ensureSeeded();
        SecureRandom random = new SecureRandom();
        byte[] toReturn = new byte[length];
        random.nextBytes(toReturn);
        return toReturn;
    }
}
