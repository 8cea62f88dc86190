/*
 * Looks up strings by key, and builds keys from an enum and a suffix.
 */
package print.io;

public interface ResourceLookup {
    String getName();
    String formatKey(Enum e, String suffix);
    String lookup(String key);
}
