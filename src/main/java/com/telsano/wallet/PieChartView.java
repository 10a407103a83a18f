/*
 * Draws a filled pie chart in which each value passed to setDataPoints becomes a wedge whose angle
 * is its share of the sum. Setting data calls invalidate, and onDraw turns the values into degrees
 * through scale and getTotal before drawing the wedges one after another.
 */
package com.telsano.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieChartView extends View {
    /**
     * Wedge colors are picked by index, so the data array may hold at most five values.
     */
    private int[] sliceColors = { Color.argb(255, 66, 133, 244),Color.argb(255, 52, 168, 83),Color.argb(255, 251, 188, 5), Color.argb(255, 234, 67, 53),Color.argb(255, 66, 101, 167)};
    private float[] dataPoints;
    private Paint slicePaint;
    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint = new Paint();
        slicePaint.setAntiAlias(true);
        slicePaint.setDither(true);
        slicePaint.setStyle(Paint.Style.FILL);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (dataPoints != null) {
            int startLeft = 0;
            int startTop = 0;
            // Both sides use the width, giving a square as wide as the view, anchored at the
            // top-left corner.
            int endBottom = this.getWidth();
            int endRight = endBottom;
            RectF rectf = new RectF(startLeft, startTop, endRight, endBottom);
            float[] newPoints = scale();
            // Wedges start at 0 degrees, the three o'clock position, and each starts where the
            // previous one ended; for {1, 1, 2} the sweeps are 90, 90 and 180, starting at 0, 90
            // and 180.
            float sliceStartPoint = 0;
            for (int i = 0; i < newPoints.length; i++) {
                slicePaint.setColor(sliceColors[i]);
                canvas.drawArc(rectf, sliceStartPoint, newPoints[i], true,
                        slicePaint);
                sliceStartPoint += newPoints[i];
            }
        }
    }
    public void setDataPoints(float[] dataPoints) {
        this.dataPoints = dataPoints;
        this.invalidate();
    }
    private float[] scale() {
        float[] newPoints = new float[dataPoints.length];
        float total = getTotal();
        for (int i = 0; i < dataPoints.length; i++) {
            newPoints[i] = (dataPoints[i] / total) * 360;
        }
        return newPoints;
    }
    private float getTotal() {
        float total = 0;
        for (float item : dataPoints) {
            total += item;
        }
        return total;
    }
}
