/*
 * One test covers the first run: the hand hint hides on a timer, Start opens Main and stores a
 * flag, and a second launch reads that flag and forwards at once. The other test drives
 * `HorizontalPager` with synthetic touch sequences from `swipe` and reads the scroll offset, which
 * is `currentPage` times the pager width.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {

	@Test
	public void firstRunShowsHelpThenStartOpensMainAndIsRemembered() {
		ActivityController<HelperActivity> controller = Robolectric.buildActivity(HelperActivity.class).setup();
		HelperActivity help = controller.get();
		assertEquals(View.VISIBLE, help.findViewById(R.id.ivHandSwipe).getVisibility());
		// 2100 ms runs the main looper past the delay after which the hand hint must be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(View.GONE, help.findViewById(R.id.ivHandSwipe).getVisibility());

		help.findViewById(R.id.bStart).performClick();
		assertEquals(Main.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
		// The "visible" flag in the "preferences" file records that the help was seen.
		assertTrue(help.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("visible", false));

		// The new activity reads the same preferences, so it forwards straight to Main and
		// finishes without showing help.
		HelperActivity next = Robolectric.buildActivity(HelperActivity.class).setup().get();
		assertEquals(Main.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		assertTrue(next.isFinishing());
	}

	@Test
	public void swipeLeftShowsNextPageAndRightThePrevious() {
		HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
		HorizontalPager pager = help.findViewById(R.id.horizontal_pager);
		// The width is non-zero only because setup() has already laid out the window.
		int width = pager.getWidth();
		assertTrue(width > 0);

		// From 250 to 50 is -200 px, past the touch slop, so the pager moves to page 1.
		swipe(pager, 250, 50);
		assertEquals(width, pager.getScrollX());
		swipe(pager, 250, 50);
		// The third swipe is held at the last page, so the pager ends at index 2 and therefore has
		// three pages.
		swipe(pager, 250, 50);
		assertEquals(2 * width, pager.getScrollX());
		swipe(pager, 50, 250);
		assertEquals(width, pager.getScrollX());
		// a tap keeps the page
		swipe(pager, 100, 102);
		assertEquals(width, pager.getScrollX());
	}

	/**
	 * Sends DOWN, a midway MOVE and UP, 50 ms apart; the pager reads only the DOWN and UP x
	 * values.
	 */
	static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
