/*
 * Draws the view's text three times, each centered in the view: a wide yellow stroke, a narrower
 * orange stroke over it, and a fill with a horizontal red gradient. The result is text with a
 * double outline. Stroke widths are fixed in the constructor from the text size at that moment.
 * The gradient and the text size (90% of the view's) are refreshed on every draw. onDraw does not
 * call the TextView's own drawing, so these three passes are the whole of the text rendering.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RomTextView extends TextView {

    private RectF bounds = new RectF();
    private Rect textBounds = new Rect();

    private Paint orangeStrokePaint;
    private Paint yellowStrokePaint;
    private Paint fillPaint;

    public RomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The typeface must be set before the paints below copy it through getTypeface().
        setTypeface(null, Typeface.BOLD_ITALIC);

        // Scale the stroke with the text size.
        int strokeSize = (int) (2.6F * (getTextSize() / 30));

        // Orange Stroke.
        orangeStrokePaint = new Paint();
        orangeStrokePaint.setARGB(255, 246, 147, 34);
        orangeStrokePaint.setTypeface(getTypeface());
        orangeStrokePaint.setStyle(Paint.Style.STROKE);
        // With a 60px text size, strokeSize is (int) (2.6 * 2) = 5, so the orange stroke is 5px
        // and the yellow one is 10px.
        orangeStrokePaint.setStrokeWidth(strokeSize);
        orangeStrokePaint
                .setAntiAlias(true);

        // Yellow Stroke.
        yellowStrokePaint = new Paint();
        yellowStrokePaint.setARGB(255, 234, 222, 69);
        yellowStrokePaint.setTypeface(getTypeface());
        yellowStrokePaint.setStyle(Paint.Style.STROKE);
        // The yellow stroke is twice as wide and is drawn first, so only its outer half stays
        // visible around the orange stroke.
        yellowStrokePaint.setStrokeWidth(strokeSize*2);
        yellowStrokePaint
                .setAntiAlias(true);

        // Fill.
        fillPaint = new Paint();
        fillPaint.setTypeface(getTypeface());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Creates a shader for the top text color.
        LinearGradient shader = new LinearGradient(0, 0, getWidth(), 0,  // Create a linear gradient.
                new int[] {Color.parseColor("#A5280C"), Color.parseColor("#D1210B"), Color.parseColor("#A5280C")}, // Specify the colors used in your gradient.
                new float[] {0, 0.5f, 1}, // Specify the positions of your colors along the gradient line.
                Shader.TileMode.CLAMP);
        // The gradient runs across the full view width, from the darker end color to the brighter
        // middle and back.
        fillPaint.setShader(shader);

        // Text is drawn at 90% of the configured size; a 40px text size gives 36px glyphs.
        float textSize = getTextSize() * 0.9f;
        orangeStrokePaint
                .setTextSize(textSize);
        yellowStrokePaint
                .setTextSize(textSize);
        fillPaint.setTextSize(textSize);

        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getWidth();
        bounds.bottom = getHeight();

        // Order matters because each pass paints over the last: yellow first, then orange, then
        // the fill on top.
        drawCenteredText(canvas, getText().toString(), bounds,
                yellowStrokePaint);
        drawCenteredText(canvas, getText().toString(), bounds,
                orangeStrokePaint);
        drawCenteredText(canvas, getText().toString(), bounds, fillPaint);
    }

    /**
     * Measures the text's bounds relative to its baseline origin and moves the canvas so the
     * text's center lands on the center of bounds. For a 200x60 bounds and text bounds left 2,
     * right 102, top -30, bottom 5, the translation is (100 - 52, 30 + 12.5) = (48, 42.5). The
     * clip and the translation are undone by restore, so later passes start from the same canvas
     * state. textBounds is a shared field that each call overwrites.
     */
    public void drawCenteredText(Canvas canvas, String text, RectF bounds,
                                 Paint paint) {
        paint.getTextBounds(text, 0, text.length(), textBounds);

        float boundsCenterX = bounds.right + bounds.left;
        boundsCenterX /= 2.f;

        float boundsCenterY = bounds.bottom + bounds.top;
        boundsCenterY /= 2.f;

        float textCenterX = textBounds.right + textBounds.left;
        textCenterX /= 2.f;

        float textCenterY = textBounds.bottom + textBounds.top;
        textCenterY /= 2.f;

        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(boundsCenterX - textCenterX, boundsCenterY
                - textCenterY);
        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }
}
