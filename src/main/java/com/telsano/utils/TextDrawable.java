/*
 * Paints a filled oval or rounded rectangle in one colour and draws white text centred over it, at
 * a size of one third of the shorter side. Instances come only from the Builder, whose two methods
 * choose the shape; the text and colour are fixed at construction.
 */
package com.telsano.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;

/**
 * A coloured shape with a text centred on it, as the wallet's badges show their figures.
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Shape shape, String text, int color) {
        super(shape);
        this.text = text;
        getPaint().setColor(color);
        // No size of its own: an ImageView then fits it to its bounds.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The size is recomputed on every draw so the text follows the bounds; e.g. bounds of 90
        // by 60 give 20 px text.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 3f);
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static class Builder {

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(new OvalShape(), text, color);
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            float[] radii = new float[8];
            // All eight radii are equal, so the four corners are rounded alike, with radius used
            // for both x and y; the null inner shape leaves the rectangle filled.
            Arrays.fill(radii, radius);
            return new TextDrawable(new RoundRectShape(radii, null, null), text, color);
        }
    }
}
