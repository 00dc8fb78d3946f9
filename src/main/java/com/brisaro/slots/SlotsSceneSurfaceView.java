/*
 * Hosts slot rendering on a SurfaceView whose drawing and touch handling belong to a
 * SlotsRenderThread. A new thread is created and started each time the surface is created, and it
 * is stopped and joined when the surface is destroyed. Touch events are forwarded to that thread
 * only while it exists.
 */
package com.brisaro.slots;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brisaro.slots.graphics.SlotsScene;
import com.brisaro.slots.graphics.SlotsState;

import unnamed.Logger;
import unnamed.SlotsRenderThread;

public class SlotsSceneSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SlotsRenderThread renderThread;
    private final SlotsScene scene;
    private final SlotsState state;

    public SlotsSceneSurfaceView(Context context, SlotsScene scene, SlotsState state) {
        super(context);
        this.scene = scene;
        this.state = state;

        SurfaceHolder surfaceHolder = this.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        surfaceHolder.addCallback(this);
        setFocusable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Between surface destruction and re-creation there is no thread, so touches report
        // unhandled.
        return renderThread != null ? renderThread.dispatchTouch(event) : false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("surfaceCreated start", "surfaceCreated start");
        // Each new surface gets a fresh thread sharing the same scene and state objects, because a
        // finished thread cannot be restarted.
        renderThread = new SlotsRenderThread(this.getHolder(), this.scene, this.state);
        renderThread.start();
        Logger.debug("surfaceCreated end", "surfaceCreated end");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug("surfaceDestroyed start", "surfaceDestroyed start");

        // Interrupts are ignored and the join retried until the thread has ended. When this method
        // returns, the thread is no longer using the surface.
        boolean retry = true;

        while (retry) {
            try {
                renderThread.setRunning(false);
                renderThread.join();
                retry = false;
            } catch (InterruptedException ex) {
            }
        }

        renderThread = null;
        Logger.debug("surfaceDestroyed end", "surfaceDestroyed end");
    }

    /**
     * Returns null while no surface exists.
     */
    public SlotsRenderThread getThread() {
        return renderThread;
    }
}
