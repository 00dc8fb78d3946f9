/*
 * Two particle renderers built on SpriteGroup and ParticleEmitter. ParticlesView is an ordinary
 * View: onSizeChanged builds a burst of 50 star sprites sized to the view, and each setTime call
 * redraws them at that elapsed time. The nested ParticleSystemView draws on a translucent
 * SurfaceView from its own RenderThread, which starts in surfaceCreated and stops in
 * surfaceDestroyed. startChipEffect and the render loop share effect state under the SurfaceHolder
 * lock, and when an effect's duration passes the thread posts a message that hides the view and
 * tells the FinishListener which effect ended.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brisaro.tango.slots.R;
import unnamed.ParticleEmitter;
import unnamed.SoundPoolPlayer;
import unnamed.SpriteGroup;

public class ParticlesView extends View {

    private SpriteGroup particles;


    private Bitmap[] starBitmaps;

    /**
     * Elapsed time handed to the linear update; while it is 0 or less, onDraw draws no particles.
     */
    float time;


    public float getTime() {
		return time;
	}

	public void setTime(float time) {
		this.time = time;
		// invalidate schedules onDraw, so driving time step by step from an animator replays the
		// burst frame by frame.
		this.invalidate();
	}

	public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
        // Full decode rather than bounds only; the two star images are loaded once and shared by
        // every particle.
        scaleOptions.inJustDecodeBounds = false;

        starBitmaps = new Bitmap[2];

        starBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.star1, scaleOptions);
        starBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.star2, scaleOptions);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        canvas.drawARGB(0, 0, 0, 0);

        // particles comes from onSizeChanged, which runs when layout first gives the view a size.
        if (time > 0){
            // Pushes a downward (positive y) acceleration into the group before updating, as the
            // render thread also does for its stars.
            particles.addAcceleration(new PointF(0, 0.2f));
            particles.updateAndDrawLinear(time, canvas);
        }
        canvas.restore();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);
        particles = new SpriteGroup(new PointF(0.5f, 0.5f), w, h);
        for (int i = 0; i < 50; i++) {

            // Each speed component is uniform in [-0.04, 0.04): a random value of 0.75 gives 0.04
            // * (1.5 - 1) = 0.02.
            float xSpeed = (float)(0.04 * (2 * Math.random() - 1)), ySpeed = (float)(0.04 * (2 * Math.random() - 1));
            // Rounding a value in [0, 1) yields 0 or 1, picking either star image with about even
            // odds.
            int starNum = (int)Math.round(Math.random());
            particles.addParticle(new PointF(xSpeed, ySpeed), new PointF(0, 0), starBitmaps[starNum], 0.7f, 0.4f);
        }
    }

    public static class ParticleSystemView extends SurfaceView implements SurfaceHolder.Callback {

        private ParticleEmitter chipParticles;
        private SpriteGroup starParticles;

        public ParticleSystemView(Context context) {
            super(context);

            if (!isInEditMode()) {
                // Drawing the surface above the window lets the particles appear over the other
                // views.
                this.setZOrderOnTop(true);

                SurfaceHolder sfh = getHolder();
                BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
                scaleOptions.inJustDecodeBounds = false;

                starBitmaps = new Bitmap[2];

                starBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.star1, scaleOptions);
                starBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.star2, scaleOptions);
                chipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_single_chip, scaleOptions);

                // A translucent format plus the CLEAR at the start of each frame keeps areas
                // without particles see-through.
                sfh.setFormat(PixelFormat.TRANSLUCENT);
                sfh.addCallback(this);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

            // Hides the view and reports which effect ended (0 = stars, 1 = chips)
            thread = new RenderThread(getHolder(), getContext(), new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // handleMessage runs on the looper of the thread that built this Handler in
                    // surfaceCreated, not on the render thread, so the view calls happen there.
                    setVisibility(GONE);
                    if (listener != null) listener.onFinished(msg.getData().getInt("finish"));
                }
            });

            thread.setRunning(true);
            // Seeding lastFrameTime before start keeps the first dt to the startup delay instead
            // of the whole clock value.
            thread.lastFrameTime = System.currentTimeMillis();
            thread.start();
        }

        private long chipStartTime, starStartTime;

        public int chipDuration, starDuration;

        private Bitmap[] starBitmaps;

        private Bitmap chipBitmap;

        public void startChipEffect(float x0, float y0, float x1, float y1, int time) {
            // Same lock the render loop holds for each frame, so a frame never sees a half-set
            // chip effect.
            synchronized (getHolder()) {
                chipDuration = time;
                chipParticles = new ParticleEmitter(new PointF(x0, y0), new PointF(x1, y1), chipBitmap, 1.0f, 10, this.getWidth(), this.getHeight());
                chipStartTime = System.currentTimeMillis();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            if (thread != null) {
                boolean retry = true;
                thread.setRunning(false);
                // The join is retried after an interrupt, so this method returns only once the
                // render thread has exited and no longer touches the surface.
                while (retry)
                    try {
                        thread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                    }

            }
        }


        private RenderThread thread;

        public class RenderThread extends Thread {
            /**
             * volatile so that setRunning(false) from another thread is seen by the loop on its
             * next check.
             */
            volatile boolean running = false;
            Handler handler;
            private long lastFrameTime;

            float samples[] = new float[100];
            int sampleIndex = 0;

            private SurfaceHolder surfaceHolder;


            public RenderThread(SurfaceHolder surfaceHolder,
                                Context context, Handler handler) {

                this.surfaceHolder = surfaceHolder;
                this.handler = handler;

            }

            @Override
            public void run() {

                while (running) {
                    Canvas c = null;
                    try {
                        // lockCanvas can return null while the surface is not ready; that pass
                        // then draws nothing and the loop tries again.
                        c = surfaceHolder.lockCanvas(null);
                        synchronized (surfaceHolder) {

                            if (c != null) {
                                long now = System.currentTimeMillis();
                                // Frame gap in seconds: 16 ms between frames gives dt = 0.016.
                                float dt = (float) ((now - lastFrameTime) / 1000.0);
                                // If the clock moved backwards the frame is skipped, but the
                                // finally block still posts the locked canvas.
                                if (lastFrameTime > now)
                                    continue;

                                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                if (starParticles != null) {
                                    starParticles.addAcceleration(new PointF(0, 0.2f));
                                    starParticles.updateAndDraw(dt, c);
                                }
                                if (chipParticles != null)
                                    chipParticles.update(dt, c);

                                // Example: chipStartTime 10000, chipDuration 1500, frame at 11600
                                // gives 1600 > 1500, so the emitter is dropped and a finish
                                // message with 1 is sent once.
                                if(now - chipStartTime > chipDuration && chipParticles != null){
                                    chipParticles = null;

                                    // The message carries which effect ended under the key
                                    // "finish", read by the handler built in surfaceCreated.
                                    Message msg = handler.obtainMessage();
                                    Bundle b = new Bundle();
                                    b.putInt("finish", 1);
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }

                                if(now - starStartTime > starDuration && starParticles != null){
                                    starParticles = null;

                                    Message msg = handler.obtainMessage();
                                    Bundle b = new Bundle();
                                    b.putInt("finish", 0);
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }

                                // Updated only after a drawn frame, so the next dt is measured
                                // from this one.
                                lastFrameTime = now;
                            }
                        }
                    } finally {
                        // do this in a finally so that if an exception is thrown
                        // during the above, we don't leave the Surface in an
                        // inconsistent state
                        if (c != null) {
                            // Posting shows the frame and releases the canvas lock taken by
                            // lockCanvas.
                            surfaceHolder.unlockCanvasAndPost(c);
                        }
                    }
                }
            }

            public void setRunning(boolean b) {
                running = b;
            }

        }
        public FinishListener listener;

        public void setListener(FinishListener listener){
            this.listener = listener;
        }

        public interface FinishListener{
            /**
             * type is 0 when the star effect ends and 1 when the chip effect ends.
             */
            public void onFinished(int type);
        }

        public void setSoundManager(SoundPoolPlayer pool, MediaPlayer player){
            soundManager = pool;
        }
        private SoundPoolPlayer soundManager;
    }
}
