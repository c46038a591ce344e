// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart: a plain View that keeps
// its data and axes and draws a placeholder (one fill and a word) instead of the chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like the other void setters here, ignores its argument, whereas MPAndroidChart applies it.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setNoDataText(String text) {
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

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getLineData() {
        return data;
    }

    public void setVisibleXRangeMaximum(float range) {
    }

    public void setVisibleXRangeMinimum(float range) {
    }

    /**
     * A no-op, whereas MPAndroidChart recomputes its ranges from the data here.
     */
    public void notifyDataSetChanged() {
    }

    public void moveViewToX(float x) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints a fill and the word Chart instead of the lines that MPAndroidChart draws.
        canvas.drawColor(0xFFF8F8F8);
        paint.setColor(Color.GRAY);
        paint.setTextSize(24f);
        canvas.drawText("Chart", 8, getHeight() / 2f, paint);
    }
}
