/*
 * A fresh stopwatch overlay service is built before each test. `after` advances the main looper's
 * clock so the posted ticks run, then reads the time text on the start button. The tests cover
 * start and stop with their status text, the reset button that appears only while stopped, carries
 * from hundredths into seconds, minutes and hours, and close stopping the ticks.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OverlayStopwatchTest {

	Application app = RuntimeEnvironment.getApplication();
	OverlayStopwatch watch;

	@Before
	public void open() {
		watch = Robolectric.buildService(OverlayStopwatch.class).create().get();
	}

	/**
	 * Advancing the looper clock, not real time, is what runs the timer's posted ticks.
	 */
	String after(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return watch.bStart.getText().toString();
	}

	@Test
	public void tapStartsAndStopsTheTimeInTheWatchFont() {
		assertEquals("0:0:0.0", watch.bStart.getText().toString());
		// A typeface other than the default shows that the watch font was applied.
		assertNotEquals(Typeface.DEFAULT, watch.bStart.getTypeface());
		assertEquals("Tap to Start", watch.tvStatus.getText().toString());

		watch.bStart.performClick();
		assertEquals("Tap to Stop", watch.tvStatus.getText().toString());
		// After 1200 ms the text reads 1 second and 20 in the last field; together with the
		// roll-over test, this means the last field counts every 10 ms and carries at 100.
		assertEquals("0:0:1.20", after(1200));

		watch.bStart.performClick();
		assertEquals("Tap to Start", watch.tvStatus.getText().toString());
		// Once stopped, further time leaves the text unchanged.
		assertEquals("0:0:1.20", after(1000));
	}

	@Test
	public void resetOnlyShowsWhenStoppedAndClearsTheTime() {
		assertEquals(View.GONE, watch.bReset.getVisibility());
		watch.bStart.performClick();
		after(300);
		assertEquals(View.GONE, watch.bReset.getVisibility());
		watch.bStart.performClick();
		assertEquals(View.VISIBLE, watch.bReset.getVisibility());
		watch.bReset.performClick();
		assertEquals("0:0:0.0", watch.bStart.getText().toString());
	}

	@Test
	public void minuteAndHourRollOver() {
		// The fields are set directly; the text changes only once ticks run.
		watch.seconds = 59;
		watch.millisecs = 90;
		watch.bStart.performClick();
		// 90 plus ten 10 ms ticks reaches 100, which carries into the seconds, and 60 seconds
		// carry into the minutes.
		assertEquals("0:1:0.0", after(100));
		watch.bStart.performClick();

		watch.minutes = 59;
		watch.seconds = 59;
		watch.millisecs = 90;
		watch.bStart.performClick();
		// The same carry continues through 60 minutes into the hours.
		assertEquals("1:0:0.0", after(100));
	}

	@Test
	public void closeStopsTheTimerAndBringsTheHandleBack() {
		watch.bStart.performClick();
		String shown = after(500);
		watch.closeThis.performClick();
		assertTrue(shadowOf(watch).isStoppedBySelf());
		assertEquals(StartOverlay.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// After close, no tick changes the text any more.
		assertEquals(shown, after(500));
	}
}
