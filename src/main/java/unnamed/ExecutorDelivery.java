/*
 * Hands request results and errors to a HandlerExecutor built on the given Handler, so each one is
 * delivered by a ResponseDeliveryRunnable run through that executor rather than directly by the
 * caller.
 */
package unnamed;

import android.os.Handler;

import com.android.volley.VolleyError;

import java.util.concurrent.Executor;

/**
   Used for delivering response/error through the given handler
 */
public class ExecutorDelivery implements ResponseDelivery {

    private final Executor executor;

    public ExecutorDelivery(final Handler handler) {
        executor = new HandlerExecutor(this, handler);
    }

    @Override
    public void postError(Request request, VolleyError error) {
        request.addMarker("post-error");
        Response response = Response.error(error);
        executor.execute(new ResponseDeliveryRunnable(this, request, response, null));
    }


    @Override
    public void postResponse(Request request, Response response) {
        postResponse(request, response, null);
    }


    @Override
    public void postResponse(Request request, Response response, Runnable runnable) {
        // The request is marked delivered before scheduling, so it already reads as delivered
        // while its runnable waits in the executor.
        request.markDelivered();
        request.addMarker("post-response");
        executor.execute(new ResponseDeliveryRunnable(this, request, response, runnable));
    }
}
