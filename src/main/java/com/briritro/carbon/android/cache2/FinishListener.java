/*
 * Callback that CompletionRunnable uses to signal that its work has ended, whether normally or
 * not.
 */
package com.briritro.carbon.android.cache2;

interface FinishListener {
	void onFinish();
}
