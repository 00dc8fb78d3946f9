// Stand-in for the Tapdaq SDK: runs the SDK's background tasks one after another on one thread.
package com.tapdaq.sdk.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TDTaskManager
{
	private static final TDTaskManager instance = new TDTaskManager();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private TDTaskManager()
	{
	}

	public static TDTaskManager getInstance()
	{
		return instance;
	}

	public void executeInQueue(Runnable task)
	{
		executor.execute(task);
	}
}
