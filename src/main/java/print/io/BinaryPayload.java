/*
 * A byte-array holder subtype that adds nothing beyond its parent's constructor.
 */
package print.io;

public class BinaryPayload extends ByteArrayHolder {

    public BinaryPayload(byte[] rawValue) {
        super(rawValue);
    }

}
