/*
 * A Runnable whose subclass does its work in doWork, followed by an optional FinishListener
 * callback.
 */
package com.briritro.carbon.android.cache2;

public abstract class CompletionRunnable implements Runnable {

	private FinishListener listener;
	
	public abstract void doWork();

	public void setListener(FinishListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		
		try {
			doWork();
		}
		finally {
			
			// This runs in the finally block, so the listener is told of completion even when
			// doWork throws; the exception still propagates.
			if (listener != null)
				listener.onFinish();
		}
	};	
	
}
