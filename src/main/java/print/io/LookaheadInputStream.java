/*
 * An input stream that keeps two bytes buffered ahead of its caller so it can spot a pair of zero
 * bytes as an end marker. Each single-byte read hands out the older pending byte and pulls one new
 * byte from the source. While lookahead is enabled, a pending 00 00 pair makes reads return -1 and
 * marks the parent as ended. A source that runs out before the marker raises EOFException.
 */
package print.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class LookaheadInputStream extends WrappedInputStream {
    public boolean atEof = false;
    public boolean lookaheadEnabled = true;
    public int firstByte;
    public int secondByte;

    public LookaheadInputStream(InputStream inputStream, int bufferSize) throws IOException {
        super(inputStream, bufferSize);

        firstByte = inputStream.read();
        secondByte = inputStream.read();

        // Only the second read is checked: if it is -1, the source held fewer than two bytes.
        if (secondByte < 0) {
            throw new EOFException();
        }

        checkEof();
    }

    private boolean checkEof() {
        // Once atEof is set it stays set, even if lookahead is later turned off.
        if (!atEof && lookaheadEnabled && firstByte == 0 && secondByte == 0) {
            atEof = true;
            setEndReached(true);
        }

        return atEof;
    }

    public void setLookaheadEnabled(boolean enabled) {
        lookaheadEnabled = enabled;
        checkEof();
    }

    @Override
    public int read() throws IOException {
        if (checkEof()) {
            return -1;
        }

        int nextByte = this.source.read();
        if (nextByte < 0) {
            throw new EOFException();
        }

        int toReturn = firstByte;

        firstByte = secondByte;
        secondByte = nextByte;

        return toReturn;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // The bulk path runs only with lookahead off and room for at least one source byte. The
        // two pending bytes fill the first slots, the source fills the rest, and then two fresh
        // bytes are preloaded.
        if (!lookaheadEnabled && count >= 3) {
            if (atEof) {
                return -1;
            }

            int nread = this.source.read(buffer, offset + 2, count - 2);
            if (nread < 0) {
                throw new EOFException();
            }

            buffer[offset] = (byte) firstByte;
            buffer[offset + 1] = (byte) secondByte;

            firstByte = this.source.read();
            secondByte = this.source.read();

            if (secondByte < 0) {
                throw new EOFException();
            }

            return nread + 2;
        }

        return super.read(buffer, offset, count);
    }
}
