package print.io;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;

/**
 * An HTTP request body.
 */
public abstract class RequestBody {
    /** Returns the Content-Type header for this body. */
    public abstract MediaType contentType();

    /**
     * Returns the number of bytes that will be written to {@code sink} in a call
     * to {@link #writeTo}, or -1 if that count is unknown.
     */
    public long contentLength() {
        return -1;
    }

    /** Writes the content of this request to {@code sink}. */
    public abstract void writeTo(BufferedSink sink) throws IOException;

    /**
     * Returns a new request body that transmits {@code content}. If {@code contentType} is non-null
     * and lacks a charset, this will use UTF-8.
     */
    public static RequestBody create(MediaType contentType, String content) {
        // A null content type means no media type, with DEFAULT_CHARSET used for the bytes.
        Charset charset = Util.UTF_8;
        if (contentType != null) {
            charset = contentType.charset();
            if (charset == null) {
                charset = Util.UTF_8;
                // The header then names utf-8 to match the charset used for encoding.
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        byte[] bytes = content.getBytes(charset);
        return create(contentType, bytes);
    }

    /** Returns a new request body that transmits {@code content}. */
    public static RequestBody create(MediaType contentType, byte[] content) {
        // content.length is read here, so a null array throws before the explicit check below.
        return create(contentType, content, 0, content.length);
    }

    /** Returns a new request body that transmits {@code content}. */
    public static RequestBody create(final MediaType contentType, final byte[] content,
            final int offset, final int byteCount) {
        if (content == null) throw new NullPointerException("content == null");
        // Offset and byteCount must lie within the array.
        Util.checkOffsetAndCount(content.length, offset, byteCount);
        // The array is held by reference, not copied. Changes made before writeTo are what gets
        // sent.
        return new RequestBody() {
            @Override public MediaType contentType() {
                return contentType;
            }

            @Override public long contentLength() {
                // Exact length, so callers can send Content-Length rather than treating it as
                // unknown.
                return byteCount;
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                sink.write(content, offset, byteCount);
            }
        };
    }
}
