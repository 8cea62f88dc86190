package print.io;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Writes values with the adapter of their runtime type when it differs from
 * the declared type; reading always goes through the declared type's adapter.
 */
public final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
	
	public final Type type;
	public final TypeAdapter<T> delegate;
	public final Gson gson;

	public RuntimeTypeAdapter(Gson gson, TypeAdapter<T> delegate,
			Type type) {
		this.gson = gson;
		this.delegate = delegate;
		this.type = type;
	}

	@Override
	public T read(JsonReader in) throws IOException {
		return delegate.read(in);
	}

	/**
	 * A null value keeps the declared type, so nulls always go to the delegate without an adapter
	 * lookup.
	 */
	private Type resolveType(Type declaredType, Object value) {
    	return value != null && (declaredType == Object.class || declaredType instanceof TypeVariable<?> || declaredType instanceof Class<?>) ?
			value.getClass() : declaredType;
    }

	@Override
	public void write(JsonWriter out, T value) throws IOException {
		TypeAdapter chosen = delegate;
		Type runtimeType = resolveType(type, value);
		// Reference comparison: when the value's class is the declared Class itself, the delegate
		// is used directly. For example, a declared Number holding an Integer looks up the Integer
		// adapter.
		if (runtimeType != type) {
			chosen = gson.getAdapter(TypeToken.get(runtimeType));
			// A purely reflective runtime adapter loses to a non-reflective declared adapter.
			if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter
					&& !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
				chosen = delegate;
			}
		}
		chosen.write(out, value);
	}
}
