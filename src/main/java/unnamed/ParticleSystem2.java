/*
 * Runs a pooled bitmap particle effect inside a container view. A fixed number of particles is
 * made up front and kept idle; an animation clock calls updateParticles with milliseconds since
 * start, which moves particles from idle to active at the emission rate, applies initializers once
 * and modifiers on every tick, and returns particles whose update fails to the idle list. A
 * ParticleField added to the container is handed the active list to draw, and finish removes it
 * and returns all particles to the pool.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.brisaro.common.particlesystem.particlesNew.ParticleField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class ParticleSystem2 {
    private List<Particle> activeParticles;
    private List<Particle> idleParticles;
    private List<ParticleModifier> modifiers;
    /**
     * Initializers run in the order added, so a later one overwrites fields an earlier one set.
     */
    private List<ParticleInitializer> initializers;
    private Random random = new Random();
    private Timer timer;
    private boolean stopped = false;

    private int originX;
    private int originY;

    private ParticleField field;
    private ViewGroup container;
    private int particleCount;
    private long particleLifetime;
    private long duration;

    private int emittedCount;
    private float emissionRate;

    private ValueAnimation animator;
    private long elapsed;


    /**
     * The container is looked up by id in the activity, so that view must exist there when the
     * system is built.
     */
    private ParticleSystem2(int parentViewId, Activity ctx, int maxParticles, long particleLifeMillis) {
        container = (ViewGroup) ctx.findViewById(parentViewId);
        modifiers = new ArrayList<ParticleModifier>();
        initializers = new ArrayList<ParticleInitializer>();
        particleCount = maxParticles;
        // The same list object is handed to the field through setParticles, hence the synchronized
        // wrapper.
        activeParticles = Collections.synchronizedList(new ArrayList<Particle>());
        idleParticles = new ArrayList<Particle>();
        particleLifetime = particleLifeMillis;
    }

    public ParticleSystem2(int parentViewId, Activity ctx, int maxParticles, Drawable particleImage, long particleLifeMillis) {
        this(parentViewId, ctx, maxParticles, particleLifeMillis);
        // Pool size is fixed here; any other drawable type leaves the pool empty, so nothing is
        // ever emitted.
        if (particleImage instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) particleImage).getBitmap();
            for (int i = 0; i < particleCount; i++) {
                idleParticles.add(new Particle(bmp));
            }
        } else if (particleImage instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) particleImage;
            for (int i = 0; i < particleCount; i++) {
                // All animated particles share this one AnimationDrawable and read their frames
                // from it.
                idleParticles.add(new AnimatedParticle(animation));
            }
        }
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public ParticleSystem2 addDirectionInitializer(float fromSpeed, float toSpeed, int fromAngle, int toAngle) {
        initializers.add(new DirectionInitializer(fromSpeed, toSpeed, fromAngle, toAngle));
        return this;
    }

    public ParticleSystem2 addPositionInitializer(float minX, float maxX, float minY, float maxY) {
        initializers.add(new PositionInitializer(minX, maxX, minY, maxY));
        return this;
    }

    public ParticleSystem2 addScaleRange(float minScale, float maxScale) {
        initializers.add(new ScaleInitializer(minScale, maxScale));
        return this;
    }

    public ParticleSystem2 addRotationSpeed(float rotationSpeed) {
        // Equal bounds make the random range zero, so every particle gets exactly rotationSpeed.
        initializers.add(new RotationSpeedInitializer(rotationSpeed, rotationSpeed));
        return this;
    }

    public ParticleSystem2 addSpeedAtAngle(float speed, int angle) {
        // Equal bounds give every particle the same speed and angle.
        initializers.add(new SpeedAngleInitializer(speed, speed, angle, angle));
        return this;
    }

    public ParticleSystem2 addAlphaFade(long duration, Interpolator interpolator) {
        // Modifier times are relative to each particle's begin, so the fade covers the last
        // duration ms of life: lifetime 1000 and duration 300 fade from 255 at 700 to 0 at 1000.
        modifiers.add(new AlphaModifier(255, 0, particleLifetime - duration, particleLifetime, interpolator));
        return this;
    }

    public ParticleSystem2 addLinearAlphaFade(long duration) {
        return addAlphaFade(duration, new LinearInterpolator());
    }

    public void start(int viewIndex, View source, int particlesPerSecond) {
        computeOrigin(source);
        emittedCount = 0;
        // Rate per millisecond: 50 per second gives 0.05, so by timestamp 200 up to 10 particles
        // have been emitted.
        emissionRate = particlesPerSecond / 1000f;
        field = new ParticleField(container.getContext());
        container.addView(field, viewIndex);
        // -1 means particles are emitted without a time limit
        duration = -1;
        field.setParticles(activeParticles);
        elapsed = 0;
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so the clock effectively runs until
        // stop cancels it.
        runAnimation(new LinearInterpolator(), Integer.MAX_VALUE);
    }

    private void runAnimation(Interpolator interpolator, long duration) {
        // The animated value is set to run from 0 to duration over duration milliseconds, and each
        // update passes it on as the timestamp in milliseconds since start.
        animator = ValueAnimation.ofInt(new int[]{0, (int) duration});
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimation.ValueUpdateListener() {
            @Override
            public void onValueUpdate(ValueAnimation animation) {
                long timestamp = (Integer) animation.getAnimatedValue();

                updateParticles(timestamp);
            }
        });
        animator.addListener(new Animator2.AnimationListener() {
            @Override
            public void onAnimationStart(Animator2 animation) {
            }

            @Override
            public void onAnimationRepeat(Animator2 animation) {
            }

            @Override
            public void onAnimationEnd(Animator2 animation) {
                // Ending and cancelling both remove the field and refill the pool.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator2 animation) {
                finish();
            }
        });
        animator.setInterpolator(interpolator);
        animator.start();
    }

    private void computeOrigin(View source) {
        int[] sourcePos = new int[2];
        int[] containerPos = new int[2];

        source.getLocationInWindow(sourcePos);
        container.getLocationInWindow(containerPos);

        // Centre of the source view in container coordinates: a 50x40 source at window (100,200)
        // in a container at (0,80) gives (125,140).
        originX = sourcePos[0] + source.getWidth() / 2 - containerPos[0];
        originY = sourcePos[1] + source.getHeight() / 2 - containerPos[1];
    }

    private void emitParticle(long timestamp) {
        // Takes the head of the idle list; the caller's loop checks it is not empty.
        Particle p = idleParticles.remove(0);
        p.reset(particleLifetime, originX, originY);
        for (int i = 0; i < initializers.size(); i++) {
            initializers.get(i).initialize(p, random);
        }
        // Every particle shares the one modifiers list.
        p.begin(timestamp, modifiers);
        activeParticles.add(p);
        emittedCount++;
    }

    private void updateParticles(long timestamp) {
        // Emits until the count catches up with rate * timestamp, so a late tick emits several
        // particles at once; a positive duration ends emission from that timestamp on.
        while (((duration > 0 && timestamp < duration) || duration == -1) && !idleParticles.isEmpty() && emittedCount < emissionRate * timestamp) {
            emitParticle(timestamp);
        }
        for (int i = 0; i < activeParticles.size(); i++) {
            // A false update means the lifetime has passed or a one-shot animation has ended; the
            // particle goes back to idle, and i steps back so the shifted next element is not
            // skipped.
            if (!activeParticles.get(i).update(timestamp)) {
                Particle p = activeParticles.remove(i);
                i--;
                idleParticles.add(p);
            }
        }
        if (!stopped && field != null) {
            field.postInvalidate();
        }
    }

    /**
     * Returning every active particle to idle lets a later start reuse the whole pool.
     */
    private void finish() {
        container.removeView(field);
        field = null;
        container.postInvalidate();
        idleParticles.addAll(activeParticles);
        activeParticles.clear();
    }

    public void stop() {
        // Cancelling reaches finish through the animation listener.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            finish();
        }
    }
}
