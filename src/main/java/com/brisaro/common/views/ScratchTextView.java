package com.brisaro.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;

import unnamed.DrawUtils;

/**
 * Draws centered text in three passes: a glow, a stroke and a vertical gradient fill. Their colors
 * come from the mode and progress. The mode picks a start palette and an end palette, and progress
 * blends between them through DrawUtils.blendColors; progress also scales the glow radius. setMode
 * and setProgress store the value and invalidate, so the next onDraw recomputes every color. mode
 * starts null and the switch needs a value, so setMode must be called before the view first draws
 * outside edit mode.
 */
public class ScratchTextView extends TextView {

    private float progress;
    private ScratchTextViewMode mode;

    /**
     * Each gradient has three colors, matching the three entries of currentGradient.
     */
    private static final int[] NORMAL_GRADIENT = new int[] {0xfffbd81e, 0xfffbd81e, 0xfffbd81e};
    private static final int NORMAL_COLOR = 0xff06192a;
    /**
     * This glow color has zero alpha, so NORMAL shows no glow.
     */
    private static final int NORMAL_GLOW_COLOR = 0x00ffffff;

    private static final int WIN_COLOR = 0xff005600;
    private static final int[] WIN_GRADIENT = new int[] {0xff06db14, 0xff6efd70, 0xff06db14};
    private static final int WIN_GLOW_COLOR = 0xff06db14;

    private static final int LOSE_COLOR = 0xff60002e;
    private static final int[] LOSE_GRADIENT = new int[] {0xfffa2991, 0xffff8bbf, 0xfffa2991};
    private static final int LOSE_GLOW_COLOR = 0xfffa2991;

    private RectF rectF = new RectF();
    /**
     * Reused on every draw and overwritten in place with the blended gradient.
     */
    private final int[] currentGradient = new int[] {0, 0, 0};
    private int currentGlowColor = 0;
    private int currentStrokeColor = 0;
    private float currentGlowRadius;

    private Rect rectangleForDrawText = new Rect();
    private Paint paintFill = new Paint();
    private Paint paintStroke;
    private Paint paintGlow;
    private Matrix matrix;

    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paintFill.setAntiAlias(true);
        paintStroke = new Paint();
        paintStroke.setAntiAlias(true);
        paintGlow = new Paint();
        paintGlow.setAntiAlias(true);

        matrix = new Matrix();

        setTypeface(CommonApplication.getInstance().boldFont);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paintFill.setTypeface(getTypeface());
        paintStroke.setTypeface(getTypeface());
        paintGlow.setTypeface(getTypeface());
        // With a 30px text size, strokeSize is 2 and the stroke paint is 4px wide.
        int strokeSize = (int) (2.6F * (getTextSize() / 30));

        paintStroke.setStrokeWidth(strokeSize * 2);

        // Text is drawn at 90% of the configured size.
        float ts = getTextSize() * 0.9f;
        paintFill.setTextSize(ts);
        paintStroke.setTextSize(ts);
        paintGlow.setTextSize(ts);

        rectF.left = 0;
        rectF.top = 0;
        rectF.right = getWidth();
        rectF.bottom = getHeight();

        int[] minGradient = null;
        int[] maxGradient = null;

        int minGlowColor = 0;
        int maxGlowColor = 0;

        int minStrokeColor = 0;
        int maxStrokeColor = 0;

        // In edit mode nothing is drawn, and the TextView's own drawing is never called either.
        if (!this.isInEditMode())
        {
            // NORMAL, WIN and LOSE use the same palette for both ends. NORMAL_TO_WIN and
            // NORMAL_TO_LOSE pair NORMAL's palette with the WIN or LOSE one.
            switch (mode) {
                case NORMAL:
                    minGradient =
                            maxGradient = NORMAL_GRADIENT;
                    minStrokeColor =
                            maxStrokeColor = NORMAL_COLOR;
                    minGlowColor =
                            maxGlowColor = NORMAL_GLOW_COLOR;
                    break;
                case NORMAL_TO_WIN:
                    minGradient = NORMAL_GRADIENT;
                    maxGradient = WIN_GRADIENT;
                    minStrokeColor = NORMAL_COLOR;
                    maxStrokeColor = WIN_COLOR;
                    minGlowColor = NORMAL_GLOW_COLOR;
                    maxGlowColor = WIN_GLOW_COLOR;
                    break;
                case NORMAL_TO_LOSE:
                    minGradient = NORMAL_GRADIENT;
                    maxGradient = LOSE_GRADIENT;
                    minStrokeColor = NORMAL_COLOR;
                    maxStrokeColor = LOSE_COLOR;
                    minGlowColor = NORMAL_GLOW_COLOR;
                    maxGlowColor = LOSE_GLOW_COLOR;
                    break;
                case WIN:
                    minGradient =
                            maxGradient = WIN_GRADIENT;
                    minStrokeColor =
                            maxStrokeColor = WIN_COLOR;
                    minGlowColor =
                            maxGlowColor = WIN_GLOW_COLOR;
                    break;
                case LOSE:
                    minGradient =
                            maxGradient = LOSE_GRADIENT;
                    minStrokeColor =
                            maxStrokeColor = LOSE_COLOR;
                    minGlowColor =
                            maxGlowColor = LOSE_GLOW_COLOR;
                    break;
            }


            // progress is passed through unclamped to every blend.
            for (int i = 0; i < currentGradient.length; i++) {
                currentGradient[i] = DrawUtils.blendColors(minGradient[i], maxGradient[i], progress);
            }

            currentGlowColor = DrawUtils.blendColors(minGlowColor, maxGlowColor, progress);
            currentStrokeColor = DrawUtils.blendColors(minStrokeColor, maxStrokeColor, progress);
            // Progress 0.5 gives a 5px glow radius; progress 0 gives radius 0, which removes the
            // shadow layer.
            currentGlowRadius = progress*10;

            // Each pass paints over the last, so the fill covers the black glow text and leaves
            // only its shadow visible around the outline.
            drawGlowText(canvas, getText().toString(), rectF);
            drawStrokeText(canvas, getText().toString(), rectF);
            drawFillText(canvas, getText().toString(), rectF);
        }
    }

    /**
     * Uses the same centering as the other passes. The text itself is drawn in black, and the glow
     * comes from the shadow layer in currentGlowColor.
     */
    public void drawGlowText(Canvas canvas, String text, RectF bounds) {
        paintGlow.getTextBounds(text, 0, text.length(), rectangleForDrawText);

        float boundsCenterX = bounds.right + bounds.left;
        boundsCenterX /= 2.f;

        float boundsCenterY = bounds.bottom + bounds.top;
        boundsCenterY /= 2.f;

        float textCenterX = rectangleForDrawText.right + rectangleForDrawText.left;
        textCenterX /= 2.f;

        float textCenterY = rectangleForDrawText.bottom + rectangleForDrawText.top;
        textCenterY /= 2.f;

        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(boundsCenterX - textCenterX, boundsCenterY - textCenterY);
        paintGlow.setShadowLayer(currentGlowRadius, 0, 0, currentGlowColor);
        paintGlow.setStyle(Paint.Style.FILL);
        paintGlow.setColor(0xff000000);
        canvas.drawText(text, 0, 0, paintGlow);
        canvas.restore();
    }

    /**
     * Stroke width was set in onDraw; only the style and the blended color are applied here.
     */
    public void drawStrokeText(Canvas canvas, String text, RectF bounds) {
        paintStroke.getTextBounds(text, 0, text.length(), rectangleForDrawText);

        float boundsCenterX = bounds.right + bounds.left;
        boundsCenterX /= 2.f;

        float boundsCenterY = bounds.bottom + bounds.top;
        boundsCenterY /= 2.f;

        float textCenterX = rectangleForDrawText.right + rectangleForDrawText.left;
        textCenterX /= 2.f;

        float textCenterY = rectangleForDrawText.bottom + rectangleForDrawText.top;
        textCenterY /= 2.f;

        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(boundsCenterX - textCenterX, boundsCenterY - textCenterY);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(currentStrokeColor);
        canvas.drawText(text, 0, 0, paintStroke);
        canvas.restore();
    }

    /**
     * The gradient runs from y = 0 to the view height. The canvas has been moved by (dx, dy), so
     * the shader's local matrix shifts it back by (-dx, -dy), which keeps the gradient aligned to
     * the view rather than to the text's baseline origin. With dy = 42.5, the gradient's start
     * sits at the view's top edge. With null positions, the three colors are spaced evenly.
     */
    public void drawFillText(Canvas canvas, String text, RectF bounds) {
        paintFill.getTextBounds(text, 0, text.length(), rectangleForDrawText);

        float boundsCenterX = bounds.right + bounds.left;
        boundsCenterX /= 2.f;

        float boundsCenterY = bounds.bottom + bounds.top;
        boundsCenterY /= 2.f;

        float textCenterX = rectangleForDrawText.right + rectangleForDrawText.left;
        textCenterX /= 2.f;

        float textCenterY = rectangleForDrawText.bottom + rectangleForDrawText.top;
        textCenterY /= 2.f;

        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(boundsCenterX - textCenterX, boundsCenterY - textCenterY);
        paintFill.setStyle(Paint.Style.FILL);
        LinearGradient shader = new LinearGradient(0, 0, 0, getHeight(), currentGradient, null, Shader.TileMode.CLAMP);
        matrix.reset();
        matrix.postTranslate(-boundsCenterX+textCenterX, -boundsCenterY+textCenterY);
        shader.setLocalMatrix(matrix);
        paintFill.setShader(shader);
        canvas.drawText(text, 0, 0, paintFill);
        canvas.restore();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * The invalidate makes the next onDraw blend colors with the new progress.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        this.invalidate();
    }

    public ScratchTextViewMode getMode() {
        return mode;
    }

    public void setMode(ScratchTextViewMode mode) {
        this.mode = mode;
        this.invalidate();
    }

    // ENUMS

    public enum ScratchTextViewMode {
        /**
         * NORMAL, WIN and LOSE draw a single palette. The two NORMAL_TO modes blend from NORMAL's
         * palette toward the other one by progress.
         */
        NORMAL,
        NORMAL_TO_WIN,
        NORMAL_TO_LOSE,
        WIN,
        LOSE
    }
}
