package com.brisaro.common.luckywheel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brisaro.common.CommonApplication;

import java.util.List;

import unnamed.Prize;

/**
 * The wheel of LuckyWheelView. Angles are in radians, clockwise; sector i is under the nail while
 * angle is within sectorOffset of i * sectorAngle. The owner moves state; update integrates
 * angle and angularVelocity with the current acceleration, in time scaled by the speed factor.
 */
public class Wheel {

    public enum State {
        START, ACCELERATE, CONSTANT, DECELERATE, STOP
    }

    private static final float FULL_TURN = (float) (2.0 * Math.PI);

    public State state = State.START;
    public float radius;
    public float angle;
    public float angularVelocity;
    public float maxAngularVelocity;
    public float acceleration;
    /**
     * How far the wheel runs past its target before it is pushed back onto it.
     */
    public float stopDistance;
    public float sectorAngle;
    public float sectorOffset;
    public List<Prize> prizes;

    private Bitmap bitmap;
    private Matrix matrix;
    private Paint bitmapPaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private float speedFactor = 1.0f;
    private float dragSpeed;

    public Wheel(Bitmap bitmap, List<Prize> prizes) {
        this.bitmap = bitmap;
        this.prizes = prizes;

        radius = bitmap.getWidth() * 0.5f;
        sectorAngle = FULL_TURN / prizes.size();
        sectorOffset = sectorAngle * 0.5f;
        stopDistance = sectorOffset * 0.5f;
        maxAngularVelocity = (float) Math.PI;

        matrix = new Matrix();
        matrix.setTranslate(-bitmap.getWidth() * 0.5f, -bitmap.getHeight() * 0.5f);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(12.0f
                * CommonApplication.getInstance().getDisplayMetrics().density);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(CommonApplication.getInstance().boldFont);
    }

    /**
     * Multiplies the simulated time, so 3 runs every phase three times as fast.
     */
    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    /**
     * Angular speed given by a drag; in START the wheel turns with it and it dies away.
     */
    public void setDragSpeed(float dragSpeed) {
        this.dragSpeed = dragSpeed;
    }

    public float getDragSpeed() {
        return dragSpeed;
    }

    /**
     * Sets a deceleration that brings the wheel, after at least two more turns, to rest
     * stopDistance past the point offset into sector index (offset runs from 0 to sectorOffset).
     */
    public void setTarget(int index, float offset) {
        float target = index * sectorAngle - sectorOffset * 0.5f + offset + stopDistance;
        float distance = (target - angle) % FULL_TURN;
        if (distance < 0.0f) {
            distance += FULL_TURN;
        }
        distance += 2.0f * FULL_TURN;
        acceleration = -(angularVelocity * angularVelocity) / (2.0f * distance);
    }

    public void update(float elapsedTimeS) {
        float dt = elapsedTimeS * speedFactor;

        if (state == State.START) {
            dragSpeed = Math.max(0.0f, dragSpeed - dt);
            angularVelocity = dragSpeed;
            angle += angularVelocity * dt;
        } else {
            float nextVelocity = angularVelocity + acceleration * dt;
            if (angularVelocity != 0.0f && (nextVelocity > 0.0f) != (angularVelocity > 0.0f)) {
                // the motion turns within this step: stop exactly at the turning point
                angle -= angularVelocity * angularVelocity / (2.0f * acceleration);
                angularVelocity = 0.0f;
            } else {
                angle += (angularVelocity + nextVelocity) * 0.5f * dt;
                angularVelocity = nextVelocity;
            }
        }

        angle %= FULL_TURN;
        if (angle < 0.0f) {
            angle += FULL_TURN;
        }
    }

    /**
     * Draws the wheel centred on (x, y), with prize i drawn i sectors anticlockwise from the top.
     */
    public void draw(Canvas canvas, float x, float y) {
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        for (int i = 0; i < prizes.size(); i++) {
            Prize prize = prizes.get(i);

            canvas.save();
            canvas.rotate((float) Math.toDegrees(-i * sectorAngle));
            canvas.drawBitmap(prize.icon, -prize.icon.getWidth() * 0.5f,
                    -radius * 0.85f, bitmapPaint);
            textPaint.getTextBounds(prize.text, 0, prize.text.length(), textBounds);
            canvas.drawText(prize.text, -textBounds.width() * 0.5f, -radius * 0.85f
                    + prize.icon.getHeight() + textBounds.height() * 1.5f, textPaint);
            canvas.restore();
        }

        canvas.restore();
    }
}
