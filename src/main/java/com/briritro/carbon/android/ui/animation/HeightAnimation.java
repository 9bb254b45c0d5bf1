package com.briritro.carbon.android.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the height of a view from its current height to a target height.
 */
public class HeightAnimation extends Animation {
	private int sah;
	private int hd;
	private View v;

	public HeightAnimation(View v, int th) {
		this.v = v;
		// The start height is read once here, so the view should already be laid out; getHeight()
		// is 0 before layout.
		this.sah = v.getHeight();
		// Signed, so shrinking works too: from 300 to 100 the delta is -200, and at time 0.5 the
		// height is 200.
		this.hd = th - this.sah;
		this.setDuration(200L);
	}

	@Override
	protected void applyTransformation(float it, Transformation t) {
		ViewGroup.LayoutParams lp = this.v.getLayoutParams();
		lp.height = this.sah + (int) (this.hd * it);
		this.v.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
