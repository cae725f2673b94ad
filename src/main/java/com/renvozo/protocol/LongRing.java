/*
 * A fixed-length list of longs that acts as a shift register: index 0 holds the newest value, push
 * drops the value in the last slot, and the whole list round-trips through comma-separated text.
 */
package com.renvozo.protocol;

public final class LongRing
{
    private long[] values;
    private int length;
    private long lastValue;

    public LongRing(String csv, int length)
    {
        this.values = new long[length];
        this.length = length;
        this.lastValue = 0L;

        for (int i = 0; i < length; i++) {
            this.values[i] = 0L;
        }

        // Tokens fill slots in order and missing tokens read as empty, giving 0, so "5,7" with
        // length 4 becomes 5,7,0,0; a null csv throws.
        if (csv.length() > 0) {
            Tokenizer tokens = new Tokenizer(csv, ",");
            for (int i = 0; i < length; i++)
                try {
                    this.values[i] = CodeUtil.parseLongOrZero(tokens.nextToken());
                } catch (Throwable localThrowable) {
                    break;
                }
        }
    }

    public final String toCsv()
    {
        String result = "";
        for (int i = 0; i < this.length - 1; i++) {
            result = result + this.values[i] + ",";
        }
        // Slots are written in index order, newest first, with no trailing comma, e.g. "5,7,0,0".
        result = result + this.values[(this.length - 1)];
        return result;
    }

    public final void push(long value)
    {
        // Shifting from the end backwards copies each slot before it is overwritten.
        for (int k = this.length - 1; k > 0; k--) {
            this.values[k] = this.values[(k - 1)];
        }
        this.values[0] = value;
    }

    public final void resetHead()
    {
        this.values[0] = 0L;
    }

    public final boolean contains(long value)
    {
        boolean found = false;
        for (int k = 0; k < this.length; k++) {
            if (value == this.values[k]) {
                found = true;
                break;
            }
        }

        return found;
    }

    public final long getLast()
    {
        // Returns the oldest slot, index length-1, not the most recently pushed value.
        return this.values[(this.length - 1)];
    }
}
