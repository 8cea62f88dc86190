/*
 * Converts a DER OBJECT IDENTIFIER between its content octets and the dotted text kept in value,
 * e.g. 0x55 0x04 and "2.5.4". The constructor decodes base-128 sub-identifiers into text, and
 * encode splits the text with the tokenizer and writes each arc back through the two writers.
 * Equality and hashing use only the dotted text.
 */
package print.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * DER ObjectIdentifier object.
 */
public class ObjectIdentifier
    extends AbstractEncodable {

  public String value;

  public ObjectIdentifier(byte[] bytes) {
    StringBuffer objId = new StringBuffer();
    long value = 0;
    BigInteger bigValue = null;
    boolean first = true;

    for (int i = 0; i != bytes.length; i++) {
      int b = bytes[i] & 0xff;

      // Below 2^55 the running long can take seven more bits without overflow; past that the
      // sub-identifier continues in BigInteger.
      if (value < 0x80000000000000L) {
        value = value * 128 + (b & 0x7f);
        if ((b & 0x80) == 0) {
          // The first sub-identifier carries two arcs as first*40+second: 85 gives "2.5", and any
          // value of 80 or more goes to arc 2 with value-80 as the second arc.
          if (first) {
            switch ((int) value / 40) {
              case 0:
                objId.append('0');
                break;
              case 1:
                objId.append('1');
                value -= 40;
                break;
              default:
                objId.append('2');
                value -= 80;
            }
            first = false;
          }

          objId.append('.');
          objId.append(value);
          value = 0;
        }
      } else {
        if (bigValue == null) {
          bigValue = BigInteger.valueOf(value);
        }
        bigValue = bigValue.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
        if ((b & 0x80) == 0) {
          objId.append('.');
          objId.append(bigValue);
          bigValue = null;
          value = 0;
        }
      }
    }
    this.value = objId.toString();
  }

  private void writeSubIdentifier(OutputStream out, long subOid)
      throws IOException {
    // Fills a nine-byte buffer from the back, enough for 63 bits, big-endian base-128; all bytes
    // but the last carry the 0x80 flag, e.g. 840 gives 0x86 0x48.
    byte[] tmp = new byte[9];
    int i = 8;

    tmp[i] = (byte) ((int) subOid & 0x7f);

    while (subOid >= 128) {
      subOid >>= 7;
      tmp[--i] = (byte) ((int) subOid & 0x7f | 0x80);
    }

    out.write(tmp, i, 9 - i);
  }

  private void writeBigSubIdentifier(OutputStream out, BigInteger subOid)
      throws IOException {
    // The bit length rounded up to whole seven-bit groups; zero has bit length 0 and is written as
    // one 0x00 byte.
    int byteCount = (subOid.bitLength() + 6) / 7;
    if (byteCount == 0) {
      out.write(0);
    } else {
      byte[] tmp = new byte[byteCount];
      int i = byteCount - 1;

      for (; i >= 0; i--) {
        tmp[i] = (byte) (subOid.intValue() | 0x80);
        subOid = subOid.shiftRight(7);
      }

      // The loop set the continuation flag on every byte, so the final one is cleared here.
      tmp[byteCount - 1] &= 0x7f;

      out.write(tmp);
    }
  }

  @Override
  public void encode(DerOutputStream derOut) throws IOException {
    ObjectIdentifierTokenizer tok = new ObjectIdentifierTokenizer(value);
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    FilterOutputStream dOut = new DerOutputStream(bOut);

    int first = Integer.parseInt(tok.nextToken()) * 40;

    // the first two arcs are packed into one sub-identifier
    writeSubIdentifier(bOut, Integer.parseInt(tok.nextToken()) + first);

    while (tok.hasMoreTokens()) {
      String token = tok.nextToken();
      // Up to 17 digits always fits a long; longer tokens go through BigInteger.
      if (token.length() < 18) {
        writeSubIdentifier(bOut, Long.parseLong(token));
      } else {
        writeBigSubIdentifier(bOut, new BigInteger(token));
      }
    }

    dOut.close();

    byte[] bytes = bOut.toByteArray();

    // Tag 6 is the universal OBJECT IDENTIFIER tag.
    derOut.writeSimpleBytes(6, bytes);
  }

  @Override
  public boolean matches(DerObject obj) {
    if (!(obj instanceof ObjectIdentifier)) {
      return false;
    }
    ObjectIdentifier other = (ObjectIdentifier) obj;
    return this.value.equals(other.value);
  }

  public String getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return getValue();
  }
}
