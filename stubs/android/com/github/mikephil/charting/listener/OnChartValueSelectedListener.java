// Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting, 2.x API;
// not served by any registry here): told which value of a chart is picked, or that none is.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
