// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting, 2.x API; not served by
// any registry here): a set of colours, plain ones that tell neighbouring bars apart.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            0xFFC62828, 0xFFEF6C00, 0xFFF9A825, 0xFF2E7D32, 0xFF1565C0
    };
}
