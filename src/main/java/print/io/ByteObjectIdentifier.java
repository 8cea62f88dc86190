/*
 * Wraps a byte array as an ObjectIdentifier by handing it straight to the superclass.
 */
package print.io;

public class ByteObjectIdentifier extends ObjectIdentifier {

    public ByteObjectIdentifier(byte[] array) {
        super(array);
    }
}
