package print.io;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

/**
 * This type adapter supports three subclasses of date: Date, Timestamp, and
 * java.sql.Date.
 */

public final class DateTypeAdapter
        implements JsonSerializer<Date>, JsonDeserializer<Date> {

    public final DateFormat localFormat;
    public final DateFormat usFormat;
    public final DateFormat isoFormat;

    /** Uses the medium date and time style. */
    public DateTypeAdapter() {
        // Writes with US-locale medium style and reads with default-locale medium style first.
        this(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM, Locale.US), DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.MEDIUM));
    }

    /**
     * @param dateStyle
     * @param timeStyle
     */
    public DateTypeAdapter(int dateStyle, int timeStyle) {
        this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US),
                DateFormat.getDateTimeInstance(dateStyle, timeStyle));
    }

    /**
     * @param format
     */
    public DateTypeAdapter(String format) {
        this(new SimpleDateFormat(format, Locale.US), new SimpleDateFormat(
                format));
    }

    /**
     * @param usFormat format used for writing and as the second choice for reading
     * @param localFormat format tried first for reading
     */
    public DateTypeAdapter(DateFormat usFormat, DateFormat localFormat) {
        this.usFormat = usFormat;
        this.localFormat = localFormat;
        // Last-resort reading format with a literal Z, read as UTC, for text like
        // "2014-03-05T10:00:00Z".
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US); //$NON-NLS-1$
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
    }

    public Date deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) {
        // Objects and arrays are rejected; only a primitive holds date text.
        if (!(json instanceof JsonPrimitive))
            throw new JsonParseException("The date should be a string value"); //$NON-NLS-1$

        Date date = parseDate(json);
        // Compares exact classes, so subclasses of the three supported types are rejected.
        if (typeOfT == Date.class) {
            return date;
        } else if (typeOfT == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (typeOfT == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            throw new IllegalArgumentException(getClass()
                    + " cannot deserialize to " + typeOfT); //$NON-NLS-1$
        }
    }

    private Date parseDate(JsonElement json) {
        // Try different formats starting with what is set locally
        synchronized (localFormat) {
            try {
                return localFormat.parse(json.getAsString());
            }
            catch (ParseException e) {
                // Fall back on the US format
                try {
                    return usFormat.parse(json.getAsString());
                }
                catch (ParseException ignored) {
                    // Fall back on the ISO format
                    try {
                        return isoFormat.parse(json.getAsString());
                    } catch (ParseException finalParse) {
                        // Thrown only when all three formats fail; it carries the text and the
                        // last parse error.
                        throw new JsonSyntaxException(json.getAsString(), finalParse);
                    }
                }
            }
        }
    }

    public JsonElement serialize(Date src, Type typeOfSrc,
            JsonSerializationContext context) {
        // Use the US format for writing the value
        synchronized (localFormat) {
            // Output always uses usFormat, so a written date reads back through the fallback when
            // the local format differs.
            String dateFormatAsString = usFormat.format(src);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

    @Override
    public String toString() {
        return DateTypeAdapter.class.getSimpleName() + "("
                + localFormat.getClass().getSimpleName() + ")"; //$NON-NLS-1$
    }

}
