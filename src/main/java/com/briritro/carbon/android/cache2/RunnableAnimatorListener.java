/*
 * Adapts a Runnable to Animator.AnimatorListener, running it when the animation reports its end
 * and ignoring the start, repeat and cancel callbacks.
 */
package com.briritro.carbon.android.cache2;

import android.animation.Animator;

class RunnableAnimatorListener implements Animator.AnimatorListener {
	

	private final Runnable action;

	RunnableAnimatorListener(Runnable action) {
		this.action = action;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
		
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// Runs the action each time an end is reported.
		this.action.run();
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
		
	}

	@Override
	public void onAnimationStart(Animator animator) {
		
	}
}
