/*
 * Guard helpers that throw NullPointerException for a null reference, or IllegalArgumentException
 * for a false condition, with no message.
 */
package print.io;

public final class Checks {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkArgument(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }
}
