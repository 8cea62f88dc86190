package print.io;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

/**
 * typeOfSrc comes separately from src, so generic type detail not carried by the object is still
 * available.
 */
public interface JsonSerializer<T> {

    /**
     * Converts the given object to a JsonElement.
     *
     * @param src the object that needs to be converted to Json.
     * @param typeOfSrc the actual type of the source object.
     * @param context the serialization context.
     * @return a JsonElement corresponding to the specified object.
     */
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
