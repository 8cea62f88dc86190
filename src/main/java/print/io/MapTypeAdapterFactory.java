/*
 * Gson factory that serializes and deserializes any Map type. create resolves the key and value
 * types, looks up adapters for both and a constructor for the concrete map, and returns a
 * MapAdapter. Reading accepts either a JSON object whose names are parsed as keys or an array of
 * [key, value] pairs. Writing produces an object, except that with complex key serialization on, a
 * key that serializes to an array or object switches to the array-of-pairs form.
 */
package print.io;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Streams;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class MapTypeAdapterFactory implements TypeAdapterFactory {

    public final ConstructorConstructor constructorConstructor;
    public final boolean complexMapKeySerialization;

    public MapTypeAdapterFactory(ConstructorConstructor constructorConstructor, boolean complexMapKeySerialization) {
        this.constructorConstructor = constructorConstructor;
        this.complexMapKeySerialization = complexMapKeySerialization;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Type t = type.getType();

        Class<? super T> rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so it tries other
        // factories.
        if (!Map.class.isAssignableFrom(rawType)) {
            return null;
        }

        // Index 0 holds the key type and index 1 the value type.
        Type[] keyAndValueTypes = $Gson$Types.getMapKeyAndValueTypes(t, $Gson$Types.getRawType(t));
        TypeAdapter<?> keyAdapter = adapterFor(gson, keyAndValueTypes[0]);
        TypeAdapter<?> valueAdapter = gson.getAdapter(TypeToken.get(keyAndValueTypes[1]));
        ObjectConstructor<T> constructor = constructorConstructor.get(type);

        TypeAdapter<T> result = new MapAdapter(gson, keyAndValueTypes[0], keyAdapter, keyAndValueTypes[1], valueAdapter, constructor);
        return result;
    }

    private TypeAdapter<?> adapterFor(Gson gson, Type type) {
        // Boolean keys use TypeAdapters.BOOLEAN, which also accepts a string token, so an object
        // name such as "true" can be read back as a boolean key.
        return (type == boolean.class || type == Boolean.class) ? TypeAdapters.BOOLEAN : gson.getAdapter(TypeToken.get(type));
    }

    /**
     * Static accessor that MapAdapter.writeMap calls through MapTypeAdapterFactory.this.
     */
    public static boolean isComplexMapKeySerialization(final MapTypeAdapterFactory mapTypeAdapterFactory) {
        return mapTypeAdapterFactory.complexMapKeySerialization;
    }

    public final class MapAdapter<K, V> extends TypeAdapter {
        public final TypeAdapter<K> keyAdapter;

        public final TypeAdapter<V> valueAdapter;

        public final ObjectConstructor<? extends Map<K, V>> constructor;

        public MapAdapter(Gson context, Type keyType, TypeAdapter<K> keyAdapter, Type valueType, 
                TypeAdapter<V> valueAdapter, ObjectConstructor<? extends Map<K, V>> constructor) {
            // Both adapters are wrapped with their declared types, so every key and value read or
            // write goes through RuntimeTypeAdapter.
            this.keyAdapter = new RuntimeTypeAdapter<>(context, keyAdapter, keyType);
            this.valueAdapter = new RuntimeTypeAdapter<>(context, valueAdapter, valueType);
            this.constructor = constructor;
        }
        
        /**
         * Turns a primitive or null key tree into a property name: the number 2.5 becomes "2.5",
         * true becomes "true" and JsonNull becomes "null". writeMap calls it only after checking
         * that no key is an array or object.
         */
        private String keyToString(JsonElement keyElement) {
            if (keyElement.isJsonPrimitive()) {
                JsonPrimitive primitive = keyElement.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    return String.valueOf(primitive.getAsNumber());
                } else if (primitive.isBoolean()) {
                    return Boolean.toString(primitive.getAsBoolean());
                } else if (primitive.isString()) {
                    return primitive.getAsString();
                } else {
                    throw new AssertionError();
                }
            } else if (keyElement.isJsonNull()) {
                return "null";
            } else {
                throw new AssertionError();
            }
        }

        /**
         * A JSON null yields a null map rather than an empty one; the map instance comes from the
         * ObjectConstructor, so its concrete class matches the requested type.
         */
        public Map<K, V> readMap(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            Map<K, V> map = constructor.construct();

            if (token == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                while (in.hasNext()) {
                    // Each element must itself be a two-item array holding the key and then the
                    // value; an extra item makes the endArray below fail.
                    in.beginArray(); // entry array
                    K key = keyAdapter.read(in);
                    V value = valueAdapter.read(in);
                    V replaced = map.put(key, value);
                    // put returns the earlier value for a repeated key, which ends the read with a
                    // JsonParseException.
                    if (replaced != null) {
                        throw new JsonParseException("duplicate key: " + key);
                    }
                    in.endArray();
                }
                in.endArray();
            } else {
                in.beginObject();
                while (in.hasNext()) {
                    // Turns the pending property name into a string value so keyAdapter can read
                    // it like any value; for example, the name "42" read by an Integer adapter
                    // gives 42.
                    JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
                    K key = keyAdapter.read(in);
                    V value = valueAdapter.read(in);
                    V replaced = map.put(key, value);
                    if (replaced != null) {
                        throw new JsonParseException("duplicate key: " + key);
                    }
                }
                in.endObject();
            }
            return map;
        }

		@Override
		public void write(JsonWriter out, Object value) throws IOException {
			// Bridge from the raw TypeAdapter signature, casting the value to Map before writing.
			writeMap(out, (Map) value);
		}

        public void writeMap(JsonWriter out, Map<K, V> map) throws IOException {
        	 if (map == null) {
                 out.nullValue();
                 return;
             }

             // In simple mode every key becomes String.valueOf(key), so 7 gives "7" and a null key
             // gives "null"; the key adapter is not used.
             if (!isComplexMapKeySerialization(MapTypeAdapterFactory.this)) {
                 out.beginObject();
                 for (Map.Entry<K, V> entry : map.entrySet()) {
                     out.name(String.valueOf(entry.getKey()));
                     valueAdapter.write(out, entry.getValue());
                 }
                 out.endObject();
                 return;
             }

             // keys and values are filled in the same entry order, so index i in both lists
             // belongs to one entry.
             List<JsonElement> keys = new ArrayList<>(map.size());
             List<V> values = new ArrayList<>(map.size());
             boolean hasComplexKeys = false;
             
             for (Map.Entry<K, V> entry : map.entrySet()) {
                 JsonElement keyElement = keyAdapter.toJsonTree(entry.getKey());
                 keys.add(keyElement);
                 values.add(entry.getValue());
                 // A single array or object key switches the whole map to the array form; for
                 // example, a key serialized as {"x":1} yields [[{"x":1}, value], ...].
                 hasComplexKeys |= keyElement.isJsonArray() || keyElement.isJsonObject();
             }

             if (hasComplexKeys) {
            	 out.beginArray();
                 for (int i = 0; i < keys.size(); i++) {
                	 out.beginArray();
                     // Streams.write emits the key tree already built above, unchanged.
                     Streams.write(keys.get(i), out);
                     valueAdapter.write(out, values.get(i));
                     out.endArray();
                 }
                 out.endArray();
             } else {
                 out.beginObject();
                 for (int i = 0; i < keys.size(); i++) {
                	 out.name(keyToString(keys.get(i)));
                     valueAdapter.write(out, values.get(i));
                 }
                 out.endObject();
             }
			
		}

		@Override
		public Object read(JsonReader in) throws IOException {
			return readMap(in);
		}
    }
}
