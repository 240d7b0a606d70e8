/*
 * Keeps one Matrix as the only record of the bitmap's scale and position, and re-applies it after
 * each change. fitToView resets the base scale myMinScale whenever the drawable or the size
 * changes. Pinch and double tap go through zoom and drag goes through onScroll; both end in
 * keepBitmapOverView, so no gap opens at any edge. getVisibleBitmapRect inverts the same matrix to
 * turn the view back into bitmap coordinates for cropping.
 */
package com.valviria.fx.fotoxpresslib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for cropping: its bitmap always fills the view, and can be zoomed by pinch or
 * double tap and panned by drag. getVisibleBitmapRect gives the part of the bitmap the view shows.
 */
public class ScaleImageView extends ImageView {
	/**
	 * Zoom is capped at eight times the fitted scale; a double tap zooms by a factor of two.
	 */
	private static final float MAX_ZOOM = 8f;
	private static final float DOUBLE_TAP_ZOOM = 2f;
	private Matrix myMatrix = new Matrix();
	private float myMinScale = 1f;
	private ScaleGestureDetector myScaleGestureDetector;
	private GestureDetector myGestureDetector;

	public ScaleImageView(Context theContext) {
		super(theContext);
		setScaleType(ScaleType.MATRIX);
		setCropToPadding(true);
		myScaleGestureDetector = new ScaleGestureDetector(theContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector theDetector) {
				zoom(theDetector.getScaleFactor(), theDetector.getFocusX(), theDetector.getFocusY());
				return true;
			}
		});
		myGestureDetector = new GestureDetector(theContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent theEvent) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent theFirstEvent, MotionEvent theEvent, float theDistanceX, float theDistanceY) {
				// Scroll distances are the finger's last movement with the sign reversed, hence
				// the negation: dragging right gives a negative distance and moves the bitmap
				// right.
				myMatrix.postTranslate(-theDistanceX, -theDistanceY);
				keepBitmapOverView();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent theEvent) {
				// Zooms in on the tapped point, or back to the whole frame when already zoomed.
				float scale = getScale();
				// The 1% margin absorbs float error. For example, at scale 3 with min 1.5 the
				// factor is 0.5, which returns to the fitted scale.
				zoom(scale > myMinScale * 1.01f ? myMinScale / scale : DOUBLE_TAP_ZOOM, theEvent.getX(), theEvent.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable theDrawable) {
		super.setImageDrawable(theDrawable);
		fitToView();
	}

	@Override
	protected void onSizeChanged(int theWidth, int theHeight, int theOldWidth, int theOldHeight) {
		super.onSizeChanged(theWidth, theHeight, theOldWidth, theOldHeight);
		fitToView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent theEvent) {
		myScaleGestureDetector.onTouchEvent(theEvent);
		// Pan and double tap are skipped while a pinch is in progress, so the two gestures never
		// move the image at once.
		if (!myScaleGestureDetector.isInProgress()) {
			myGestureDetector.onTouchEvent(theEvent);
		}
		// Returns true always, so the view keeps receiving the rest of each gesture.
		return true;
	}

	/**
	 * The part of the bitmap shown in the view, in bitmap pixels.
	 */
	public Rect getVisibleBitmapRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return new Rect();
		}
		// The content area is mapped through the inverse matrix. For example, at scale 2 with no
		// translation, a 400×300 area maps to the bitmap rect 0,0,200,150; rounding and intersect
		// then keep the rect inside the bitmap.
		RectF shown = new RectF(0, 0, getContentWidth(), getContentHeight());
		Matrix inverse = new Matrix();
		myMatrix.invert(inverse);
		inverse.mapRect(shown);
		Rect visible = new Rect(Math.round(shown.left), Math.round(shown.top), Math.round(shown.right), Math.round(shown.bottom));
		visible.intersect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return visible;
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private float getScale() {
		float[] values = new float[9];
		myMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Centres the bitmap at the smallest scale that leaves no part of the view empty. */
	private void fitToView() {
		Drawable drawable = getDrawable();
		// Can run from setImageDrawable while the size is still zero; onSizeChanged fits again
		// once the size is known.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getContentWidth() <= 0 || getContentHeight() <= 0) {
			return;
		}
		int bitmapWidth = drawable.getIntrinsicWidth();
		int bitmapHeight = drawable.getIntrinsicHeight();
		// The larger ratio makes the bitmap cover both dimensions. A 1000×500 bitmap in a 400×400
		// view gives max(0.4, 0.8) = 0.8, so it shows at 800×400, and the next line centres it
		// with a shift of -200.
		myMinScale = Math.max(1f * getContentWidth() / bitmapWidth, 1f * getContentHeight() / bitmapHeight);
		myMatrix.setScale(myMinScale, myMinScale);
		myMatrix.postTranslate((getContentWidth() - bitmapWidth * myMinScale) / 2, (getContentHeight() - bitmapHeight * myMinScale) / 2);
		setImageMatrix(myMatrix);
	}

	private void zoom(float theFactor, float theFocusX, float theFocusY) {
		float scale = getScale();
		// The target scale is clamped to between myMinScale and eight times myMinScale, and only
		// its ratio to the current scale is applied around the focus point. The focus is moved
		// into content coordinates by subtracting the padding.
		float newScale = Math.max(myMinScale, Math.min(scale * theFactor, myMinScale * MAX_ZOOM));
		myMatrix.postScale(newScale / scale, newScale / scale, theFocusX - getPaddingLeft(), theFocusY - getPaddingTop());
		keepBitmapOverView();
	}

	/** Moves the bitmap back so that it covers the whole view. */
	private void keepBitmapOverView() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		myMatrix.mapRect(shown);
		// Each axis closes at most one gap, first at the left or top, otherwise at the right or
		// bottom. The scale never drops below myMinScale, so the bitmap is at least as large as
		// the view and cannot leave gaps at both edges.
		float dx = shown.left > 0 ? -shown.left : (shown.right < getContentWidth() ? getContentWidth() - shown.right : 0);
		float dy = shown.top > 0 ? -shown.top : (shown.bottom < getContentHeight() ? getContentHeight() - shown.bottom : 0);
		myMatrix.postTranslate(dx, dy);
		setImageMatrix(myMatrix);
	}
}
