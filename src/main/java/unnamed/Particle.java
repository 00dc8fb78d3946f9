/*
 * Pooled particle whose position, rotation and modifier effects are computed from time since
 * begin, then drawn as a bitmap through a rotate-scale-translate matrix. A particle is reset with
 * a lifetime and spawn point, begun with a start timestamp and modifier list, then updated with
 * absolute timestamps until update returns false.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import java.util.List;

public class Particle {
    protected Bitmap bitmap;
    public float positionX;
    public float positionY;
    public float spawnX;
    public float spawnY;
    public float scale = 1.0f;
    public int alpha = 255;
    private int pivotX;
    private int pivotY;
    public float initialRotation = 0;
    private float currentRotation;
    public float angularVelocity = 0;
    public float velocityX = 0;
    public float velocityY = 0;
    public float accelerationX;
    public float accelerationY;
    private boolean additive;

    private long lifetime;
    protected long startTime;

    private List<ParticleModifier> modifiers;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    protected Particle() {
    }

    public Particle(Bitmap b) {
        this();
        bitmap = b;
    }

    /**
     * Velocity, acceleration and rotation fields are left as they were, so a reused particle keeps
     * them unless an initializer sets them again.
     */
    public void reset(long lifetime, float spawnX, float spawnY) {
        scale = 1.0f;
        alpha = 255;
        // The pivot is the bitmap centre; spawn is shifted by it so the centre lands on the given
        // point, e.g. a 40x20 bitmap spawned at (100,100) stores spawn (80,90).
        pivotX = bitmap.getWidth() / 2;
        pivotY = bitmap.getHeight() / 2;
        this.spawnX = spawnX - pivotX;
        this.spawnY = spawnY - pivotY;
        positionX = this.spawnX;
        positionY = this.spawnY;
        this.lifetime = lifetime;
    }

    public boolean update(long timestamp) {
        boolean result = false;
        long currentTime = timestamp - startTime;
        // Alive while elapsed time is at most lifetime, so elapsed equal to lifetime still
        // updates.
        if (currentTime <= lifetime) {
            // Closed form from spawn in elapsed milliseconds: velocity is per millisecond and the
            // acceleration term is a*t² with no half factor.
            positionX = spawnX + velocityX * currentTime + accelerationX * currentTime * currentTime;
            positionY = spawnY + velocityY * currentTime + accelerationY * currentTime * currentTime;
            // angularVelocity is in degrees per second, hence milliseconds divided by 1000.
            currentRotation = initialRotation + angularVelocity * currentTime / 1000;
            // Modifiers run in list order and receive elapsed time, not the absolute timestamp.
            for (int i = 0; i < modifiers.size(); i++) {
                modifiers.get(i).modify(this, currentTime);
            }
            result = true;
        }
        return result;
    }

    public void draw(Canvas canvas) {
        matrix.reset();
        // Rotate and scale about the pivot in bitmap space first, then move the bitmap's top-left
        // to position.
        matrix.postRotate(currentRotation, pivotX, pivotY);
        matrix.postScale(scale, scale, pivotX, pivotY);
        matrix.postTranslate(positionX, positionY);
        paint.setAlpha(alpha);
        if (Build.VERSION.SDK_INT >= 14 && additive) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Must run before update, which iterates this modifier list.
     */
    public Particle begin(long timestamp, List<ParticleModifier> modifiers) {
        startTime = timestamp;
        this.modifiers = modifiers;
        return this;
    }

}
