/*
 * Draws the lucky wheel's centre button on a Canvas and tracks its pressed state and an animation
 * clock. The owner advances the clock through update and toggles press and release. draw picks the
 * pressed or normal bitmaps from that state, fades the flash bitmap in and out only while the
 * button is up, and centres the title over the given point with the subtitle below. The button's
 * size is that of the normal bitmap.
 */
package com.brisaro.common.luckywheel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brisaro.common.CommonApplication;

/**
 * The spin button drawn at the wheel's centre: the button bitmap, a flash that pulses while the
 * button is up, the icon, then the title over the subtitle.
 */
public class Button {

    private Bitmap pressedBitmap, normalBitmap, flashBitmap, iconBitmap, iconPressedBitmap;
    /**
     * subtitle starts empty so that draw can measure it before setSubtitle is called; title must
     * not be null.
     */
    private String title, subtitle = "";
    private boolean pressed;
    /**
     * Seconds added up by update; drives the flash pulse.
     */
    private float time;

    private Paint bitmapPaint;
    private Paint flashPaint;
    private Paint titlePaint;
    private Paint subtitlePaint;
    private Rect textBounds = new Rect();

    public Button(Bitmap pressedBitmap, Bitmap normalBitmap, Bitmap flashBitmap,
            Bitmap iconBitmap, Bitmap iconPressedBitmap, String title) {
        this.pressedBitmap = pressedBitmap;
        this.normalBitmap = normalBitmap;
        this.flashBitmap = flashBitmap;
        this.iconBitmap = iconBitmap;
        this.iconPressedBitmap = iconPressedBitmap;
        this.title = title;

        // Text sizes are given in density-independent units and turned into pixels here: 16 at
        // density 2 is 32 px.
        float density = CommonApplication.getInstance().getDisplayMetrics().density;

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        flashPaint = new Paint();
        flashPaint.setFilterBitmap(true);

        titlePaint = new Paint();
        titlePaint.setARGB(255, 255, 255, 255);
        titlePaint.setTextSize(16.0f * density);
        titlePaint.setAntiAlias(true);
        titlePaint.setTypeface(CommonApplication.getInstance().boldFont);

        // Copies the title paint's colour, typeface and antialiasing, and changes only the size.
        subtitlePaint = new Paint(titlePaint);
        subtitlePaint.setTextSize(11.0f * density);
    }

    public int getWidth() {
        return normalBitmap.getWidth();
    }

    public int getHeight() {
        return normalBitmap.getHeight();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void update(float elapsedTimeS) {
        time += elapsedTimeS;
    }

    public void press() {
        pressed = true;
    }

    public void release() {
        pressed = false;
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * Draws the button centred on (x, y).
     */
    public void draw(Canvas canvas, float x, float y) {
        drawCentered(canvas, pressed ? pressedBitmap : normalBitmap, x, y, bitmapPaint);

        // Alpha is 255 * (0.5 + 0.5 * sin(2 pi t)), e.g. 255 at t = 0.25 s, 127 at 0.5 s and 0 at
        // 0.75 s.
        if (!pressed) {
            // one pulse a second
            flashPaint.setAlpha((int) (255 * (0.5 + 0.5 * Math.sin(time * 2.0 * Math.PI))));
            drawCentered(canvas, flashBitmap, x, y, flashPaint);
        }

        drawCentered(canvas, pressed ? iconPressedBitmap : iconBitmap, x, y, bitmapPaint);

        titlePaint.getTextBounds(title, 0, title.length(), textBounds);
        // Both lines are centred horizontally. The title's baseline is at y, and the subtitle's
        // baseline sits 1.5 times the subtitle's own text height lower.
        canvas.drawText(title, x - textBounds.width() * 0.5f, y, titlePaint);
        subtitlePaint.getTextBounds(subtitle, 0, subtitle.length(), textBounds);
        canvas.drawText(subtitle, x - textBounds.width() * 0.5f, y + textBounds.height() * 1.5f,
                subtitlePaint);
    }

    /**
     * Shifting by half the bitmap's size puts the bitmap's centre at (x, y).
     */
    private void drawCentered(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() * 0.5f, y - bitmap.getHeight() * 0.5f, paint);
    }
}
