/*
 * Each child is measured to the pager's full size and placed in a row at whole multiples of the
 * width. A page is shown by scrolling, not by moving children. `currentPage` is the state shared
 * by layout and touch handling: touch changes it on finger-up, and both paths turn it into a
 * scroll offset of `currentPage * width`.
 */
package com.quarovan.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the help pages side by side, each as wide as the pager, and shows one at a time. A swipe
 * left shows the next page, a swipe right the previous one.
 */
public class HorizontalPager extends ViewGroup {

	/**
	 * Index of the shown page, kept between 0 and childCount - 1 by the touch checks; every layout
	 * reapplies it, so a resize keeps the same page.
	 */
	int currentPage = 0;
	/**
	 * Set on ACTION_DOWN and read on the matching ACTION_UP.
	 */
	float downX;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sets the pager's own measured size first, and the children copy it exactly.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			// For example, with a width of 480, page 2 spans 960 to 1440.
			page.layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true claims the gesture; without that, the later UP would not reach this view.
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			// A move shorter than the touch slop is a tap and keeps the page.
			float moved = event.getX() - downX;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A negative move means the finger went left: down at 250 and up at 50 gives -200,
			// which is past the slop, so the next page shows unless this is already the last one.
			if (moved < -slop && currentPage < getChildCount() - 1) {
				currentPage++;
			} else if (moved > slop && currentPage > 0) {
				currentPage--;
			}
			// Scrolls even when the page is unchanged, which snaps back after a short drag.
			scrollTo(currentPage * getWidth(), 0);
			return true;
		}
		// MOVE and all other actions go to the default handling, so a page change happens only on
		// release.
		return super.onTouchEvent(event);
	}
}
