/*
 * Each instance builds its tag once from its classes' simple names joined by '/', while the static
 * methods use one class's simple name. Every path ends in write, which sends the text to Logcat
 * and appends "tag: text" to the shared buffer. The buffer is capped by dropping its oldest
 * characters and guarded by its own monitor, so write, appendLog and reset on different threads do
 * not interleave.
 */
package print.io;

import android.util.Log;

/**
 * Class-tagged logger. Every line also goes to one in-memory buffer that the crash reporter
 * attaches to its reports.
 */
public class Logger {

    private static final int MAX_BUFFER = 64 * 1024;
    private static final StringBuilder buffer = new StringBuilder();

    public final String tag;

    public Logger(Class<?>... classes) {
        StringBuilder sb = new StringBuilder();
        for (Class<?> c : classes) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(c.getSimpleName());
        }
        tag = sb.toString();
    }

    public void info(String message) {
        info(message, null);
    }

    public void info(String message, Throwable t) {
        write(Log.INFO, tag, message, t);
    }

    public void log(String message) {
        info(message, null);
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, Throwable t) {
        write(Log.WARN, tag, message, t);
    }

    public void error(String message) {
        error(message, null);
    }

    public void error(String message, Throwable t) {
        write(Log.ERROR, tag, message, t);
    }

    public void debug(String message) {
        debug(message, null);
    }

    public void debug(String message, Throwable t) {
        write(Log.DEBUG, tag, message, t);
    }

    public static void log(Class<?> c, String message) {
        log(c, message, null);
    }

    public static void log(Class<?> c, String message, Throwable t) {
        write(Log.INFO, c.getSimpleName(), message, t);
    }

    public static void warn(Class<?> c, String message) {
        write(Log.WARN, c.getSimpleName(), message, null);
    }

    public static void error(Class<?> c, String message) {
        write(Log.ERROR, c.getSimpleName(), message, null);
    }

    public static void logMessage(Class<?> c, String message) {
        write(Log.INFO, c.getSimpleName(), message, null);
    }

    public static void logException(Class<?> c, String message, Throwable t) {
        write(Log.ERROR, c.getSimpleName(), message, t);
    }

    /** Appends the buffered log lines to text. */
    public static void appendLog(StringBuilder text) {
        synchronized (buffer) {
            text.append(buffer);
        }
    }

    /** Clears the buffered log lines. */
    public static void reset() {
        synchronized (buffer) {
            buffer.setLength(0);
        }
    }

    private static void write(int level, String tag, String message, Throwable t) {
        // A throwable's stack trace follows the message on its own lines.
        String text = t == null ? message : message + "\n" + Log.getStackTraceString(t);
        // String.valueOf passes a null message on as the text "null".
        Log.println(level, tag, String.valueOf(text));
        synchronized (buffer) {
            buffer.append(tag).append(": ").append(text).append('\n');
            if (buffer.length() > MAX_BUFFER) {
                // Trimming from the front keeps the newest MAX_BUFFER characters: a buffer of
                // 65,600 chars loses its first 64 and ends at 65,536.
                buffer.delete(0, buffer.length() - MAX_BUFFER);
            }
        }
    }
}
