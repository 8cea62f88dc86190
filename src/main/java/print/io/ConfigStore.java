/*
 * Persists a PIOConfig as JSON in one of two app files: PIOState.bin holds the current state and
 * PIOInitialState.bin holds an initial snapshot. load and save both lock on the ConfigStore class,
 * so calls to them do not interleave. Both use the Gson from createGson, whose InterfaceAdapter
 * wraps PhotoSource and AnalyticsTracker values with their concrete class name so they can be
 * rebuilt on load. Failures are not thrown: load returns null and save returns false.
 */
package print.io;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import print.io.analytics.AnalyticsTracker;
import print.io.photosource.PhotoSource;

public class ConfigStore {

    public static PIOConfig load(Context context) {
        return load(context, false);
    }

    /**
     * Returns null when context is null, when the file read yields null, or when reading or
     * parsing throws.
     */
    public static PIOConfig load(Context context, boolean initialState) {
        PIOConfig config = null;

        if (context != null) {
            synchronized (ConfigStore.class) {
                String filename = initialState ? "PIOInitialState.bin" : "PIOState.bin";

                try {
                    String json = FileUtils.readFile(context, filename);

                    if (json != null) {
                        config = ConfigStore.createGson().fromJson(json, PIOConfig.class);
                    }
                } catch (Exception e) {
                    // Any exception ends in null rather than a partly built config. This includes
                    // a JsonParseException from InterfaceAdapter for a class name that cannot be
                    // loaded.
                    config = null;
                }
            }
        }

        return config;
    }

    /**
     * A new Gson is built on each call, and both interface types are registered with the same
     * adapter class.
     */
    public static Gson createGson() {
        return (new GsonBuilder()).registerTypeAdapter(PhotoSource.class, new InterfaceAdapter()).registerTypeAdapter(AnalyticsTracker.class, new InterfaceAdapter()).create();
    }

    public static boolean save(Context context, PIOConfig config) {
        return save(context, config, false);
    }

    /**
     * With initialState true the same JSON goes to both files, but the return value reflects only
     * the PIOState.bin write.
     */
    public static boolean save(Context context, PIOConfig config, boolean initialState) {
        boolean result = false;

        if (context != null) {
            synchronized (ConfigStore.class) {
                try {
                    String json = toJson(config);

                    if (initialState) {
                        // The result of the snapshot write is ignored, so save can still return
                        // true when this write fails.
                        FileUtils.writeFile(context, "PIOInitialState.bin", json);
                    }

                    result = FileUtils.writeFile(context, "PIOState.bin", json);
                } catch (Exception e) {
                    result = false;
                }
            }
        }

        return result;
    }

    public static String toJson(PIOConfig src) {
        return ConfigStore.createGson().toJson(src);
    }

    /**
     * Interface values are written as an object of the form {"type": class name, "data": fields},
     * and deserialize reads that shape back. A renamed or removed class therefore makes later
     * loads fail.
     */
    public static class InterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

        public InterfaceAdapter() {
        }

        public static Type resolveType(JsonElement element) {
            try {
                // The stored name must be a fully qualified class name loadable in this process; a
                // missing class is turned into a JsonParseException.
                return Class.forName(element.getAsString());
            } catch (ClassNotFoundException e) {
                throw new JsonParseException(e);
            }
        }

        public static JsonElement getMember(JsonObject jsonObject, String memberName) {
            JsonElement element = jsonObject.get(memberName);
            if (element == null) {
                throw new JsonParseException("no \'" + memberName + "\' member found in what was expected to be an interface wrapper");
            } else {
                return element;
            }
        }

        @Override
        public JsonElement serialize(T src, Type sourceType, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", src.getClass().getName());
            // Gson serializes by the runtime class here rather than by the registered interface
            // type, so this adapter is not called again for the same value.
            jsonObject.add("data", context.serialize(src));
            return jsonObject;
        }

        @Override
        public T deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
            // The cast throws ClassCastException if the element is not a JSON object, for example
            // a bare string.
            JsonObject jsonObject = (JsonObject) element;
            JsonElement typeElement = getMember(jsonObject, "type");
            JsonElement dataElement = getMember(jsonObject, "data");
            Type actualType = resolveType(typeElement);
            return context.deserialize(dataElement, actualType);
        }
    }
}
