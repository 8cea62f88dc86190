/*
 * Read-only contract for an entry that exposes a name, a value and a description as strings.
 */
package print.io;

public interface NamedEntry {
    String getName();
    String getValue();
    String getDescription();
}
