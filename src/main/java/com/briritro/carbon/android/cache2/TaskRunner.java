/*
 * Runs tasks on a fixed thread pool and counts those submitted but not yet finished: submit raises
 * the count, and the CountdownCallback attached to each task lowers it.
 */
package com.briritro.carbon.android.cache2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.briritro.common.lang.AtomicValue;

public class TaskRunner
{
	AtomicValue<Integer> pendingCount = new AtomicValue<Integer>(0);
	private ExecutorService executor;
	
	public TaskRunner(int numThreads)
	{
		executor = Executors.newFixedThreadPool(numThreads);
	}
	
	public void submit(CompletionRunnable task)
	{
		// The count changes under the runner's monitor, here and in CountdownCallback.
		synchronized (this) {
			pendingCount.set(pendingCount.get().intValue() + 1);
		}
		
		// The listener is set before executor.submit because a pool thread may start the task at
		// once.
		task.setListener(new CountdownCallback(this));
		executor.submit(task);
	}
}
