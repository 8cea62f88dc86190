/*
 * encode turns each full 3-byte group into four alphabet characters, then pads a 1- or 2-byte tail
 * with '='. decode reverses this through decodeTable, which the constructor builds from alphabet.
 * decode strips trailing whitespace and decodes everything before the last four characters in a
 * loop that skips whitespace between characters. It then hands those last four to decodeBlock,
 * which uses the padding to decide how many bytes they yield. Both methods write straight to the
 * given stream and return a count.
 */
package print.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Standard Base64 with '+', '/' and '=' padding: decode turns text into bytes, and
 * encode turns bytes into text.
 */
public class Base64Encoder implements OutputEncoder {
    public final byte[] alphabet = {(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D',
            (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
            (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
            (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V',
            (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h',
            (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't',
            (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
            (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5',
            (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };
    public byte padding = (byte) '=';
    /**
     * Reverse lookup from an ASCII character code to its 6-bit value, sized for codes 0 to 127.
     */
    public final byte[] decodeTable = new byte[128];

    public Base64Encoder() {
        initDecodeTable();
    }

    private int decodeBlock(OutputStream out, char c1, char c2, char c3, char c4) throws IOException {
        int len;
        // Padding in the third position means the final group holds one byte, and padding only in
        // the fourth means two. Example: "TQ==" gives 19<<2 | 16>>4 = 77, the single byte 'M'.
        if (c3 == padding) { // one byte output
            // OutputStream.write keeps only the low eight bits, so the high bits left over from
            // the left shifts are dropped.
            out.write(decodeTable[c1] << 2 | decodeTable[c2] >> 4);
            len = 1;
        } else if (c4 == padding) { // two bytes output
            out.write(decodeTable[c1] << 2 | decodeTable[c2] >> 4);
            out.write(decodeTable[c2] << 4 | decodeTable[c3] >> 2);
            len = 2;
        } else { // three bytes output
            out.write(decodeTable[c1] << 2 | decodeTable[c2] >> 4);
            out.write(decodeTable[c2] << 4 | decodeTable[c3] >> 2);
            out.write(decodeTable[c3] << 6 | decodeTable[c4]);
            len = 3;
        }
        return len;
    }

    private int skipWhitespace(String text, int from, int to) {
        int i = from;
        while (i < to && isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private boolean isWhitespace(char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }

    // Decodes Base64 text into out and returns the number of bytes written
    @Override
    public int decode(String text, OutputStream out) throws IOException {
        int length = text.length();
        while (length > 0 && isWhitespace(text.charAt(length - 1))) {
            length--;
        }
        // to marks the start of the final four-character group, which must be the last four
        // characters with no whitespace among them, because decodeBlock reads them by position.
        int to = length - 4;
        int resultLength = 0;

        int from = skipWhitespace(text, 0, to);
        // Each pass reads four characters, skipping whitespace between them but never past to, and
        // emits exactly three bytes.
        while (from < to) {
            byte b1 = decodeTable[text.charAt(from)];
            from = skipWhitespace(text, from + 1, to);
            byte b2 = decodeTable[text.charAt(from)];
            from = skipWhitespace(text, from + 1, to);
            byte b3 = decodeTable[text.charAt(from)];
            from = skipWhitespace(text, from + 1, to);
            byte b4 = decodeTable[text.charAt(from)];
            out.write(b1 << 2 | b2 >> 4);
            out.write(b2 << 4 | b3 >> 2);
            out.write(b3 << 6 | b4);
            resultLength += 3;
            from = skipWhitespace(text, from + 1, to);
        }

        char c1 = text.charAt(to);
        char c2 = text.charAt(length - 3);
        char c3 = text.charAt(length - 2);
        char c4 = text.charAt(length - 1);
        resultLength += decodeBlock(out, c1, c2, c3, c4);
        return resultLength;
    }

    // Encodes length bytes from offset as Base64 text and returns the number of characters written
    @Override
    public int encode(byte[] input, int offset, int length, OutputStream dest) throws IOException {
        // Example: length 5 gives modulus 2 and dataLength 3, so one full group is followed by a
        // two-byte tail.
        int modulus = length % 3;
        int dataLength = (length - modulus);
        for (int i = offset; i < offset + dataLength; i += 3) {
            int b1 = input[i] & 0xff;
            int b2 = input[i + 1] & 0xff;
            int b3 = input[i + 2] & 0xff;

            dest.write(alphabet[(b1 >>> 2) & 0x3f]);
            dest.write(alphabet[((b1 << 4) | (b2 >>> 4)) & 0x3f]);
            dest.write(alphabet[((b2 << 2) | (b3 >>> 6)) & 0x3f]);
            dest.write(alphabet[b3 & 0x3f]);
        }
        switch (modulus) {
            case 1: {
                // A single leftover byte fills two characters, with its low two bits at the top of
                // the second, and two '=' complete the group.
                int d1 = input[offset + dataLength] & 0xff;
                int b1 = (d1 >>> 2) & 0x3f;
                int b2 = (d1 << 4) & 0x3f;

                dest.write(alphabet[b1]);
                dest.write(alphabet[b2]);
                dest.write(padding);
                dest.write(padding);
            }
            break;
            case 2: {
                // Two leftover bytes fill three characters, with the last one's low two bits zero,
                // and one '=' completes the group.
                int d1 = input[offset + dataLength] & 0xff;
                int d2 = input[offset + dataLength + 1] & 0xff;
                int b1 = (d1 >>> 2) & 0x3f;
                int b2 = ((d1 << 4) | (d2 >>> 4)) & 0x3f;
                int b3 = (d2 << 2) & 0x3f;

                dest.write(alphabet[b1]);
                dest.write(alphabet[b2]);
                dest.write(alphabet[b3]);
                dest.write(padding);
            }
            break;
        }

        // Every group, padded or not, yields four characters: for length 5 this gives 4 + 4 = 8.
        return (dataLength / 3) * 4 + ((modulus == 0) ? 0 : 4);
    }

    public void initDecodeTable() {
        for (int i = 0; i < alphabet.length; i++) {
            // Stores each alphabet position under its character code, for example decodeTable['+']
            // = 62.
            decodeTable[alphabet[i]] = (byte) i;
        }
    }
}
