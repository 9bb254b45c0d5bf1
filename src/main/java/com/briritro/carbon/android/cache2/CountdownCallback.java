/*
 * Listener attached by TaskRunner.submit to each task; on finish it lowers the runner's pending
 * count by one.
 */
package com.briritro.carbon.android.cache2;

class CountdownCallback implements FinishListener
{
	final TaskRunner runner;
	
	CountdownCallback(TaskRunner runner)
	{
		this.runner = runner;
	}

	@Override
	public void onFinish()
	{
		synchronized (runner) {
			runner.pendingCount.set(runner.pendingCount.get().intValue() - 1);
		}
	}
}
