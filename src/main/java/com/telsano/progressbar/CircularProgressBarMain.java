/*
 * Draws a circular progress view in three layers: a light grey full ring, then a blue arc that
 * starts at twelve o'clock and sweeps progress/max of a turn, then the title centred on both axes.
 * Each setter stores its value or paint attribute and calls invalidate, so onDraw reads the latest
 * state on the next frame.
 */
package com.telsano.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with progress out of max, with a title in its middle.
 */
public class CircularProgressBarMain extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int max = 100;
    private int progress = 0;
    private String title = "";

    public CircularProgressBarMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 8 dp converted to pixels, e.g. 16 px at density 2; both ring paints share the
        // same width.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(66, 133, 244));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setTitleColor(int color) {
        titlePaint.setColor(color);
        invalidate();
    }

    public void setSubTitleColor(int color) {
        subTitlePaint.setColor(color);
        invalidate();
    }

    /**
     * The size is in pixels, as Paint.setTextSize takes it.
     */
    public void setTitleSize(int size) {
        titlePaint.setTextSize(size);
        invalidate();
    }

    public void setSubTitleSize(int size) {
        subTitlePaint.setTextSize(size);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke's outer edge inside the view; e.g. a 16 px
        // stroke on a 200 px view gives bounds from 8 to 192.
        float inset = ringPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
        // The arc starts at -90 degrees, which is the top; e.g. progress 25 of max 100 sweeps 90
        // degrees to three o'clock. A sweep of 360 or more draws the full ring.
        canvas.drawArc(ringBounds, -90, 360f * progress / max, false, progressPaint);
        // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the text's middle sits at the view's centre.
        canvas.drawText(title, getWidth() / 2f, getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint);
    }
}
