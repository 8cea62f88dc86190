package print.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

public final class JsonParser {

    /**
     * Parses the specified JSON string into a parse tree
     *
     * @param json JSON data to parse
     * @return a parse tree of {@link JsonElement}s corresponding to the specified JSON
     * @throws JsonParseException if the specified text is not valid JSON
     */
    public JsonElement parse(String json) {
        // Wraps the string so text and stream input pass through the same checks.
        return parse(new StringReader(json));
    }

    /**
     * Returns the next value from the JSON stream as a parse tree.
     *
     * @throws JsonParseException if the specified text is not valid JSON
     * @throws JsonIOException if there is an IOException
     */
    public JsonElement parse(Reader json) {
        try {
            JsonReader jsonReader = new JsonReader(json);
            JsonElement element = parse(jsonReader);
            // A JSON null result skips this check, so trailing content after it is accepted. Any
            // other value must end the document.
            if (!element.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException("Did not consume the entire document.");
            }
            return element;
        } catch (MalformedJsonException e) {
            throw new JsonParseException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            // Malformed numbers surface as parse errors, not IO errors.
            throw new JsonParseException(e);
        }
    }

    /**
     * Returns the next value from the JSON stream as a parse tree, reading leniently.
     *
     * @throws JsonParseException if the specified JSON is deeply nested causing overflow
     *                            or runs out of memory
     */
    public JsonElement parse(JsonReader json) {
        // Saves the caller's leniency and restores it in finally, so this call never leaves the
        // reader's mode changed.
        boolean lenient = json.isLenient();
        json.setLenient(true);
        try {
            return Streams.parse(json);
        } catch (StackOverflowError e) {
            throw new JsonParseException("Failed parsing JSON source: " + json + " to Json", e);
        } catch (OutOfMemoryError e) {
            throw new JsonParseException("Failed parsing JSON source: " + json + " to Json", e);
        } finally {
            json.setLenient(lenient);
        }
    }
}
