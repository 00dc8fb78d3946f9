/*
 * Feeds a sprite group with sprites that travel from random points near origin toward a shared
 * target: one at construction, then one whenever more than 0.1 time units have passed, until
 * maxEmissions more have been added. Sprite scale grows with screen size, and each update emits if
 * due, then steps, draws and prunes the group.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.brisaro.common.CommonApplication;

import java.util.Random;

public class ParticleEmitter implements ParticleListener {
    public PointF origin;
    public SpriteGroup particles;
    private float spawnRadius;
    protected Bitmap bitmap;
    public float elapsed = 0;
    public int emitCount = 0;
    private Random random;
    float maxEmissions;
    float densityScale;


    public ParticleEmitter(PointF origin, PointF target, Bitmap bitmap, float spawnRadius, float maxEmissions, int scaleX, int scaleY) {
        this.origin = origin;
        this.spawnRadius = spawnRadius;
        this.bitmap = bitmap;
        // Large screens scale sprites by 1.5 and extra-large ones by 2; other sizes use 1.
        int screenLayout = CommonApplication.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                densityScale = 1.5f;
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                densityScale = 2.0f;
                break;

            default:
                densityScale = 1;
        }

        random = new Random();
        this.maxEmissions = maxEmissions;
        particles = new SpriteGroup(this.origin, target, scaleX, scaleY);
        // Scale is random in [1.1, 1.9) times densityScale, e.g. 2.2 to 3.8 on extra-large
        // screens; spawnRadius is passed as the sprite's duration, the time drawInterpolated takes
        // to reach the target.
        particles.emitRandom(this.bitmap, this.spawnRadius, (float) (1.1 + Math.random() * 0.8) * densityScale, this);
    }


    public void update(float deltaTime, Canvas canvas) {
        // elapsed counts time since the last emission; it is reset on emit and advanced after
        // drawing.
        if (elapsed > 0.1 && emitCount < maxEmissions) {
            particles.emitRandom(this.bitmap, this.spawnRadius, (float) (1.1 + Math.random() * 0.8) * densityScale, this);
            elapsed = 0;
            emitCount++;
        }
        particles.updateAndDrawEased(deltaTime, canvas);

        elapsed += deltaTime;
    }

    @Override
    public void onFinished() {

    }
}
