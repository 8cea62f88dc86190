package print.io;

import java.lang.reflect.Field;

/**
 * Resolves a name for an object field.
 */
public interface FieldNameResolver {
    /**
     * @param field mapped field to get name for
     * @return resolved name
     */
    String resolveName(Field field);
}
