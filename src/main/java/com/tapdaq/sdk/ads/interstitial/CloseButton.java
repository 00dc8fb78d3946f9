/*
 * Draws a close button as a white filled circle of the given size, with a black X whose ends sit a
 * fixed inset inside the square. The inset is the size divided by 2.9 and the stroke width is the
 * inset divided by 3.7; for a size of 58 the inset is 20 and the stroke is about 5.4.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
class CloseButton extends ImageView
{
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final RectF bounds;
    private final float inset;
    private final float size;

    public CloseButton(Context context, float size)
    {
        super(context);
        this.size = size;
        bounds = new RectF(0 ,0, size, size);
        inset = size / 2.9f;
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(inset / 3.7f);
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawOval(bounds,fillPaint);
        canvas.drawLine(inset,inset, size - inset, size - inset, strokePaint);
        canvas.drawLine(size - inset, inset, inset, size - inset, strokePaint);
    }
}
