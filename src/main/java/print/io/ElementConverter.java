package print.io;

public interface ElementConverter {
    /**
     * Turns an arbitrary value into a DataElement; each implementation decides the mapping.
     */
    DataElement convert(Object value);
}
