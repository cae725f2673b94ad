package com.google.zxing.qrcode.detector;

// An entry that FurthestFromAverageComparator orders by its getEstimatedModuleSize() value.
interface FinderPattern {
    float getEstimatedModuleSize();
}
