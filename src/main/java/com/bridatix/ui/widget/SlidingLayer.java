package com.bridatix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A panel that slides in from one edge of its parent and stays hidden (GONE) until opened.
 */
public class SlidingLayer extends FrameLayout {
	/** setStickTo values: the edge the layer slides from. */
	public static final int STICK_TO_TOP = -4;
	public static final int STICK_TO_BOTTOM = -5;

	private int mStickTo = STICK_TO_BOTTOM;
	private boolean mCloseOnTap;
	private int mShadowWidth;
	private Drawable mShadow;
	private boolean mOpened;

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setStickTo(int stickTo) {
		mStickTo = stickTo;
	}

	/** When enabled, a tap on the open layer closes it. */
	public void setCloseOnTapEnabled(boolean enabled) {
		mCloseOnTap = enabled;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(Drawable d) {
		mShadow = d;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getContext().getDrawable(resId));
	}

	public boolean isOpened() {
		return mOpened;
	}

	/** Shows the layer; smooth slides it in from its edge. */
	public void openLayer(boolean smooth) {
		mOpened = true;
		setVisibility(VISIBLE);
		if (smooth) {
			float from = mStickTo == STICK_TO_TOP ? -1 : 1;
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0);
			slide.setDuration(200);
			startAnimation(slide);
		}
	}

	/** Hides the layer at once. */
	public void closeLayer(boolean smooth) {
		mOpened = false;
		setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCloseOnTap && event.getAction() == MotionEvent.ACTION_UP) {
			closeLayer(true);
		}
		return true;
	}

	/** Draws the shadow along the edge that faces the screen's content. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mShadowWidth > 0) {
			int top = mStickTo == STICK_TO_TOP ? getHeight() - mShadowWidth : 0;
			mShadow.setBounds(0, top, getWidth(), top + mShadowWidth);
			mShadow.draw(canvas);
		}
	}
}
