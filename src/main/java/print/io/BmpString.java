/*
 * Holds a DER BMPString as a Java String, turning its content octets into UTF-16 code units and
 * back, two big-endian bytes per character.
 */
package print.io;

import java.io.IOException;

/**
 * DER BMPString object.
 */
public class BmpString
    extends AbstractEncodable {
  public String value;

  /**
   * Each byte pair becomes one char, e.g. 0x00 0x41 gives 'A'; an odd trailing byte is dropped
   * because the length is halved.
   */
  public BmpString(byte[] value) {
    char[] chars = new char[value.length / 2];

    for (int i = 0; i != chars.length; i++) {
      chars[i] = (char) ((value[2 * i] << 8) | (value[2 * i + 1] & 0xff));
    }

    this.value = new String(chars);
  }

  @Override
  public void encode(DerOutputStream derOut) throws IOException {
    char[] c = value.toCharArray();
    byte[] b = new byte[c.length * 2];

    for (int i = 0; i != c.length; i++) {
      b[2 * i] = (byte) (c[i] >> 8);
      b[2 * i + 1] = (byte) c[i];
    }

    // Tag 30 is the universal BMPString tag; the high byte of each char goes first, mirroring the
    // constructor.
    derOut.writeSimpleBytes(30, b);
  }

  /**
   * Equal only to another BmpString with the same text, which keeps it in step with hashCode.
   */
  @Override
  public boolean matches(DerObject obj) {
    if (!(obj instanceof BmpString)) {
      return false;
    }

    BmpString s = (BmpString) obj;

    return getValue().equals(s.getValue());
  }

  public String getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return this.getValue().hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
}
