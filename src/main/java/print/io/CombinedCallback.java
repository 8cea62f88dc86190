/*
 * Joins DerConvertible and Representable into one type, adding no members.
 */
package print.io;

public interface CombinedCallback extends DerConvertible, Representable {
}
