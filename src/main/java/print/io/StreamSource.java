package print.io;

import java.io.InputStream;

/**
 * Adds raw stream access on top of DerConvertible and DerReadable.
 */
public interface StreamSource extends DerConvertible, DerReadable {

    /**
     * Returns a stream with the contents.
     */
    InputStream openStream();
}
