// Stand-in for the executor inside Volley's ExecutorDelivery, flattened into this package: posts to a Handler.
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor
{
	private final Handler handler;

	public HandlerExecutor(ExecutorDelivery delivery, Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public void execute(Runnable command)
	{
		handler.post(command);
	}
}
