/*
 * Computes the first QR mask penalty rule, which scores long runs of same-valued cells in a
 * ByteMatrix. The scan runs once along rows and once along columns, and the two totals are added.
 */
package com.google.zxing.qrcode.encoder;

final class MaskUtil {
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        // Adding the row pass and the column pass scores each run in either direction separately.
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    // Scores runs of equal cells: 3 for a run reaching five, then 1 for each further cell.
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean horizontal) {
        // Swapping height and width for the vertical pass makes each column a "line", so one loop
        // serves both directions.
        int height = horizontal ? matrix.getHeight() : matrix.getWidth();
        int width = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        int penalty = 0;
        byte previous = -1;
        for (int line = 0; line < height; line++) {
            // The run restarts per line; the first cell yields a run of 1 whether or not it
            // matches the last cell of the previous line.
            int run = 0;
            for (int pos = 0; pos < width; pos++) {
                byte current;
                if (horizontal) {
                    current = array[line][pos];
                } else {
                    current = array[pos][line];
                }
                if (current != previous) {
                    previous = current;
                    run = 1;
                } else {
                    run++;
                    // A run of 7 equal cells scores 3 at the fifth cell and 1 each at the sixth
                    // and seventh, totalling 5.
                    if (run == 5) {
                        penalty += 3;
                    } else if (run > 5) {
                        penalty++;
                    }
                }
            }
        }
        return penalty;
    }
}
