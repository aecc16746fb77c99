/*
 * Robolectric tests that build the two upsell popup activities, press one button on each, and
 * check that the popup finishes and which view intent, if any, it starts. Both tests share
 * clickAndGetLink, and every check uses a freshly built popup.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

	/**
	 * Clicks the button, asserts the activity is finishing, then takes the next activity start
	 * that Robolectric's shadow recorded. It returns "action data", for example ACTION_VIEW
	 * followed by a space and the store URL, or null when nothing was started.
	 */
	static String clickAndGetLink(Activity popup, int button) {
		popup.findViewById(button).performClick();
		assertTrue(popup.isFinishing());
		Intent link = shadowOf(popup).getNextStartedActivity();
		return link == null ? null : link.getAction() + " " + link.getDataString();
	}

	BuyPremiumPopup buyPopup() {
		// The "buy" extra carries the message that the popup is expected to show in webx.
		Intent intent = new Intent().putExtra("buy", "Buy it to use this widget.");
		return Robolectric.buildActivity(BuyPremiumPopup.class, intent).setup().get();
	}

	@Test
	public void buyPremiumShowsTheTextAndAdAreaAndOpensTheStore() {
		BuyPremiumPopup popup = buyPopup();
		assertEquals("Buy it to use this widget.", ((TextView) popup.findViewById(R.id.webx)).getText().toString());
		assertNotNull(popup.findViewById(R.id.adView1));
		assertEquals(Intent.ACTION_VIEW + " " + MainTest.PREMIUM, clickAndGetLink(popup, R.id.btn_Snooze));

		// A second popup is built because the first is already finishing; Cancel must finish it
		// and start nothing.
		assertNull(clickAndGetLink(buyPopup(), R.id.bCancel));
	}

	@Test
	public void installShakeLockOpensItsStorePageOrThePremiumPage() {
		InstallShakeLockPopUp popup = Robolectric.buildActivity(InstallShakeLockPopUp.class).setup().get();
		assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.Warlock.shakelocker",
				clickAndGetLink(popup, R.id.btn_OK));

		// A new popup again, because the one above is already finishing after its OK click.
		popup = Robolectric.buildActivity(InstallShakeLockPopUp.class).setup().get();
		assertEquals(Intent.ACTION_VIEW + " " + MainTest.PREMIUM, clickAndGetLink(popup, R.id.btn_Snooze));
	}
}
