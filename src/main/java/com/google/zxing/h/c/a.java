package com.google.zxing.h.c;

/**
 * Holds the two arrays as passed in; both getters return those same arrays, so callers share them.
 */
final class a {
    private final byte[] a;
    private final byte[] b;

    a(byte[] first, byte[] second) {
        this.a = first;
        this.b = second;
    }

    public final byte[] a() {
        return this.a;
    }

    public final byte[] b() {
        return this.b;
    }
}
