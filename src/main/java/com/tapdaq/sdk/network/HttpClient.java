/*
 * Process-wide Volley wrapper. A lazily created singleton owns one request queue backed by a 1 MB
 * disk cache and a HurlStack network. Async methods enqueue requests whose listener objects carry
 * the caller's handler. Sync methods enqueue a request that uses a RequestFuture as both success
 * and error listener, then block on it for up to 30 s per attempt, with three attempts and a 10 s
 * pause after each failure. Every caller shares the same queue and its dispatcher threads.
 */
package com.tapdaq.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tapdaq.sdk.helpers.TLog;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

public class HttpClient implements HttpClientBase
{
    /**
     * Created on the first getInstance call. The context passed on later calls is ignored.
     */
    private static HttpClient instance = null;
    private Cache cache;
    private Network network;
    private RequestQueue requestQueue;

    private HttpClient(Context context)
    {
        // 1,048,576 bytes of on-disk response cache inside the app's cache directory.
        final int DISK_CACHE_SIZE = 1024 * 1024;

        cache = new DiskBasedCache(context.getCacheDir(), DISK_CACHE_SIZE);

        network = new BasicNetwork(new HurlStack());


        requestQueue = new RequestQueue(cache, network);
        // Starting the queue launches Volley's cache and network dispatcher threads. Without it,
        // added requests would never be sent.
        requestQueue.start();
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance. Only the first
     * caller's context is used, for its cache directory.
     */
    public static synchronized HttpClient getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new HttpClient(context);
        }
        return instance;
    }

    @Override
    public void executeGET(final String url, final ResponseHandler responseHandler)
    {
        // Method 0 is Volley's GET, sent with no JSON body.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(0, url, (JSONObject) null,
                new GetResponseListener(this, responseHandler),
                new GetErrorListener(this, responseHandler));

        requestQueue.add(jsObjRequest);
    }

    @Override
    public void executeImageGET(final String url, final ResponseImageHandler responseImage)
    {
        // A maximum width and height of 0 make Volley decode the image at full size. The null
        // Bitmap.Config leaves the decoder's default in place.
        ImageRequest imageRequest = new ImageRequest(url,
                new ImageResponseListener(this, responseImage), 0,
                0,
                ImageView.ScaleType.CENTER,
                null,
                new ImageErrorListener(this, responseImage));

        requestQueue.add(imageRequest);
    }

    @Override
    public void executePOST(String url, Map headers, JSONObject requestData, final ResponseHandler responseHandler)
    {

        // headers and requestData must be non-null, or these toString calls throw before anything
        // is sent.
        TLog.debug(url);
        TLog.debug(headers.toString());
        TLog.debug(requestData.toString());

        // Method 1 is Volley's POST.
        PostRequest jsObjRequest = new PostRequest(this,
                1,
                url,
                requestData,
                new PostResponseListener(this, responseHandler),
                new PostErrorListener(this, responseHandler),
                headers);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Blocking JSON GET. It makes up to three attempts, each waiting up to 30 s and then sleeping
     * 10 s on failure, so the worst case is 3 × (30 + 10) = 120 s. It returns null if every
     * attempt fails or the thread is interrupted. Never call it on the main thread.
     */
    @Override
    public JSONObject executeSyncGET(String url, Map headers)
    {
        boolean success = false;
        int attempt = 0;
        int maxRetries = 3;
        JSONObject response = null;
        // A new future and request object are added to the queue on every attempt.
        RequestFuture future;

        SyncGetRequest jsObjRequest;

        while (!success && attempt < maxRetries)
        {
            // A RequestFuture completes only once, so each retry needs a new future and a new
            // request.
            future = RequestFuture.newFuture();
            jsObjRequest = new SyncGetRequest(this, 0, url, null, future, future, headers);
            requestQueue.add(jsObjRequest);
            try
            {

                // An ExecutionException carries the Volley error delivered through the future
                // acting as error listener, such as an HTTP error status or no connection.
                response = (JSONObject) future.get(30, TimeUnit.SECONDS); // Blocks for at most 30 seconds.
                success = true;
            } catch (ExecutionException e)
            {
                e.printStackTrace();
                TLog.info("Request failed, retrying in 10 seconds...");
                try
                {
                    // An interrupt during this pause is only printed. The flag is not restored and
                    // the next attempt still runs.
                    Thread.sleep(10 * 1000); //10 second waits
                } catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }

                attempt++;
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                TLog.info("Request interrupted.");
                // The interrupt flag is set again so the caller can see it. The loop stops and
                // response stays null.
                Thread.currentThread().interrupt();
                break;
            } catch (TimeoutException e)
            {
                e.printStackTrace();
                TLog.info("Request failed, retrying in 10 seconds...");
                try
                {
                    Thread.sleep(10 * 1000); //10 second waits
                } catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }

                attempt++;
            }
        }
        if (!success)
        {
            TLog.debug("Request failed.");
        }
        return response;

    }

    /**
     * Same retry schedule as executeSyncGET, but any exception other than an interrupt counts as a
     * failed attempt. Returns null after three failures or an interrupt.
     */
    @Override
    public Bitmap executeSyncImageGET(String url)
    {
        boolean success = false;
        int attempt = 0;
        int maxRetries = 3;
        Bitmap response = null;
        RequestFuture future;

        ImageRequest imageRequest;

        while (!success && attempt < maxRetries)
        {
            future = RequestFuture.newFuture();
            imageRequest = new ImageRequest(url,
                    future, 0,
                    0,
                    ImageView.ScaleType.CENTER,
                    null,
                    future);
            requestQueue.add(imageRequest);

            try
            {
                response = (Bitmap) future.get(30, TimeUnit.SECONDS); // Blocks for at most 30 seconds.
                success = true;
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                TLog.info("Image request interrupted.");
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e)
            {
                e.printStackTrace();
                TLog.info("Image request failed, retrying in 10 seconds...");
                try
                {
                    Thread.sleep(10 * 1000); //10 second waits
                } catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }

                attempt++;
            }
        }
        if (!success)
        {
            TLog.debug("Request failed.");
        }
        return response;
    }

    @Override
    public JSONObject executeSyncPOST(String url, Map headers, JSONObject requestData)
    {
        // Unlike the GET variants, an interrupt here counts as a failed attempt and is retried,
        // and the interrupt flag is not restored. Success returns straight from inside the loop.
        // Three failures cost up to 120 s and end with null.
        boolean success = false;
        int attempt = 0;
        int maxRetries = 3;

        RequestFuture future;

        SyncPostRequest jsObjRequest;
        while (!success && attempt < maxRetries)
        {
            future = RequestFuture.newFuture();
            jsObjRequest = new SyncPostRequest(
                    this,
                    1,
                    url,
                    requestData,
                    future,
                    future,
                    headers
            );
            requestQueue.add(jsObjRequest);
            try
            {
                return (JSONObject) future.get(30, TimeUnit.SECONDS); // Blocks for at most 30 seconds.
            } catch (ExecutionException e)
            {

                // A 2xx status recorded on the request means the server accepted the POST even
                // though Volley reported an error. The caller then gets an empty JSONObject
                // instead of a retry. Any status outside 200–299 falls through to the retry pause.
                int statusCode = jsObjRequest.getStatusCode();
                if(statusCode >= 200 && statusCode < 300){
                    return new JSONObject();
                }
                e.printStackTrace();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            } catch (TimeoutException e)
            {
                e.printStackTrace();
            }
            // Every failure path reaches this pause before the next attempt.
            TLog.debug("Request failed, retrying in 10 seconds...");
            try
            {
                Thread.sleep(10 * 1000); //10 second waits
            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
            attempt++;
        }

        TLog.debug("Request failed.");
        return null;
    }
}
