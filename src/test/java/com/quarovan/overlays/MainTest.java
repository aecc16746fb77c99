/*
 * Tests the preference activity `Main`: its welcome dialog, the start checkbox that asks for
 * device admin and starts the handle, the size choice that restarts the handle after a delay, the
 * share, get-more and feedback intents, and the `Administrator` receiver. `click` goes through the
 * same path as a user tap, and `stopped` drains the queue of stopped services, so it is also used
 * to discard the stops made during setup.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The store address that the welcome dialog's positive button must open.
	 */
	static final String PREMIUM = "https://play.google.com/store/apps/details?id=com.quarovan.widgetoverlay.premium";

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The receiver component that Main asks the policy manager to activate.
	 */
	ComponentName admin = new ComponentName(app, Main.Administrator.class);
	DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

	/**
	 * performClick with the screen runs the preference's change and click listeners, as a tap
	 * does.
	 */
	static void click(Main main, String key) {
		main.findPreference(key).performClick(main.getPreferenceScreen());
	}

	static List<String> stopped(Application app) {
		List<String> names = new ArrayList<>();
		// Pops until the queue is empty, so a second call returns only the stops made after the
		// first.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void welcomeDialogOffersPremiumOrCloses() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work the button posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(PREMIUM, store.getDataString());

		Robolectric.buildActivity(Main.class).setup();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void checkingStartAsksForAdminThenResumeStartsTheHandle() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		assertFalse(main.findPreference("layoutsize").isEnabled());

		click(main, "start");
		// The request is sent for a result; the test then checks the outcome through onResume
		// instead.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// Simulates the user granting admin; clearing the started services leaves the next one to
		// come from resume.
		shadowOf(policy).setActiveAdmin(admin);
		shadowOf(app).clearStartedServices();
		// Re-running onResume is what notices the active admin and starts the handle.
		controller.pause().resume();
		assertEquals(StartOverlay.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(main.findPreference("layoutsize").isEnabled());
		assertTrue(((CheckBoxPreference) main.findPreference("start")).isChecked());
	}

	@Test
	public void uncheckingStartStopsTheServicesAndRemovesAdmin() {
		shadowOf(policy).setActiveAdmin(admin);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Discards the stops made during setup, so the list below holds only the uncheck's
		// effects.
		stopped(app);

		click(main, "start");
		assertFalse(((CheckBoxPreference) main.findPreference("start")).isChecked());
		assertFalse(policy.isAdminActive(admin));
		assertFalse(main.findPreference("layoutsize").isEnabled());
		// Unchecking stops all five services, not only the handle.
		List<String> names = stopped(app);
		assertTrue(names.contains(StartOverlay.class.getName()));
		assertTrue(names.contains(AllOverlayService.class.getName()));
		assertTrue(names.contains(OverlayCalculator.class.getName()));
		assertTrue(names.contains(OverlayRecorder.class.getName()));
		assertTrue(names.contains(OverlayStopwatch.class.getName()));
	}

	@Test
	public void sizeChoiceIsStoredAndItsClickRestartsTheHandleFiveSecondsLater() throws Exception {
		shadowOf(policy).setActiveAdmin(admin);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		stopped(app);
		shadowOf(app).clearStartedServices();

		// The restart below arrives without the main looper being idled, so it runs on real time;
		// the wall clock is recorded to time it.
		long clicked = System.currentTimeMillis();
		click(main, "layoutsize");
		assertEquals(StartOverlay.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		// Picking position 2 stores "3".
		sizes.getListView().performItemClick(null, 2, 2);
		// the list posts the dismiss that stores the choice to its window, which the host here
		// does not run: dismiss as that post does
		sizes.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("layoutsize", null));
		// Nothing restarts immediately after the choice.
		assertNull(shadowOf(app).peekNextStartedService());

		Intent restarted = null;
		// Polls for up to 8 s, sleeping 100 ms between checks, because the delay cannot be
		// advanced by the looper.
		while (restarted == null && System.currentTimeMillis() - clicked < 8000) {
			Thread.sleep(100);
			restarted = shadowOf(app).peekNextStartedService();
		}
		// At least 5 s of wall time must pass before the handle starts again.
		assertTrue(System.currentTimeMillis() - clicked >= 5000);
		assertEquals(StartOverlay.class.getName(), restarted.getComponent().getClassName());

		// every overlay opens at the stored size: the large recorder button is 450 wide
		OverlayRecorder recorder = Robolectric.buildService(OverlayRecorder.class).create().get();
		// The third size gives the recorder button a width of 450.
		assertEquals(450, recorder.bRecord.getLayoutParams().width);
	}

	@Test
	public void shareGetMoreAndFeedback() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		click(main, "share");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent travels inside the chooser's EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.quarovan.overlays", share.getStringExtra(Intent.EXTRA_TEXT));

		click(main, "getmore");
		assertEquals("https://play.google.com/store/apps/developer?id=SAMPLE+STUDIO", shadowOf(main).getNextStartedActivity().getDataString());

		click(main, "feedback");
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// With no mail app resolvable, no component is set and the system picks.
		assertNull(mail.getComponent());
	}

	@Test
	public void shareWithNothingToTakeItToasts() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// With checkActivities on, unresolvable intents throw ActivityNotFoundException; Main
		// catches it and shows this toast.
		shadowOf(main.getApplication()).checkActivities(true);
		click(main, "share");
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackPrefersAGmailApp() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("plain/text");
		// The other mail app is registered first, so the expected pick shows Main prefers the gm
		// package over list order.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, resolve("com.other.mail", "com.other.mail.Compose"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, resolve("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
		click(main, "feedback");
		assertEquals("com.google.android.gm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
	}

	/**
	 * Builds the minimal ResolveInfo the package manager shadow needs; AllOverlayServiceTest
	 * reuses it.
	 */
	static ResolveInfo resolve(String packageName, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		return info;
	}

	@Test
	public void administratorToastsAndWarns() {
		// An explicit component routes the broadcast to the receiver, and idling delivers it.
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" Admin: enabled", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" Admin: disabled", ShadowToast.getTextOfLatestToast());
		// This text is what the receiver returns when disabling is requested.
		assertEquals("Deactivate Overlays!!!", new Main.Administrator().onDisableRequested(app, new Intent()));
	}
}
