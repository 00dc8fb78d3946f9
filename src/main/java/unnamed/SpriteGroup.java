/*
 * Owns ParticleSprites started around an origin, and each frame steps, draws and removes them in
 * one of three modes matching the sprite's physics, closed-form and target-interpolation paths.
 * The group's scale factors go to the first two modes, and an expired sprite is removed right
 * after the draw in which it expired.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.brisaro.common.CommonApplication;

import java.util.ArrayList;

public class SpriteGroup {
    ArrayList<ParticleSprite> particles;
    public PointF origin;
    private int scaleX;
    private int scaleY;
    private PointF target;

    /**
     * Leaves target null; updateAndDrawEased needs sprites from a group built with the target
     * constructor.
     */
    public SpriteGroup(PointF origin, int scaleX, int scaleY) {
        this.origin = origin;
        particles = new ArrayList<ParticleSprite>();
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public SpriteGroup(PointF origin, PointF target, int scaleX, int scaleY) {
        this.origin = origin;
        this.target = target;
        particles = new ArrayList<ParticleSprite>();
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }


    /**
     * Reaches only sprites already in the list; sprites added later start without this
     * acceleration.
     */
    public void addAcceleration(PointF acceleration) {
        for (ParticleSprite sprite : particles) {
            sprite.addAcceleration(acceleration);
        }
    }

    public void addParticle(PointF velocity, PointF acceleration, Bitmap bitmap, float duration, float scale) {
        // Each sprite starts at its own copy of origin, so moving it leaves origin unchanged.
        ParticleSprite sprite = new ParticleSprite(new PointF(origin.x, origin.y), velocity, acceleration, bitmap);
        sprite.duration = duration;
        sprite.scale = scale;
        particles.add(sprite);
    }

    public void emitRandom(Bitmap bitmap, float duration, float scale, ParticleListener particleListener) {
        float range = 70;
        // Offsets are 0 to 70 density-independent units right and down, scaled by screen density:
        // at density 2 a sprite lands up to 140 pixels from origin on each axis.
        float x = (float) (origin.x + CommonApplication.getInstance().getDisplayMetrics().density * (Math.random() * range));
        float y = (float) (origin.y + CommonApplication.getInstance().getDisplayMetrics().density * (Math.random() * range));
        ParticleSprite sprite = new ParticleSprite(new PointF(x, y), bitmap);
        sprite.duration = duration;
        sprite.scale = scale;
        // All emitted sprites share the group's target PointF and the one linear easing instance.
        sprite.target = target;
        sprite.listener = particleListener;
        sprite.easing = LinearEasing.getInstance();
        particles.add(sprite);
    }

    public void updateAndDraw(float elapsed, Canvas canvas) {
        // Backward iteration keeps removal by index from skipping sprites.
        for (int i = particles.size() - 1; i >= 0; --i) {
            ParticleSprite sprite = particles.get(i);
            sprite.updateAndDraw(elapsed, canvas, scaleX, scaleY);

            if (sprite.isExpired()) {
                particles.remove(i);
            }
        }

    }

    public void updateAndDrawLinear(float elapsed, Canvas canvas) {
        for (int i = particles.size() - 1; i >= 0; --i) {
            ParticleSprite sprite = particles.get(i);
            sprite.updateAndDrawLinear(elapsed, canvas, scaleX, scaleY);

            if (sprite.isExpired()) {
                particles.remove(i);
            }
        }

    }

    public void updateAndDrawEased(float elapsed, Canvas canvas) {
        for (int i = particles.size() - 1; i >= 0; --i) {
            ParticleSprite sprite = particles.get(i);
            sprite.drawInterpolated(elapsed, canvas);

            if (sprite.isExpired()) {
                particles.remove(i);
            }
        }

    }
}
