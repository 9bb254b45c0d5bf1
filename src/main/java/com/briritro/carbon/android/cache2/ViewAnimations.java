/*
 * Helpers that set a view's horizontal offset, alpha and horizontal scale, animate offset and
 * alpha together, test for empty strings and size bitmaps, each choosing its method by Android API
 * level. On Honeycomb and later they use View property setters and ViewPropertyAnimator. Below
 * that they fall back to zero-length legacy animations with fill-after, which hold the change
 * until another animation replaces it. The private methods marked @TargetApi are only reached
 * behind a matching SDK check.
 */
package com.briritro.carbon.android.cache2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.briritro.carbon.android.config.CarbonSettings;

public class ViewAnimations {

	public static int getBitmapByteSize(Bitmap bitmap) {
		// Bytes per row times rows: a row of 400 bytes and a height of 50 gives 20000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static void translateX(View view, float amount) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setTranslationXNative(view, amount);
		else {
			// Start and end are both amount, so the animation only holds the view at that x
			// offset; zero duration with fill-after applies it at once and keeps it.
			TranslateAnimation animation = 
					new TranslateAnimation(amount, amount, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(0);
				view.startAnimation(animation ); 
		}
	}

	public static void animateTo(View view, final float amount, final float alpha,
			boolean setupListener, final Runnable complete) {

		// Drops any running legacy animation before the new offset and alpha are applied.
		view.clearAnimation();
		
		// From API 12 the change is animated over the configured duration, and complete runs at
		// the end only when setupListener is true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			animateTranslateAndFade(view, amount, alpha, setupListener, complete);
		else {
			
			

			translateX(view, amount);
			fadeTo(view, alpha);
		
			// Below API 12 the values are set at once and complete runs immediately, whatever
			// setupListener says, so complete must not be null on this path.
			complete.run();
		}

	}

	public static boolean isEmptyString(String value) {
		
		// Both branches throw on a null value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			return isEmptyStringNative(value);
		else
			return value.length() == 0;
	}
	
	public static void fadeTo(View view, float alpha) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setAlphaNative(view, alpha);
		else {
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setFillAfter(true);
			animation.setDuration(0);
			view.startAnimation(animation);
		}
	}

	public static void scaleTo(View view, float scale) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setScaleXNative(view, scale);
		else {
			// x scales from scale to scale while y stays at 1, matching setScaleX on the newer
			// path.
			ScaleAnimation animation = new ScaleAnimation(scale, scale, 1, 1);
			animation.setFillAfter(true);
			animation.setDuration(0);
			view.startAnimation(animation);
		}
	}	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static void animateTranslateAndFade(View view, final float amount, final float alpha,
			boolean setupListener, final Runnable complete) {
		
			ViewPropertyAnimator animator = 
			view.animate()
				.translationX(amount)
				.alpha(alpha)
				.setDuration(CarbonSettings.config.animationDuration);
			
			// The animator is the view's own and keeps its listener, so one is always set: none
			// when setupListener is false.
			animator.setListener(setupListener ?
						new RunnableAnimatorListener(complete) : null);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setScaleXNative(View view, float amount) {
		view.setScaleX(amount);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setAlphaNative(View view, float amount) {
		view.setAlpha(amount);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static boolean isEmptyStringNative(String value) {
		return value.isEmpty();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setTranslationXNative(View view, float amount) {
		view.setTranslationX(amount);
	}
}
