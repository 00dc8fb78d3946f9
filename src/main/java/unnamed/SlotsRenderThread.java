/*
 * Runs the slot game loop on its own thread, advancing the state and redrawing the scene until
 * setRunning(false). It also forwards touches to the scene's touch nodes.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.brisaro.slots.graphics.SlotsScene;
import com.brisaro.slots.graphics.SlotsState;
import com.brisaro.slots.graphics.TouchNode;

public class SlotsRenderThread extends Thread {

    private SurfaceHolder surfaceHolder;
    private SlotsScene scene;
    private SlotsState state;
    /**
     * Volatile so that a setRunning call from another thread is seen by the loop in run.
     */
    private volatile boolean running;

    public boolean dispatchTouch(MotionEvent motionEvent) {
        boolean result = false;
        // Nodes are tried in list order, and the first one that handles the event stops the
        // search. With no scene or no nodes, the touch is reported as unhandled.
        if(scene != null && scene.touchNodes != null){
            for(TouchNode node :scene.touchNodes){
                if(node.onTouch(motionEvent)){
                    return true;
                }
            }
        }
        return result;
    }

    public SlotsRenderThread(SurfaceHolder sh, SlotsScene canvasScene, SlotsState appState) {
        this.surfaceHolder = sh;
        scene = canvasScene;
        state = appState;
        running = true;
    }

    @Override
    public void run() {
        SystemClock.elapsedRealtime();
        while (running) {
            // Each pass updates the state with the current elapsed-realtime clock before drawing,
            // so the scene draws the state as of that moment.
            long now = SystemClock.elapsedRealtime();
            state.update(now);
            scene.update(surfaceHolder);
        }
    }

    public void setRunning(boolean run) {
        running = run;
    }
}
