/*
 * Builds a DER object by reading every byte from a supplier and handing them to a parser.
 * readDerObject reports bad input as a DerStreamException. getRequest runs the same read without
 * checked exceptions and rewraps failures as DerRuntimeException.
 */
package print.io;

import java.io.IOException;

/**
 * Wraps a {@link ByteSupplier} and builds a DER object from its contents.
 */
public class DerObjectReader implements DerConvertible, DerReadable {

  public ByteSupplier source;

  public DerObjectReader(ByteSupplier source) {
    this.source = source;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DerObject getRequest() {
    try {
      return readDerObject();
    } catch (IOException e) {
      throw new DerRuntimeException("unable to get DER object", e);
    } catch (IllegalArgumentException e) {
      throw new DerRuntimeException("unable to get DER object", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DerObject readDerObject() throws IOException {
    try {
      // The parser receives the supplier's full contents in one call, and the parser instance
      // itself is returned as the DER object.
      DerParser parser = new DerParser(source.readContents());
      return parser;
    } catch (IllegalArgumentException e) {
      throw new DerStreamException(e.getMessage(), e);
    }
  }
}
