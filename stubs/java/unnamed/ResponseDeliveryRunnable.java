// Stand-in for the runnable inside Volley's ExecutorDelivery, flattened into this package: the delivery itself
// is handed on to com.android.volley.ExecutorDelivery, run on the calling thread.
package unnamed;

import java.util.concurrent.Executor;

public class ResponseDeliveryRunnable implements Runnable
{
	private final Request request;
	private final Response response;
	private final Runnable runnable;

	public ResponseDeliveryRunnable(ExecutorDelivery delivery, Request request, Response response, Runnable runnable)
	{
		this.request = request;
		this.response = response;
		this.runnable = runnable;
	}

	@Override
	public void run()
	{
		new com.android.volley.ExecutorDelivery(new Executor()
		{
			@Override
			public void execute(Runnable command)
			{
				command.run();
			}
		}).postResponse(request, response.response, runnable);
	}
}
