/*
 * Each test builds the strip service `AllOverlayService` with Robolectric and clicks its buttons.
 * It then checks what the application shadow recorded: started and stopped services, started
 * activities, and the keyguard state. The lock tests control two inputs, whether a lock app
 * resolves for ACTION_MAIN and whether the app's device admin is active, and then advance the main
 * looper to reach the delayed second lock.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AllOverlayServiceTest {

	/**
	 * The shadow of this application queues every service and activity started or stopped, and the
	 * getNext calls below pop that queue oldest first.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void toolButtonsOpenTheirOverlayAndCloseStripAndHandle() {
		// Kept parallel to the tools array built in the loop, so index i pairs a button with the
		// overlay it must open.
		Class<?>[] overlays = {OverlayCalculator.class, OverlayRecorder.class, OverlayStopwatch.class};
		for (int i = 0; i < overlays.length; i++) {
			// A fresh strip on each pass, because a click stops the strip; it is destroyed at the
			// end of the pass.
			ServiceController<AllOverlayService> controller = Robolectric.buildService(AllOverlayService.class).create();
			AllOverlayService strip = controller.get();
			Button[] tools = {strip.calculatorOverlay, strip.recorderOverlay, strip.stopwatchOverlay};
			tools[i].performClick();
			assertEquals(overlays[i].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertTrue(shadowOf(strip).isStoppedBySelf());
			// Besides opening its overlay, a tool button also stops the handle service.
			assertEquals(StartOverlay.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			controller.destroy();
		}
	}

	@Test
	public void lockWithoutShakeLockerOpensInstallPopup() {
		AllOverlayService strip = Robolectric.buildService(AllOverlayService.class).create().get();
		strip.lockscreenOverlay.performClick();
		assertEquals(InstallShakeLockPopUp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockWithShakeLockerLocksTwice() {
		// Registers a resolvable ACTION_MAIN entry with null data under the lock app's package,
		// which turns on the locking path.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN, null),
				MainTest.resolve("com.Warlock.shakelocker", "com.Warlock.shakelocker.Main"));
		DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// An active admin lets lockNow succeed in the policy shadow.
		shadowOf(policy).setActiveAdmin(new ComponentName(app, Main.Administrator.class));
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

		AllOverlayService strip = Robolectric.buildService(AllOverlayService.class).create().get();
		strip.lockscreenOverlay.performClick();
		assertTrue(keyguard.isKeyguardLocked());
		// The locking path starts no activity.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// Simulates the user unlocking after the first lock: the screen stays unlocked at 700 ms
		// and is locked again by 850 ms, so the strip posts a second lock within that window.
		shadowOf(keyguard).setKeyguardLocked(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertFalse(keyguard.isKeyguardLocked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(keyguard.isKeyguardLocked());
	}

	/** lockNow as a phone has it: refused while the app's admin is not active. */
	@Implements(DevicePolicyManager.class)
	public static class ShadowPhonePolicy extends ShadowDevicePolicyManager {
		/**
		 * The admin list in the shadow is never filled by the test that uses this class, so every
		 * lockNow throws.
		 */
		@Implementation
		protected void lockNow() {
			if (!isAdminActive(new ComponentName(RuntimeEnvironment.getApplication(), Main.Administrator.class))) {
				throw new SecurityException("No active admin");
			}
			super.lockNow();
		}
	}

	@Test
	@Config(shadows = ShadowPhonePolicy.class)
	public void lockWithoutAdminRightsLeavesTheScreenUnlocked() {
		// Lock app present but no admin, so both the immediate lock and the delayed lock meet the
		// SecurityException; the test passes only if neither escapes the click or the looper.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN, null),
				MainTest.resolve("com.Warlock.shakelocker", "com.Warlock.shakelocker.Main"));
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

		AllOverlayService strip = Robolectric.buildService(AllOverlayService.class).create().get();
		strip.lockscreenOverlay.performClick();
		// One second covers the 850 ms window of the second lock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(keyguard.isKeyguardLocked());
	}

	@Test
	public void premiumWidgetsOpenBuyPopupWithTheirOwnText() {
		AllOverlayService strip = Robolectric.buildService(AllOverlayService.class).create().get();
		Button[] widgets = {strip.favouriteApp, strip.batteryOverlay, strip.taskerOverlay};
		// Parallel to widgets; each popup's "buy" extra must contain its own text.
		String[] texts = {"most favourite app", "FlashLight", "clean some memory"};
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].performClick();
			Intent buy = shadowOf(app).getNextStartedActivity();
			assertEquals(BuyPremiumPopup.class.getName(), buy.getComponent().getClassName());
			assertTrue(buy.getStringExtra("buy").contains(texts[i]));
		}
	}
}
