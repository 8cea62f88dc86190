/*
 * Joins DerConvertible and StreamEncodable into one type without adding any methods.
 */
package print.io;

public interface EncodableElement extends DerConvertible, StreamEncodable {
}
