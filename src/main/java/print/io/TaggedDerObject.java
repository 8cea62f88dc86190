/*
 * Writes a value as a context-specific DER element numbered by index. When hidden, the element has
 * empty content. When visible, the full encoding is wrapped under a constructed tag. Otherwise the
 * value's own tag byte is replaced.
 */
package print.io;

import java.io.IOException;

public class TaggedDerObject extends AbstractIndexedValue {

    public TaggedDerObject(int index, DerConvertible value) {
        super(index, value);
    }

    public TaggedDerObject(boolean hideRawTag, int index, DerConvertible value) {
        super(hideRawTag, index, value);
    }

    @Override
    public void encode(DerWriter out) throws IOException {
        if (hidden) {
            out.writeTaggedBytes(160, index, EMPTY);
        } else {
            byte[] der = value.getRequest().getEncoded("DER");
            // The last branch assumes a one-byte tag. For example, SEQUENCE 0x30 has bit 0x20 set
            // and becomes 160, while OCTET STRING 0x04 becomes 128.
            if (visible) {
                out.writeTaggedBytes(160, index, der);
            } else {
                // replace the original tag, keeping its constructed bit
                out.writeTag(((der[0] & 0x20) == 0
                        ? 128
                        : 160), index);
                // skip the original 1 byte tag
                out.write(der, 1, der.length - 1);
            }
        }
    }

    public static final byte[] EMPTY = new byte[0];
}
