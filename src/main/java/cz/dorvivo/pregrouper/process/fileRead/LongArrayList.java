/*
 * Growable long array with a capacity cap: it starts at 10000 slots, grows by a factor of 1.5 when
 * full up to the cap, and hands out an exact-length copy through values.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import java.util.Arrays;

public class LongArrayList {
    private static final int DEFAULT_SIZE = 10_000;
    private static final double GROWTH_FACTOR = 1.5d; //consider not hardcoding when needed

    private long[] backingArr;
    private int size;
    private int maximumSize;
    private int lastFilledIndex = -1;

    public LongArrayList() {
        this(DEFAULT_SIZE);
    }

    public LongArrayList(int maximumSize) {
        this.maximumSize = maximumSize;
        backingArr = new long[DEFAULT_SIZE];
    }

    /**
     * Writes before growing, so once the array is full at the cap, the next append throws
     * ArrayIndexOutOfBoundsException.
     */
    public void append(long value) {
        backingArr[++lastFilledIndex] = value;
        checkSize();
    }

    public long get(int index) {
        if (index < 0 || index > lastFilledIndex) throw new IndexOutOfBoundsException("Index " + index + " is out of bounds for size " + lastFilledIndex);
        return backingArr[index];
    }

    public long[] values() {
        return Arrays.copyOf(backingArr, lastFilledIndex+1);
    }

    public void reset(int maximumSize) {
        this.maximumSize = maximumSize;
        backingArr = new long[DEFAULT_SIZE];
        lastFilledIndex = -1;
    }

    /**
     * Keeps the cap; only the contents and the starting capacity are restored.
     */
    public void reset() {
        backingArr = new long[DEFAULT_SIZE];
        lastFilledIndex = -1;
    }

    /**
     * Example: with a cap of 12000 and a full 10000-slot array, the new size is min(12000, 15000)
     * = 12000.
     */
    private void checkSize() {
        // A cap at or below the current size never shrinks the array.
        if (length() == backingArr.length && maximumSize > backingArr.length) {
            size = Math.min(maximumSize, (int)(backingArr.length * GROWTH_FACTOR));
            backingArr = Arrays.copyOf(backingArr, size);
        }
    }

    public int length() {
        return lastFilledIndex+1;
    }
}
