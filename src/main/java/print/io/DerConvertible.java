package print.io;

/**
 * Represents an object which provides a {@link DerObject}.
 */
public interface DerConvertible {

	/**
	 * Supplies the DerObject form. VectorBackedList holds items of this type.
	 */
	DerObject getRequest();
}
