/*
 * Sprite that moves by constant-acceleration steps and fades out, drawn centred on its position.
 * updateAndDraw advances motion and alpha by one step and then draws; isExpired reports the sprite
 * done once alpha drops below zero and fires the callback if one is set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

class FadingSprite {
    public Paint paint;
    public PointF position;
    public PointF startPosition;
    public PointF velocity;
    public PointF acceleration;
    public float alpha;
    public float fadeRate;
    public float scale;
    public FinishCallback callback;
    float sizeFactor = 4;
    private Matrix matrix;
    protected Bitmap bitmap;
    private float expiredTime;

    public FadingSprite(PointF position, PointF velocity, PointF acceleration, Bitmap bitmap) {
        this.acceleration = acceleration;
        this.velocity = velocity;
        this.position = position;
        startPosition = position;
        alpha = 1.0f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
        this.bitmap = bitmap;
        // Shifts drawing by half the bitmap so the bitmap's centre sits on position.
        matrix.setTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        fadeRate = 0.6f;
        scale = 0.5f;
    }


    /**
     * Builds only the paint; position, velocity and acceleration stay null and must be set before
     * move, and with no bitmap draw skips the bitmap.
     */
    public FadingSprite() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }


    void updateAndDraw(float elapsed, Canvas canvas, int scaleX, int scaleY) {
        move(elapsed);
        draw(canvas, scaleX, scaleY);
    }

    void move(float elapsed) {
        // Displacement uses the velocity from before this step, then velocity is updated: s +=
        // v*dt + a*dt²/2.
        position.x += velocity.x * elapsed + acceleration.x * elapsed * elapsed * 0.5;
        position.y += velocity.y * elapsed + acceleration.y * elapsed * elapsed * 0.5;
        velocity.x += acceleration.x * elapsed;
        velocity.y += acceleration.y * elapsed;
        // Alpha falls by fadeRate per unit of elapsed; from 1.0 at the default 0.6 it goes
        // negative after about 1.67 units.
        alpha -= fadeRate * elapsed;
        // Acceleration is cleared here, so any set on the sprite acts for a single step only.
        acceleration.x = 0;
        acceleration.y = 0;
    }


    void draw(Canvas canvas, int scaleX, int scaleY) {
        canvas.save();
        if (alpha < 0) {
            paint.setAlpha(0);
        } else {
            paint.setAlpha((int) (alpha * 255));
        }

        canvas.translate(position.x * scaleX, position.y * scaleY);

        if (bitmap != null) {
            // Scaling after the translate scales around the sprite's position rather than the
            // canvas origin.
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, matrix, paint);
        }

        canvas.restore();
    }

    boolean isExpired() {
        if (alpha < 0) {
            if (callback != null) {
                expiredTime = 0;
                callback.onFinished();
            }
            return true;
        } else {
            return false;
        }
    }
}
