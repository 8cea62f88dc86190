package print.io;

import com.google.gson.JsonElement;

public interface ElementConverter {
    /**
     * Turns an arbitrary value into a JsonElement; each implementation decides the mapping.
     */
    JsonElement convert(Object value);
}
