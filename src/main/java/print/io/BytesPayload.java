/*
 * Passes a byte array straight to the ByteArrayContent constructor as payload content.
 */
package print.io;

public class BytesPayload extends ByteArrayContent {

    public BytesPayload(byte[] content) {
        super(content);
    }
}
