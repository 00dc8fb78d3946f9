/*
 * Sprite with three ways to advance: stepwise physics in move, a closed form from the start point
 * in moveLinear, and interpolation toward a target in drawInterpolated, which moves, fades and
 * draws in one call. All three leave the alpha field negative when the sprite is done, and
 * isExpired checks that before notifying the listener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

class ParticleSprite {
    public Paint paint;
    public PointF position;
    public PointF startPosition;
    public PointF velocity;
    public Easing easing;
    public ParticleListener listener;
    public PointF target;
    public PointF acceleration;
    public float alpha;
    /**
     * Travel time for drawInterpolated, but a fade rate per unit of elapsed in move and
     * moveLinear.
     */
    public float duration;
    public float scale;
    /**
     * Time accumulated by drawInterpolated; isExpired resets it to zero when it notifies a
     * listener.
     */
    private float elapsed;

    /**
     * Multiplies the elapsed argument in moveLinear.
     */
    float timeScale = 4;
    private Matrix matrix;
    protected Bitmap bitmap;

    /**
     * Adds onto the pending acceleration; move and moveLinear clear it after use, so it affects
     * only the next step.
     */
    public void addAcceleration(PointF acceleration) {
        this.acceleration.x += acceleration.x;
        this.acceleration.y += acceleration.y;
    }

    public ParticleSprite(PointF position, PointF velocity, PointF acceleration, Bitmap bitmap) {
        this.acceleration = acceleration;
        this.velocity = velocity;
        this.position = position;
        // startPosition is a copy of position, so move() shifts only position, and moveLinear()
        // reads the original point.
        startPosition = new PointF(position.x, position.y);
        alpha = 1.0f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
        this.bitmap = bitmap;
        // Centres the bitmap on position.
        matrix.setTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        duration = 0.6f;
        scale = 0.5f;
    }


    public ParticleSprite() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }


    /**
     * startPosition refers to the same PointF as position, and the zero translate puts the
     * bitmap's top-left on the point. In the shown code only SpriteGroup.emitRandom fills in the
     * target and easing that drawInterpolated reads.
     */
    public ParticleSprite(PointF position, Bitmap bitmap) {

        this.position = position;
        startPosition = position;
        alpha = 1.0f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
        this.bitmap = bitmap;
        matrix.setTranslate(0, 0);
        duration = 0.6f;
        scale = 0.5f;
    }

    void updateAndDraw(float elapsed, Canvas canvas, int scaleX, int scaleY) {
        move(elapsed);
        draw(canvas, scaleX, scaleY);
    }

    void updateAndDrawLinear(float elapsed, Canvas canvas, int scaleX, int scaleY) {
        moveLinear(elapsed);
        draw(canvas, scaleX, scaleY);
    }

    void drawInterpolated(float elapsed, Canvas canvas) {
        canvas.save();
        // t is 0 on the first call and reaches 1 once accumulated time equals duration;
        // this.elapsed grows only after drawing, so the first frame draws at t = 0.
        float t = this.elapsed / duration;

        // The field alpha drives expiry and turns negative once t exceeds 1, while the drawn
        // opacity comes from the local alpha below.
        alpha = 1 - t;

        float interX = startPosition.x + ((target.x - startPosition.x) * t);

        // Only the vertical position is eased; horizontal movement stays linear in t.
        float easedT = easing.apply(t);

        float interY = startPosition.y + ((target.y - startPosition.y) * easedT);

        // fully opaque until alphaFallout, then fades linearly to zero at t = 1
        float alphaFallout = 0.7f;
        // alphaConstant is 1 / -0.3, about -3.33, so at t = 0.85 the opacity is -3.33 * 0.85 +
        // 3.33 = 0.5, drawn as 127.
        float alphaConstant = 1 / (alphaFallout - 1);
        float alpha = t < alphaFallout ? 1 : alphaConstant * t - alphaConstant;

        if (alpha < 0) {
            paint.setAlpha(0);
        } else {

            paint.setAlpha((int) (alpha * 255));
        }

        canvas.translate(interX, interY);

        if (bitmap != null) {
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, matrix, paint);
        } else {

            // Without a bitmap a circle of radius 3 is drawn with the same paint.
            canvas.drawCircle(0, 0, 3, paint);
        }

        canvas.restore();
        this.elapsed += elapsed;
    }

    void move(float elapsed) {
        // Position advances with the old velocity plus half a*dt², then velocity takes a*dt.
        position.x += velocity.x * elapsed + acceleration.x * elapsed * elapsed * 0.5;
        position.y += velocity.y * elapsed + acceleration.y * elapsed * elapsed * 0.5;
        velocity.x += acceleration.x * elapsed;
        velocity.y += acceleration.y * elapsed;
        alpha -= duration * elapsed;
        acceleration.x = 0;
        acceleration.y = 0;
    }

    void moveLinear(float elapsed) {
        // The elapsed argument is treated as total time from startPosition, not a step, and is
        // stretched by timeScale: velocity.x 10 with elapsed 0.5 and no acceleration gives x =
        // start + 20.
        position.x = (float) (startPosition.x + velocity.x * timeScale * elapsed + acceleration.x * timeScale * elapsed * timeScale * elapsed * 0.5);
        position.y = (float) (startPosition.y + velocity.y * timeScale * elapsed + acceleration.y * timeScale * elapsed * timeScale * elapsed * 0.5);
        // With duration 0.6, alpha reaches zero at elapsed 1 / (0.6 * 4), about 0.42, after which
        // the sprite expires.
        alpha = 1 - duration * timeScale * elapsed;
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
        // Position is multiplied by the group's scale factors, unlike drawInterpolated, which
        // draws at raw coordinates.
        canvas.translate(position.x * scaleX, position.y * scaleY);

        if (bitmap != null) {
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, matrix, paint);
        }

        canvas.restore();
    }

    /**
     * Expiry is reported whenever alpha is negative; the listener call and elapsed reset happen
     * only when a listener is set.
     */
    boolean isExpired() {
        if (alpha < 0) {
            if (listener != null) {
                elapsed = 0;
                listener.onFinished();
            }
            return true;
        } else {
            return false;
        }
    }
}
