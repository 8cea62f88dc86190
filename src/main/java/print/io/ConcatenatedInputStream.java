package print.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the streams from sources one after another as if they were one stream. A null from
 * readObject ends the sequence.
 */
public class ConcatenatedInputStream extends InputStream {

    public final ByteSupplier sources;
    public InputStream current;
    /**
     * This stays true until the first source is opened. After that, a null current means every
     * stream is used up.
     */
    public boolean pending;

    public ConcatenatedInputStream(ByteSupplier sources) {
        this.pending = true;
        this.sources = sources;
    }

    @Override
    public int read() throws IOException {

        int result = -1;

        if (current == null) {

            if (!pending) {
                // no more streams pending
                return result;
            }

            StreamSource nextSource = (StreamSource) sources.readObject();

            if (nextSource == null) {
                // the streams were empty
                return result;
            } else {
                // open the next stream
                pending = false;
                current = nextSource.openStream();
            }

        }

        // read the input stream contents
        while (true) {

            result = current.read();

            // When a stream ends, reading moves on to the next one, so empty streams in between
            // are skipped.
            if (result >= 0) {
                return result;
            }

            // end of current stream
            current.close();

            // get the next stream
            StreamSource nextSource = (StreamSource) sources.readObject();

            if (nextSource == null) {
                // the streams were empty
                current = null;
                return -1;
            } else {
                // open the next stream
                current = nextSource.openStream();
            }
        }
    }

    @Override
    public int read(byte[] buffer, int o, int l) throws IOException {
        int eof = -1;
        int count;

        if (current == null) {

            if (!pending) {
                // no more streams pending
                return eof;
            }

            StreamSource nextSource = (StreamSource) sources.readObject();

            if (nextSource == null) {
                // the streams were empty
                return eof;
            }

            // open the next stream
            pending = false;
            current = nextSource.openStream();
        }

        int i = 0;

        // read the input stream contents
        while (true) {

            // Keeps reading across stream boundaries until l bytes are filled or the sources run
            // out, so one call may span several streams.
            count = current.read(buffer, o + i, l - i);

            if (count >= 0) {

                i += count;
                if (i == l) {
                    // stop reading
                    return i;
                }

                // continue reading

            } else {

                // end of current stream
                current.close();

                // get the next stream
                StreamSource nextSource = (StreamSource) sources.readObject();

                if (nextSource == null) {
                    // the streams were empty
                    current = null;
                    // Returns -1 only when nothing at all was read; otherwise it returns the count
                    // of partial data.
                    if (i < 1) {
                        // no data read
                        i = eof;
                    }
                    return i;
                } else {
                    // open the next stream
                    current = nextSource.openStream();
                }

            }
        }
    }

    @Override
    public void close() throws IOException {
        pending = false;
        if (current != null) {
            InputStream stream = current;
            current = null;
            stream.close();
        }
    }

}
