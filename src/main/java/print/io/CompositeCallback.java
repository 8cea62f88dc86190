/*
 * Combines DerConvertible and Callback into one type, adding no members.
 */
package print.io;

public interface CompositeCallback extends DerConvertible, Callback {
}
