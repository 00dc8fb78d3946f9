// Stand-in for Volley's RequestFuture, flattened into this package: wraps a com.android.volley RequestFuture.
package unnamed;

import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> implements ResponseListener<T>, ErrorListener
{
	private final com.android.volley.toolbox.RequestFuture<T> future = com.android.volley.toolbox.RequestFuture.newFuture();

	public static <E> RequestFuture<E> newFuture()
	{
		return new RequestFuture<E>();
	}

	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
	{
		return future.get(timeout, unit);
	}

	@Override
	public void onResponse(T response)
	{
		future.onResponse(response);
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		future.onErrorResponse(error);
	}
}
