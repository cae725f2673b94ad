package com.google.zxing.qrcode.detector;

import java.io.Serializable;
import java.util.Comparator;

// Orders entries by descending distance of getEstimatedModuleSize() from the average.
final class FurthestFromAverageComparator implements Serializable, Comparator<FinderPattern> {
    private final float average;

    FurthestFromAverageComparator(float average) {
        this.average = average;
    }

    @Override
    public final int compare(FinderPattern first, FinderPattern second) {
        float secondDistance = Math.abs(second.getEstimatedModuleSize() - this.average);
        float firstDistance = Math.abs(first.getEstimatedModuleSize() - this.average);
        // Returns -1 when the first entry lies farther from the average, so farther entries sort
        // first; equal distances compare as 0.
        if (secondDistance < firstDistance) {
            return -1;
        }
        return secondDistance == firstDistance ? 0 : 1;
    }
}
