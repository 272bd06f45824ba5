// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, 2.x API; not served by any
// registry here): one value of a chart at an x index, kept as given.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
