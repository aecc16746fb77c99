/*
 * Shows a popup, opened when the lock button finds the required app missing, with an ad banner and
 * two buttons served by one click listener that switches on the view id. OK opens the lock app's
 * store page, the second button opens the premium app's store page, and both close the popup
 * afterwards.
 */
package com.quarovan.overlays;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class InstallShakeLockPopUp extends Activity implements View.OnClickListener {

	Button ok, cancel;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shakelock_popup);

        AdView adView = (AdView)findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		ok = (Button) findViewById(R.id.btn_OK);
		cancel = (Button) findViewById(R.id.btn_Snooze);

		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_OK:

			String url = "https://play.google.com/store/apps/details?id=com.Warlock.shakelocker";

			Intent link = new Intent(Intent.ACTION_VIEW);
			link.setData(Uri.parse(url));
			startActivity(link);

			finish();

			break;

		// This second button, btn_Snooze (the same id BuyPremiumPopup uses for its buy button),
		// opens the premium app's store listing.
		case R.id.btn_Snooze:

            String urlBuy = "https://play.google.com/store/apps/details?id=com.quarovan.widgetoverlay.premium";

            Intent linkBuy = new Intent(Intent.ACTION_VIEW);
            linkBuy.setData(Uri.parse(urlBuy));
            startActivity(linkBuy);
            finish();

			break;

		}
	}

}
