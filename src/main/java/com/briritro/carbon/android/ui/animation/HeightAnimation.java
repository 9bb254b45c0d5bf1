/*
 * Resizes a view's layout height over 200 ms, from the height read at construction toward the
 * target height.
 */
package com.briritro.carbon.android.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the height of a view from its current height to a target height.
 */
public class HeightAnimation extends Animation {
	private int startHeight;
	private int heightDelta;
	private View view;

	public HeightAnimation(View view, int targetHeight) {
		this.view = view;
		// The start height is read once, here. A view that has not been laid out yet reports 0, so
		// its animation starts from 0.
		this.startHeight = view.getHeight();
		this.heightDelta = targetHeight - this.startHeight;
		this.setDuration(200L);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = this.view.getLayoutParams();
		// The height grows linearly with interpolatedTime: from 100 toward a target of 300, t =
		// 0.5 gives 100 + (int)(200 * 0.5) = 200. requestLayout applies the new height.
		lp.height = this.startHeight + (int) (this.heightDelta * interpolatedTime);
		this.view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
