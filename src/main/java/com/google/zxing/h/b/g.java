package com.google.zxing.h.b;

import java.io.Serializable;
import java.util.Comparator;

// Orders entries by descending distance of c() from the reference value.
final class g implements Serializable, Comparator {
    private final float a;

    private g(float target) {
        this.a = target;
    }

    // The byte argument is unused.
    g(float target, byte ignored) {
        this(target);
    }

    @Override
    public final int compare(Object first, Object second) {
        d firstEntry = (d) first;
        float secondDistance = Math.abs(((d) second).c() - this.a);
        float firstDistance = Math.abs(firstEntry.c() - this.a);
        // Returns -1 when the first entry lies farther from a, so farther entries sort first;
        // equal distances compare as 0.
        if (secondDistance < firstDistance) {
            return -1;
        }
        return secondDistance == firstDistance ? 0 : 1;
    }
}
