package com.google.zxing.qrcode.encoder;

public final class ByteMatrix {
    // Cells are stored as bytes[y][x].
    private final byte[][] bytes;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        // New byte arrays start at 0, so every cell reads 0 until clear() fills the matrix with -1.
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public final byte get(int x, int y) {
        return this.bytes[y][x];
    }

    /**
     * Returns the height; getWidth() returns the width.
     */
    public final int getHeight() {
        return this.height;
    }

    public final void set(int x, int y, int value) {
        // Only the low 8 bits are kept, so 255 reads back as -1.
        this.bytes[y][x] = (byte) value;
    }

    public final void set(int x, int y, boolean value) {
        this.bytes[y][x] = (byte) (value ? 1 : 0);
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Returns the backing array itself, so writes through it change this matrix.
     */
    public final byte[][] getArray() {
        return this.bytes;
    }

    // Marks every cell as empty (-1).
    public final void clear() {
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                this.bytes[y][x] = -1;
            }
        }
    }

    @Override
    public final String toString() {
        // Two characters per cell plus row newlines; any excess only grows the builder.
        StringBuilder stringBuilder = new StringBuilder(this.width * 2 * this.height + 2);
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                switch (this.bytes[y][x]) {
                    case 0:
                        stringBuilder.append(" 0");
                        break;
                    case 1:
                        stringBuilder.append(" 1");
                        break;
                    // Any value other than 0 or 1, such as the -1 set by clear(), prints as two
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
