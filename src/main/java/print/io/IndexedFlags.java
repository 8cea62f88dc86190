/*
 * Holds up to ten int values by index, each with a presence bit and two flag bits, stored in three
 * bitmasks where index i maps to bit 1 << i. set stores the value and replaces both flag bits from
 * the low two bits of its flags argument. getFlags rebuilds that two-bit code, so copyFrom
 * reproduces each present entry exactly.
 */
package print.io;

import java.util.Arrays;

public final class IndexedFlags {

    private static final int MAX_SIZE = 10;
    public final int[] values;
    public int firstFlagMask;
    public int presentMask;
    public int secondFlagMask;

    public IndexedFlags() {
        this.values = new int[MAX_SIZE];
    }

    public IndexedFlags set(int index, int flags, int value) {
        // Indexes of ten or more are ignored and leave the object unchanged.
        if (index >= this.values.length) {
            return this;
        }
        // Example: index 3 gives mask 8, binary 1000.
        int mask = 1 << index;
        this.presentMask |= mask;
        if ((flags & 1) != 0) {
            this.firstFlagMask |= mask;
        } else {
            // mask ^ -1 inverts the mask, clearing only this index's bit.
            this.firstFlagMask &= mask ^ -1;
        }
        if ((flags & 2) != 0) {
            this.secondFlagMask |= mask;
        } else {
            this.secondFlagMask &= mask ^ -1;
        }
        this.values[index] = value;
        return this;
    }

    public void clear() {
        this.secondFlagMask = 0;
        this.firstFlagMask = 0;
        this.presentMask = 0;
        Arrays.fill(this.values, 0);
    }

    public void copyFrom(IndexedFlags source) {
        // Copies only entries present in the source; entries present here but absent there keep
        // their values and flags.
        for (int i = 0; i < MAX_SIZE; i++) {
            if (source.contains(i)) {
                set(i, source.getFlags(i), source.getValue(i));
            }
        }
    }

    public boolean contains(int index) {
        return (this.presentMask & (1 << index)) != 0;
    }

    public int size() {
        // Counts present entries, not non-zero values.
        return Integer.bitCount(this.presentMask);
    }

    public int getValue(int index) {
        // Presence is not checked; an index that was never set returns 0.
        return this.values[index];
    }

    public int getValue1() {
        // Bit 2 is index 1; absent gives -1.
        if ((this.presentMask & 2) != 0) {
            return this.values[1];
        }
        return -1;
    }

    /**
     * Example: flags 3 passed to set give hasSecondFlag true, hence 2, then hasFirstFlag adds 1,
     * returning 3 again.
     */
    public int getFlags(int index) {
        int result;
        if (hasSecondFlag(index)) {
            result = 2;
        } else {
            result = 0;
        }
        if (hasFirstFlag(index)) {
            return result | 1;
        }
        return result;
    }

    public int getValue4OrDefault(int defaultValue) {
        // Bits 16, 32 and 128 in these getters are the presence bits of indexes 4, 5 and 7.
        return (this.presentMask & 16) != 0 ? this.values[4] : defaultValue;
    }

    public int getValue5OrDefault(int defaultValue) {
        return (this.presentMask & 32) != 0 ? this.values[5] : defaultValue;
    }

    public int getValue7OrDefault(int defaultValue) {
        return (this.presentMask & 128) != 0 ? this.values[7] : defaultValue;
    }

    public boolean hasFirstFlag(int index) {
        return (this.firstFlagMask & (1 << index)) != 0;
    }

    public boolean hasSecondFlag(int index) {
        return (this.secondFlagMask & (1 << index)) != 0;
    }
}
