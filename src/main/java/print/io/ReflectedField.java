/*
 * The constructor passes the Field to Checks.checkNotNull, then stores it in a public final field.
 */
package print.io;

import java.lang.reflect.Field;

/**
 * Holds a reflected field.
 */
public final class ReflectedField {

    public final Field field;

    public ReflectedField(Field field) {

        Checks.checkNotNull(field);

        this.field = field;
    }

}
