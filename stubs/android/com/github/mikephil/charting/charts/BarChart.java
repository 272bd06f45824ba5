// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, 2.x API; not served by any
// registry here): a view holding its BarData. It draws one plain bar per entry, in its x slot, as
// high as its share of the largest value, in the data set's colours; no axes, labels or legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final Paint paint = new Paint();
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        BarDataSet set = data.getDataSet();
        int slots = data.getXVals() != null ? data.getXVals().size() : 0;
        float max = 0;
        for (BarEntry entry : set.getYVals()) {
            slots = Math.max(slots, entry.getXIndex() + 1);
            max = Math.max(max, entry.getVal());
        }
        if (slots == 0 || max <= 0) {
            return;
        }
        float slot = (float) getWidth() / slots;
        float space = slot * set.getBarSpacePercent() / 100f;
        int[] colors = set.getColors();
        for (int i = 0; i < set.getYVals().size(); i++) {
            BarEntry entry = set.getYVals().get(i);
            paint.setColor(colors[i % colors.length]);
            float left = entry.getXIndex() * slot + space / 2;
            // Negative values draw as empty bars here; the library draws them below the zero line.
            float top = getHeight() * (1 - Math.max(0, entry.getVal()) / max);
            canvas.drawRect(left, top, left + slot - space, getHeight(), paint);
        }
    }
}
