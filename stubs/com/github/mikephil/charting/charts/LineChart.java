// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart: a plain View that keeps
// its data, axes and settings and draws each data set as a simple polyline on a light background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private float visibleXRangeMaximum = Float.NaN;
    private float visibleXRangeMinimum = Float.NaN;
    private float viewX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** A data object made under the shrunken name is taken over set by set into a LineData. */
    public void setData(j data) {
        if (data == null || data instanceof LineData) {
            this.data = (LineData) data;
        } else {
            LineData copy = new LineData();
            for (int i = 0; data.a(i) != null; i++) {
                copy.a(data.a(i));
            }
            this.data = copy;
        }
        invalidate();
    }

    public LineData getLineData() {
        return data;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Shrunken notifyDataSetChanged. */
    public void h() {
        notifyDataSetChanged();
    }

    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    /** Shrunken moveViewToX. */
    public void a(float x) {
        moveViewToX(x);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF8F8F8);
        int w = getWidth();
        int ht = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        if (drawBorders) {
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, 0, w - 1, ht - 1, paint);
        }
        if (data == null || data.j() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(noDataText, 8, ht / 2f, paint);
            }
            return;
        }
        // The range is the data's, narrowed or widened by any axis minimum/maximum that is set.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int s = 0; data.a(s) != null; s++) {
            ILineDataSet set = data.a(s);
            for (int n = 0; n < set.getEntryCount(); n++) {
                Entry e = set.getEntryForIndex(n);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        minX = Float.isNaN(xAxis.getAxisMinimum()) ? minX : xAxis.getAxisMinimum();
        maxX = Float.isNaN(xAxis.getAxisMaximum()) ? maxX : xAxis.getAxisMaximum();
        minY = Float.isNaN(axisLeft.getAxisMinimum()) ? minY : axisLeft.getAxisMinimum();
        maxY = Float.isNaN(axisLeft.getAxisMaximum()) ? maxY : axisLeft.getAxisMaximum();
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        for (int s = 0; data.a(s) != null; s++) {
            ILineDataSet set = data.a(s);
            Path path = new Path();
            for (int n = 0; n < set.getEntryCount(); n++) {
                Entry e = set.getEntryForIndex(n);
                float px = (e.getX() - minX) / spanX * w;
                float py = ht - (e.getY() - minY) / spanY * ht;
                if (n == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(set instanceof k ? ((k) set).getColor() : Color.BLUE);
            canvas.drawPath(path, paint);
        }
    }
}
