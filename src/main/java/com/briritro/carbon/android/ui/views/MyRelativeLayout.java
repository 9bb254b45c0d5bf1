/*
 * Relative layout that lets a listener observe every touch passing through onInterceptTouchEvent
 * before the normal interception runs.
 */
package com.briritro.carbon.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
	private OnTouchListener interceptListener;
	
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The view argument is null and the result is ignored, so interception is unaffected.
		if (interceptListener!=null)
			this.interceptListener.onTouch(null, ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setOnInterceptTouchEventListener(OnTouchListener touchListener){
		this.interceptListener = touchListener;
	}

}
