package print.io;

import java.math.BigDecimal;

/**
 * Number that keeps its raw string value and parses it on demand.
 * 
 * It is serialized as a BigDecimal.
 */
public final class StringNumber extends Number {

    /**
     * Kept unparsed. Each accessor parses anew, so bad text throws NumberFormatException on
     * access, not construction.
     */
    public final String value;

    public StringNumber(String s) {
        this.value = s;
    }

    /**
     * Serialized as a BigDecimal, so it reads back as BigDecimal, not StringNumber.
     */
    private Object writeReplace() {
        return new BigDecimal(value);
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(value);
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(value);
    }

    @Override
    public int intValue() {
        // Tries int, then long narrowed to its low 32 bits ("4294967297" gives 1), then
        // BigDecimal, which truncates ("2.9" gives 2).
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            // fall through to long parsing
        }
        try {
            return (int) Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            return new BigDecimal(value).intValue();
        }
    }

    @Override
    public long longValue() {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            return new BigDecimal(value).longValue();
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
