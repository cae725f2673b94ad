package com.google.zxing.h.c;

import java.lang.reflect.Array;

public final class b {
    // Cells are stored as a[y][x].
    private final byte[][] a;
    private final int b;
    private final int c;

    public b(int width, int height) {
        // New byte arrays start at 0, so every cell reads 0 until d() fills the matrix with -1.
        this.a = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{height, width});
        this.b = width;
        this.c = height;
    }

    public final byte a(int x, int y) {
        return this.a[y][x];
    }

    /**
     * Returns the height; b() returns the width.
     */
    public final int a() {
        return this.c;
    }

    public final void a(int x, int y, int value) {
        // Only the low 8 bits are kept, so 255 reads back as -1.
        this.a[y][x] = (byte) value;
    }

    public final void a(int x, int y, boolean value) {
        this.a[y][x] = (byte) (value ? 1 : 0);
    }

    public final int b() {
        return this.b;
    }

    /**
     * Returns the backing array itself, so writes through it change this matrix.
     */
    public final byte[][] c() {
        return this.a;
    }

    // Marks every cell as empty (-1).
    public final void d() {
        for (int y = 0; y < this.c; y++) {
            for (int x = 0; x < this.b; x++) {
                this.a[y][x] = -1;
            }
        }
    }

    @Override
    public final String toString() {
        // Two characters per cell plus row newlines; any excess only grows the builder.
        StringBuilder stringBuilder = new StringBuilder(this.b * 2 * this.c + 2);
        for (int y = 0; y < this.c; y++) {
            for (int x = 0; x < this.b; x++) {
                switch (this.a[y][x]) {
                    case (byte) 0:
                        stringBuilder.append(" 0");
                        break;
                    case (byte) 1:
                        stringBuilder.append(" 1");
                        break;
                    // Any value other than 0 or 1, such as the -1 set by d(), prints as two
                    // spaces.
                    default:
                        stringBuilder.append("  ");
                        break;
                }
            }
            stringBuilder.append('\n');
        }
        return stringBuilder.toString();
    }
}
