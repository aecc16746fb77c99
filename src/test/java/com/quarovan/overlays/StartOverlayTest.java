/*
 * Robolectric tests for the draggable handle service. Each builds StartOverlay after storing a
 * "layoutsize", sends synthetic touch events to its startOverlays view, and checks the window
 * params and whether AllOverlayService was started or stopped. A tap toggles the strip, a drag
 * moves the handle, and a release after a pause snaps x back.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartOverlayTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * The down time and event time are the same, and the meta state is 0. The event goes straight
	 * to the view, so the view's own touch handling receives it.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Down and up at the same point with no move in between.
	 */
	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
	}

	/**
	 * The size is committed before create(), so it is already stored when the service starts.
	 */
	StartOverlay handle(String size) {
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("layoutsize", size).commit();
		return Robolectric.buildService(StartOverlay.class).create().get();
	}

	@Test
	public void tapOpensTheStripAndTapAgainClosesIt() {
		StartOverlay handle = handle("1");
		tap(handle.startOverlays);
		// With size "1" a tap moves x from 0 to 80. Sizes "2" and "3" give 120 and 180.
		assertEquals(80, handle.params.x);
		assertEquals(AllOverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		tap(handle.startOverlays);
		assertEquals(0, handle.params.x);
		assertEquals(AllOverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void dragMovesTheHandle() {
		StartOverlay handle = handle("1");
		touch(handle.startOverlays, MotionEvent.ACTION_DOWN, 10, 10);
		touch(handle.startOverlays, MotionEvent.ACTION_MOVE, 60, 90);
		// x follows the horizontal move of 60 - 10 = 50 pixels.
		assertEquals(50, handle.params.x);
		assertEquals(330, handle.params.y);
	}

	@Test
	public void tapMovesXByTheStoredSize() {
		StartOverlay medium = handle("2");
		tap(medium.startOverlays);
		assertEquals(120, medium.params.x);
		medium.onDestroy();

		StartOverlay large = handle("3");
		tap(large.startOverlays);
		assertEquals(180, large.params.x);
	}

	@Test
	public void quickDragIsNoTap() {
		StartOverlay handle = handle("1");
		touch(handle.startOverlays, MotionEvent.ACTION_DOWN, 10, 10);
		touch(handle.startOverlays, MotionEvent.ACTION_MOVE, 110, 60);
		touch(handle.startOverlays, MotionEvent.ACTION_UP, 110, 60);
		// A 100-pixel move before release is not a tap: x returns to 0 and nothing starts.
		assertEquals(0, handle.params.x);
		assertEquals(300, handle.params.y);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void holdOnlySnapsXBack() throws Exception {
		StartOverlay handle = handle("3");
		touch(handle.startOverlays, MotionEvent.ACTION_DOWN, 10, 10);
		touch(handle.startOverlays, MotionEvent.ACTION_MOVE, 110, 60);
		// The 750 ms pause before release is what makes this a hold rather than the quick drag
		// above.
		Thread.sleep(750);
		touch(handle.startOverlays, MotionEvent.ACTION_UP, 110, 60);
		assertEquals(0, handle.params.x);
		assertEquals(300, handle.params.y);
		assertNull(shadowOf(app).getNextStartedService());

		// The tap opens the strip, giving x = 180 for size "3". The recorded starts are cleared so
		// that later checks see only new ones.
		tap(handle.startOverlays);
		shadowOf(app).clearStartedServices();
		touch(handle.startOverlays, MotionEvent.ACTION_DOWN, 10, 10);
		touch(handle.startOverlays, MotionEvent.ACTION_MOVE, 300, 10);
		Thread.sleep(750);
		touch(handle.startOverlays, MotionEvent.ACTION_UP, 300, 10);
		// A hold while the strip is open snaps x back to the open offset 180 instead of following
		// the 290-pixel move, and AllOverlayService is not stopped.
		assertEquals(180, handle.params.x);
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
