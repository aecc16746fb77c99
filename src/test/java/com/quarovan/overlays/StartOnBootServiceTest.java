/*
 * Robolectric tests for the boot receiver. They write the "start" flag to the "preferences" file,
 * deliver a broadcast, and check whether the StartOverlay service was started.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartOnBootServiceTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * commit() writes the flag before the broadcast is sent. Idling the main looper delivers the
	 * package-scoped broadcast before the caller asserts.
	 */
	void boot(boolean start, String action) {
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("start", start).commit();
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheHandleWhenStartIsOn() {
		boot(true, Intent.ACTION_BOOT_COMPLETED);
		assertEquals(StartOverlay.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void startOffOrAnotherActionStartsNothing() {
		boot(false, Intent.ACTION_BOOT_COMPLETED);
		assertNull(shadowOf(app).getNextStartedService());
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("start", true).commit();
		// Calling onReceive directly skips any intent filtering. With the flag on, this shows that
		// the receiver itself ignores actions other than boot completed.
		new StartOnBootService().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
