/*
 * Builds an animated night scene as a view: the constructor inflates a layout, paints a vertical
 * gradient behind it, adds 50 randomly placed stars, then builds one animator per moving element
 * and plays them all together in a single AnimatorSet. Each element animator either repeats
 * infinitely or restarts itself from its own end listener after a fresh, often random, start
 * delay. Sizes are given in dp and converted to pixels with the display density from
 * CommonApplication, and the whole scene is scaled to the screen's short side from ScreenLayout.
 * releaseAnimations removes the restart listeners and cancels the set, while stop only detaches
 * the view from its parent.
 */
package com.brisaro.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collection;

import com.brisaro.tango.slots.R;
import unnamed.ScreenLayout;
import unnamed.SeasonalView;

/**
 * API 11 is needed for property animators and view properties such as setScaleX, setPivotX and
 * rotation, which every animator here depends on.
 */
@TargetApi(11)
public class HalloweenSeasonalView extends FrameLayout implements SeasonalView {

    /**
     * Holds the moon images; getMoonAnimator moves this whole layer along an arc.
     */
    private final FrameLayout moonLayer;
    private final ImageView fullMoon;
    private final ImageView fullMoonGlow;
    private final ImageView scene;
    private final ImageView raven;
    private final ImageView ravenHead;
    private final ImageView ravenEye;
    private final ImageView walkingZombie;
    private final ImageView ghost;
    private final ImageView pumpkinEyes;
    private final ImageView pumpkinEyesGlow;
    private final ImageView houseLightsUpper;
    private final ImageView houseLightsMiddle;
    private final ImageView houseLightsBottom;
    private final ImageView spider;
    /**
     * Three bat sprites; the array index also sets each bat's starting flap frame.
     */
    private final ImageView[] bats;
    /**
     * Created in code rather than taken from the layout, one twinkle animator each.
     */
    private final ImageView[] stars;
    /**
     * Moved up and down as a unit, while handPalm inside it rotates on its own pivot.
     */
    private final FrameLayout hand;
    private final ImageView handPalm;
    private final ImageView handBase;
    private final ImageView graveParticle1;
    private final ImageView graveParticle2;
    private final ImageView graveParticle3;
    private final LinearLayout spiderWithWeb;
    private final FrameLayout container;

    /**
     * Parent of every animator in animators; it is started once, at the end of the constructor.
     */
    private final AnimatorSet animatorSet;
    /**
     * Kept so releaseAnimations can strip the restart listeners from each child animator.
     */
    private Collection<Animator> animators;

    public HalloweenSeasonalView(Context context) {
        super(context);

        // The layout is attached to this view, so the findViewById calls below search it.
        inflate(context, R.layout.halloween_seasonal_layout, this);

        //Do not find the layers, find the layout
        container = (FrameLayout) findViewById(R.id.layout);

        //and set the gradient background in code
        container.setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // getHeight and getWidth resolve to the enclosing view, since Drawable has
                // neither, so the gradient spans the whole view with its three colours at 0, 80%
                // and 100% of the height. The shader and Paint are rebuilt on every draw so they
                // follow size changes.
                final LinearGradient linearGradient = new LinearGradient(
                        0,
                        0,
                        0,
                        getHeight(),
                        new int[]{ 0xff000000, 0xffa8edff, 0xff00303d },
                        new float[]{ 0, 0.8f, 1 },
                        Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(linearGradient);
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }

            @Override
            public void setAlpha(int alpha) {}

            @Override
            public void setColorFilter(ColorFilter colorFilter) {}

            @Override
            public int getOpacity() {
                // OPAQUE tells the framework that this background covers everything behind it.
                return PixelFormat.OPAQUE;
            }
        });

        //And the rest of the layers...
        moonLayer = (FrameLayout) findViewById(R.id.moon);
        fullMoon = (ImageView) findViewById(R.id.full_moon);
        fullMoonGlow = (ImageView) findViewById(R.id.full_moon_glow);
        scene = (ImageView) findViewById(R.id.scene);
        raven = (ImageView) findViewById(R.id.raven);
        ravenHead = (ImageView) findViewById(R.id.raven_head);
        ravenEye = (ImageView) findViewById(R.id.raven_eye);
        walkingZombie = (ImageView) findViewById(R.id.walking_zombie);
        ghost = (ImageView) findViewById(R.id.ghost);
        pumpkinEyes = (ImageView) findViewById(R.id.pumkin_eyes);
        pumpkinEyesGlow = (ImageView) findViewById(R.id.pumkin_eyes_glow);
        houseLightsUpper = (ImageView) findViewById(R.id.house_lights_upper);
        houseLightsMiddle = (ImageView) findViewById(R.id.house_lights_middle);
        houseLightsBottom = (ImageView) findViewById(R.id.house_lights_bottom);
        bats = new ImageView[3];
        bats[0] = (ImageView) findViewById(R.id.bat1);
        bats[1] = (ImageView) findViewById(R.id.bat2);
        bats[2] = (ImageView) findViewById(R.id.bat3);
        spider = (ImageView) findViewById(R.id.spider);

        //hand and its rotation pivot
        hand = (FrameLayout) findViewById(R.id.hand);
        handPalm = (ImageView) findViewById(R.id.hand_palm);
        handBase = (ImageView) findViewById(R.id.hand_base);

        // The pivot sits 17 dp across and 45 dp down (with density 2: 34 px and 90 px), so the
        // palm rotations in getHandAnimator turn around that point instead of the view centre.
        handPalm.setPivotX(((float)34/2) * CommonApplication.getInstance().getDisplayMetrics().density);
        handPalm.setPivotY(45 * CommonApplication.getInstance().getDisplayMetrics().density);

        //dust particles
        graveParticle1 = (ImageView) findViewById(R.id.grave_particle_1);
        graveParticle2 = (ImageView) findViewById(R.id.grave_particle_2);
        graveParticle3 = (ImageView) findViewById(R.id.grave_particle_3);

        //enlarge the particles
        graveParticle1.setScaleX(2);
        graveParticle1.setScaleY(2);
        graveParticle2.setScaleX(2);
        graveParticle2.setScaleY(2);
        graveParticle3.setScaleX(2);
        graveParticle3.setScaleY(2);

        spiderWithWeb = (LinearLayout) findViewById(R.id.spiderWithWeb);
        // The pivot is 10.5 dp across on the top edge, so the rotations from getSpiderAnimator
        // swing the web and spider from the top like a pendulum.
        spiderWithWeb.setPivotX(((float)21/2) * CommonApplication.getInstance().getDisplayMetrics().density);
        spiderWithWeb.setPivotY(0);

        spider.setPivotX(((float)21/2) * CommonApplication.getInstance().getDisplayMetrics().density);
        spider.setPivotY(0);

        //generate 50 stars on the sky, with random placements and sizings
        final int starLength = 50;

        stars = new ImageView[starLength];
        for (int i=0; i<starLength; i++) {
            final ImageView star = new ImageView(context);
            // A random scale factor between 0.1 and 0.8, applied to the star below.
            final float size = 0.1f + 0.7f * (float)Math.random();
            stars[i] = star;
            star.setImageResource(R.drawable.halloween_seasonal_star);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Random offsets from the top-left corner: 0 to 569 dp across and 0 to 300 dp down,
            // converted to pixels and truncated to int.
            layoutParams.leftMargin = (int)(Math.random() * 569*CommonApplication.getInstance().displayMetrics.density);
            layoutParams.topMargin = (int)(Math.random() * 300*CommonApplication.getInstance().displayMetrics.density);
            // Index 0 puts each star first in the child list, so stars are drawn beneath every
            // layer from the layout.
            container.addView(star, 0,layoutParams);

            star.setScaleX(size);
            star.setScaleY(size);
        }

        //animate all those views!
        animators = new ArrayList<Animator>();
        animators.add(getHandAnimator());
        animators.add(getMoonAnimator());
        animators.add(getPumpkinAnimator());
        animators.add(getGhostAnimator());
        animators.add(getBirdAnimator());
        animators.add(getSpiderAnimator());

        //add the two animators for bats (switching sprites + gliding through the screen)
        for(int i=0; i < bats.length; i++) {
            animators.add(createFloatAwayAnimator(bats[i]));
            // Passing i gives the three bats different starting frames, so their wings never flap
            // in sync.
            animators.add(createBatFlapAnimator(bats[i], i));
        }

        //add the animators that occasionally switch between two visibility modes (for light windows)
        animators.add(createVisibilityToggleAnimator(houseLightsUpper));
        animators.add(createVisibilityToggleAnimator(houseLightsMiddle));
        animators.add(createVisibilityToggleAnimator(houseLightsBottom));

        //add the zombie moving to and fro
        animators.add(getZombieAnimatorX());
        // The X and Y zombie animators share duration and restart delay, so together they trace
        // one rectangular path.
        animators.add(getZombieAnimatorY());

        //add a twinkle animation for each of those 50 stars!
        for (ImageView star : stars) {
            animators.add(createTwinkleAnimator(star));
        }

        // The container is scaled so that 322 dp maps onto the screen's short side. With density
        // 2, scaleFactor is 644 px, and a short side of 1288 px gives a scale of 2.
        final float scaleFactor = 322 * CommonApplication.getInstance().getDisplayMetrics().density;
        float votesContentSizePercentage = ((float)ScreenLayout.screenShortSide / (float)scaleFactor);

        container.setScaleX(votesContentSizePercentage);
        container.setScaleY(votesContentSizePercentage);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // Starting the set starts every child; from then on the self-restarting children keep the
        // scene running.
        animatorSet.start();
    }

    private Animator getHandAnimator() {
        //the palm rotations
        final ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(handPalm, "rotation", -10, 7, -4, 3, -5, 7).setDuration(200);
        rotateAnimator.setRepeatCount(9);
        rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Every grave particle spins and drifts over 1000 ms.
        final long rotationDuration = 500 * 2;

        //going up from the ground, with slight rotation around the top (and some grave-particles that go around the area)
        final ObjectAnimator dustyHandAppearance = ObjectAnimator.ofFloat(hand, "translationY", 0, -77 * CommonApplication.getInstance().getDisplayMetrics().density).setDuration(500);
        //going under the ground
        final ObjectAnimator dustyHandDrowning = ObjectAnimator.ofFloat(hand, "translationY", -77 * CommonApplication.getInstance().getDisplayMetrics().density, 0).setDuration(200);
        // Within one run the hand rises during 0–500 ms and sinks during 1600–1800 ms. The set
        // ends at 2000 ms, when the palm wiggle finishes.
        dustyHandDrowning.setStartDelay(1600);
        final AnimatorSet handSet = new AnimatorSet();
        handSet.playTogether(rotateAnimator,
                dustyHandAppearance,
                dustyHandDrowning,
                createSpinDriftAnimator(graveParticle1, rotationDuration),
                createSpinDriftAnimator(graveParticle2, rotationDuration),
                createSpinDriftAnimator(graveParticle3, rotationDuration));

        handSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The delay only affects the next start, so the first run begins with the parent
                // set and later runs follow 10–20 s after each end.
                handSet.setStartDelay((long)(Math.random()*10000+10000));
                handSet.start();
            }
        });

        return handSet;
    }

    private Animator createSpinDriftAnimator(View graveParticle, long rotationDuration) {

        // Random values are drawn once when the animators are built, so every hand appearance
        // repeats the same particle paths. The turn is between 45 and 225 degrees.
        final ObjectAnimator rotation = ObjectAnimator.ofFloat(graveParticle, "rotation", 0 , 45 + (float)(180*(float)Math.random())).setDuration(rotationDuration);

        // Ends up to 50 dp left or right of the start.
        final ObjectAnimator lateralDrift = ObjectAnimator.ofFloat(graveParticle, "translationX", 0 , (100*((float)Math.random()-0.5f)*CommonApplication.getInstance().getDisplayMetrics().density)).setDuration(rotationDuration);

        // Three keyframes lift the particle by 20–100 dp and drop it back to 0 within the same
        // duration.
        final ObjectAnimator upDown = ObjectAnimator.ofFloat(graveParticle, "translationY", 0, -(20+(float)(Math.random() * 80))*CommonApplication.getInstance().getDisplayMetrics().density, 0).setDuration(rotationDuration);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotation, lateralDrift, upDown);

        return animatorSet;
    }

    private Animator getMoonAnimator() {

        final ObjectAnimator translationX = ObjectAnimator.ofFloat(moonLayer, "translationX", 0, 1).setDuration(240000);
        translationX.setRepeatCount(ValueAnimator.INFINITE);
        translationX.setRepeatMode(ValueAnimator.RESTART);
        // Because the animated values run from 0 to 1, the interpolator's output becomes the
        // translation itself, in pixels. x = 250dp·cos(πt) goes from +250 dp at t=0 through 0 at
        // t=0.5 to −250 dp at t=1.
        translationX.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return (float)(250* CommonApplication.getInstance().getDisplayMetrics().density*Math.cos(Math.PI*input));
            }
        });

        final ObjectAnimator translationY = ObjectAnimator.ofFloat(moonLayer, "translationY", 0, 1).setDuration(240000);
        translationY.setRepeatCount(ValueAnimator.INFINITE);
        translationY.setRepeatMode(ValueAnimator.RESTART);
        // y = 250dp − 250dp·sin(πt) is 250 dp at both ends and 0 at t=0.5. Combined with x, the
        // moon climbs along a half-circle and sinks again over 240 s, then RESTART jumps it back
        // to the start.
        translationY.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return (250* CommonApplication.getInstance().getDisplayMetrics().density)-(float)((250*CommonApplication.getInstance().getDisplayMetrics().density)*Math.sin(Math.PI * input));

            }
        });

        //Full Moon Pulse
        final ObjectAnimator glowAlpha = ObjectAnimator.ofFloat(fullMoonGlow, "alpha", 0.5f, 1f).setDuration(4000);
        // REVERSE with INFINITE makes the glow swing 0.5→1→0.5 in an 8 s cycle that never ends.
        glowAlpha.setRepeatCount(ValueAnimator.INFINITE);
        glowAlpha.setRepeatMode(ValueAnimator.REVERSE);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY, glowAlpha);

        return animatorSet;
    }

    private Animator getPumpkinAnimator() {
        // A 150 ms back-and-forth between 0.85 and 1 alpha gives a fast, constant flicker.
        final ObjectAnimator glowAlpha = ObjectAnimator.ofFloat(pumpkinEyesGlow, "alpha", 0.85f, 1f).setDuration(75);
        glowAlpha.setRepeatCount(ValueAnimator.INFINITE);
        glowAlpha.setRepeatMode(ValueAnimator.REVERSE);

        return glowAlpha;
    }

    private Animator getGhostAnimator() {

        // The ghost fades in over 100 ms, stays for 2000 ms, then fades out over 50 ms.
        final ObjectAnimator alphaUp = ObjectAnimator.ofFloat(ghost, "alpha", 0, 1).setDuration(100);
        final ObjectAnimator alphaDown = ObjectAnimator.ofFloat(ghost, "alpha", 1, 0).setDuration(50);
        alphaDown.setStartDelay(2000);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(alphaUp, alphaDown);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The next appearance comes 5–10 s after the previous fade-out.
                animatorSet.setStartDelay((long)(Math.random() * 5000 + 5000));
                animatorSet.start();
            }
        });

        return animatorSet;
    }

    private Animator createBatFlapAnimator(final ImageView bat, final int startFrame) {
        // A zero-length animator used only as a timer: each end swaps the sprite and starts it
        // again 50 ms later, which keeps the wings flapping.
        final ValueAnimator flapAnimator = ValueAnimator.ofInt(0).setDuration(0);
        flapAnimator.addListener(new AnimatorListenerAdapter() {
            int frame = startFrame;
            @Override
            public void onAnimationEnd(Animator animation) {
                // Frames cycle 0, 1, 2. A bat with startFrame 1 shows frame 2 first, then 0, then
                // 1.
                frame = (frame + 1) % 3;

                // frame is always 0–2 here, so one case always assigns a drawable.
                int bitmapDrawable=0;
                switch (frame) {
                case 0: bitmapDrawable = R.drawable.halloween_seasonal_bat_a; break;
                case 1: bitmapDrawable =R.drawable.halloween_seasonal_bat_b; break;
                case 2: bitmapDrawable = R.drawable.halloween_seasonal_bat_c; break;
                }

                bat.setImageResource(bitmapDrawable);
                flapAnimator.setStartDelay(50);
                flapAnimator.start();
            }
        });

        return flapAnimator;
    }

    private Animator createFloatAwayAnimator(final ImageView bat) {
        // Used as the upward flight distance: 333 dp converted to pixels.
        final float width = 333 * CommonApplication.getInstance().getDisplayMetrics().density;

        int duration = 2000;
        // The bat drifts sideways by a random amount within ±75 dp, fixed when this animator is
        // built.
        final ObjectAnimator horizontalAnimator = ObjectAnimator.ofFloat(bat, "translationX", 0 , (150*((float)Math.random()-0.5f)*CommonApplication.getInstance().getDisplayMetrics().density)).setDuration(duration);

        final ObjectAnimator verticalAnimator = ObjectAnimator.ofFloat(bat, "translationY", 0 , -width).setDuration(duration);
        final ObjectAnimator horizantalScaler = ObjectAnimator.ofFloat(bat, "scaleX", 1 , 3).setDuration(duration);
        final ObjectAnimator verticalScaler = ObjectAnimator.ofFloat(bat, "scaleY", 1 , 3).setDuration(duration);


        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(horizontalAnimator, verticalAnimator, horizantalScaler, verticalScaler);
        // After a flight the bat keeps its end position and triple scale until the next run, which
        // begins 5–15 s later from the start values.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet.setStartDelay((long)(5000+Math.random()*10000));
                animatorSet.start();
            }
        });

        return animatorSet;
    }

    private Animator getBirdAnimator() {
        // A zero-length timer like the bat flap, except that the image swap happens in the update
        // listener.
        final ValueAnimator flapAnimator = ValueAnimator.ofInt(0).setDuration(0);
        flapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The listener's own state remembers which head image is showing.
            int bitmapDrawable=R.drawable.halloween_seasonal_back_scene_raven2;
            public void onAnimationUpdate(ValueAnimator animation) {

                // Toggles between the two raven head drawables each time the listener fires.
                bitmapDrawable = (bitmapDrawable == R.drawable.halloween_seasonal_back_scene_raven2 ? R.drawable.halloween_seasonal_back_scene_raven3 : R.drawable.halloween_seasonal_back_scene_raven2);

                ravenHead.setImageResource(bitmapDrawable);
            }
        });

        flapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The next swap comes 0–4 s later, so the head moves at irregular moments.
                flapAnimator.setStartDelay((long)(Math.random() * 4000));
                flapAnimator.start();
            }
        });

        return flapAnimator;
    }

    private Animator getSpiderAnimator() {
        final AnimatorSet animatorSet = new AnimatorSet();
        // The web and the spider rotate with opposite signs, so the spider counter-swings against
        // its thread.
        final ObjectAnimator spiderWebWiggler = ObjectAnimator.ofFloat(spiderWithWeb, "rotation", -10 , 8, -6, 4).setDuration(6500);
        final ObjectAnimator spiderWebWiggler2 = ObjectAnimator.ofFloat(spider, "rotation", 10 , -8, 6, -4).setDuration(6500);
        final int expandedHeight = (int)(41 * CommonApplication.getInstance().getDisplayMetrics().density);
        final int bottomHeight = (int)(120 * CommonApplication.getInstance().getDisplayMetrics().density);
        final int topHeight = (int)(30 * CommonApplication.getInstance().getDisplayMetrics().density);

        // The width stays at expandedHeight (41 dp), and the height starts at topHeight. The
        // ObjectAnimators below set height through setHeight, found by the property name "height",
        // so renaming that setter would stop the animation.
        final WrapperForView wrapper1 = new WrapperForView(expandedHeight, topHeight);
        final ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The wrapper only stores numbers. Copying them into the layout params and
                // reassigning those params is what actually resizes the view on each frame.
                final ViewGroup.LayoutParams lp = spiderWithWeb.getLayoutParams();
                lp.width = wrapper1.getWidth();
                lp.height = wrapper1.getHeight();

                spiderWithWeb.setLayoutParams(lp);
            }
        };

        final AnimatorSet animatorSetBase = new AnimatorSet();
        final ObjectAnimator lengthen = ObjectAnimator.ofInt(wrapper1, "height", topHeight, bottomHeight).setDuration(500);
        // OvershootInterpolator carries the drop briefly past 120 dp before it settles.
        lengthen.setInterpolator(new OvershootInterpolator());
        lengthen.addUpdateListener(listener);
        final ObjectAnimator shorten = ObjectAnimator.ofInt(wrapper1, "height", bottomHeight, topHeight).setDuration(3000);
        shorten.setStartDelay(3000);
        shorten.setInterpolator(new DecelerateInterpolator());
        shorten.addUpdateListener(listener);

        // The sequence takes 500 ms to drop, waits 3000 ms, then climbs for 3000 ms: 6500 ms in
        // total, the same as the wiggles, so every part of the set ends together.
        animatorSetBase.playSequentially(lengthen, shorten);

        animatorSet.playTogether(spiderWebWiggler, spiderWebWiggler2, animatorSetBase);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The next swing and drop begins 0–4 s after the previous one ends.
                animatorSet.setStartDelay((long)(Math.random() * 4000));
                animatorSet.start();
            }
        });

        return animatorSet;
    }

    private Animator createVisibilityToggleAnimator(final View moveMe) {
        // Another zero-length timer; each end toggles the window light and schedules the next
        // toggle.
        final ValueAnimator flapAnimator = ValueAnimator.ofInt(0).setDuration(0);
        flapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // One toggle in ten comes within 0.5 s, which gives quick flickers. The others
                // wait 0.5–10.5 s.
                if (Math.random() < 0.1) {
                    flapAnimator.setStartDelay((long)(Math.random()*500));
                } else {
                    flapAnimator.setStartDelay(500+(long)(Math.random() * 10000));
                }
                // INVISIBLE becomes VISIBLE, and any other state, including GONE, becomes
                // INVISIBLE.
                moveMe.setVisibility(moveMe.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                flapAnimator.start();
            }
        });
        return flapAnimator;
    }

    private Animator getZombieAnimatorX() {

        final float xWalk = 39 * CommonApplication.getInstance().getDisplayMetrics().density;

        // Five equally spaced keyframes over 30 s split the walk into 7.5 s legs. The zombie walks
        // 39 dp right, waits while the Y animator moves it down, walks back left, then waits while
        // it moves up.
        final ObjectAnimator gRun = ObjectAnimator.ofFloat(walkingZombie, "translationX",
                0,
                xWalk, xWalk, 0, 0).setDuration(30000);
        // A linear interpolator keeps the walking speed constant on each leg.
        gRun.setInterpolator(new LinearInterpolator());

        gRun.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fixed 4 s pause matches getZombieAnimatorY, so both axes restart together.
                gRun.setStartDelay(4000);
                gRun.start();
            }
        });

        return gRun;
    }

    private Animator getZombieAnimatorY() {
        final float yWalk = 33 * CommonApplication.getInstance().getDisplayMetrics().density;
        // These keyframes are offset by one leg from the X ones: still, then down 33 dp, still,
        // then back up.
        final ObjectAnimator gRun = ObjectAnimator.ofFloat(walkingZombie, "translationY",
                0, 0,
                yWalk, yWalk, 0).setDuration(30000);
        gRun.setInterpolator(new LinearInterpolator());
        gRun.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                gRun.setStartDelay(4000);
                gRun.start();
            }
        });

        return gRun;
    }

    private Animator createTwinkleAnimator(final View star) {
        // Each star flickers between 0.4 alpha and a random peak of 0.4–0.7, with a period of
        // 150–225 ms.
        final ObjectAnimator glowAlpha = ObjectAnimator.ofFloat(star, "alpha", 0.4f, 0.4f + (float)Math.random() * 0.3f).setDuration((long) (150 + Math.random() * 75));
        // A random 0–200 ms delay stops the 50 stars from flickering in unison.
        glowAlpha.setStartDelay((long)(Math.random()*200));
        glowAlpha.setRepeatCount(ValueAnimator.INFINITE);
        glowAlpha.setRepeatMode(ValueAnimator.REVERSE);

        return glowAlpha;
    }

    @Override
    public void releaseAnimations() {
        // Listeners are removed before the cancel because cancelling ends the animators, and their
        // end listeners would otherwise start them again. Only the top-level animators in the list
        // are stripped.
        if (animators!=null) {
            for (Animator a : animators) {
                a.removeAllListeners();
            }
        }

        Animator a = animatorSet;
        if (a != null) {
            // The set's own listeners are removed first, and then cancel stops every child that is
            // still running.
            a.removeAllListeners();
            a.cancel();
        }
    }

    @Override
    public void stop() {
        // Detaches the view from its parent. Any exception is logged to Crashlytics and swallowed,
        // and the animators are left as they are.
        try {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getId() {
        // Returns a fixed identifier; it overrides View.getId, so any id assigned to this view is
        // ignored.
        return 8;
    }

    /**
     * A mutable width and height pair that ObjectAnimator drives through its setters.
     * getSpiderAnimator reads these values back into real layout params.
     */
    public static class WrapperForView
    {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public WrapperForView(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
    }
}
