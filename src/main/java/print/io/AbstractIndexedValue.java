/*
 * Pairs an integer index with an optional Encodable value and two flags, and compares such pairs
 * by their contents. matches requires the same index, the same hidden and visible flags, and
 * values whose getRequest results are equal. hashCode mixes only the index and the value's own
 * hash.
 */
package print.io;

public abstract class AbstractIndexedValue extends AbstractEncodable implements CompositeCallback {
    public int index;
    public boolean hidden = false;
    public boolean visible = true;
    public Encodable value = null;

    public AbstractIndexedValue(int index, Encodable value) {
        this.visible = true;
        this.index = index;
        this.value = value;
    }

    /**
     * When value is a LocalKey, visible is forced to true and the visible argument is ignored.
     */
    public AbstractIndexedValue(boolean visible, int index, Encodable value) {
        if (value instanceof LocalKey) {
            this.visible = true;
        } else {
            this.visible = visible;
        }

        this.index = index;
        this.value = value;
    }

    @Override
    public boolean matches(EncodedPrimitive o) {
        if (o instanceof AbstractIndexedValue) {
            AbstractIndexedValue other = (AbstractIndexedValue) o;
            if (this.index != other.index ||
                    this.hidden != other.hidden ||
                    this.visible != other.visible) {
                return false;
            }
            // Two null values match, a null on just one side fails, and otherwise values are
            // compared through their getRequest results rather than by identity.
            if (value == null) {
                if (other.value != null) {
                    return false;
                }
            } else if (other.value == null || !value.getRequest().equals(other.value.getRequest())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns null when no value is set, so callers must handle a missing value.
     */
    public EncodedPrimitive getValueKey() {
        if (value != null) {
            return value.getRequest();
        } else {
            return null;
        }
    }

    @Override
    public EncodedPrimitive getKey() {
        return getRequest();
    }

    @Override
    public int hashCode() {
        // Example: index 3 with no value hashes to 3, and with a value the index is XORed with the
        // value's hash.
        int result = index;
        if (value != null) {
            result ^= value.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return "[" + index + "]" + value;
    }
}
