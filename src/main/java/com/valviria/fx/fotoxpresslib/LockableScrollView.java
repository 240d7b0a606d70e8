package com.valviria.fx.fotoxpresslib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose touch scrolling can be switched off, so that a gesture inside it (a zoom or
 * pan of the photo) is not taken as a scroll.
 */
public class LockableScrollView extends ScrollView {
	private boolean myScrollable = true;

	public LockableScrollView(Context theContext) {
		super(theContext);
	}

	public LockableScrollView(Context theContext, AttributeSet theAttrs) {
		super(theContext, theAttrs);
	}

	public void setScrollingEnabled(boolean theEnabled) {
		myScrollable = theEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent theEvent) {
		return myScrollable && super.onTouchEvent(theEvent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent theEvent) {
		return myScrollable && super.onInterceptTouchEvent(theEvent);
	}
}
