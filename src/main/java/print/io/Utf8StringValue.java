/*
 * Wraps an ASN.1 UTF8String. The bytes are decoded to a String on construction, written back out
 * in DER form, and compared and hashed by the decoded text.
 */
package print.io;

import java.io.IOException;

/**
 * The ASN.1 representation of a UTF-8 Encoded string.
 */
public class Utf8StringValue extends AbstractEncodable {

    public String value;

    public Utf8StringValue(byte[] data) {
        try {
            value = Utf8Codec.decode(data);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Malformed input shows up from the decoder as an index error; callers see it as an
            // IllegalArgumentException instead.
            throw new IllegalArgumentException("UTF8 encoding invalid"); //$NON-NLS-1$
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeTo(DerOutputStream out) throws IOException {
        // 12 is the UTF8String tag
        out.writeSimpleBytes(12, Utf8Codec.encode(value));
    }

    @Override
    public boolean asn1Equals(DerObject other) {
        if (!(other instanceof Utf8StringValue))
            return false;
        Utf8StringValue that = (Utf8StringValue) other;
        // Equality is by text only, so values built from different byte arrays that decode to the
        // same text are equal; hashCode matches this.
        return getValue().equals(that.getValue());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
