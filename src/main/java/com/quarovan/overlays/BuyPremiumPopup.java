/*
 * Shows a popup activity that loads an ad banner and displays the text passed in the buy extra.
 * Its buy button opens the premium app's store page through an ACTION_VIEW intent and closes the
 * popup; the cancel button only closes it.
 */
package com.quarovan.overlays;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BuyPremiumPopup extends Activity {

    Button buy, cancel;
    String des;
    TextView tvDes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_premium_popup);

        AdView adView = (AdView)findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The text comes from the buy extra that each premium button in AllOverlayService sets;
        // getStringExtra returns null when the extra is absent.
        des = getIntent().getStringExtra("buy");

        tvDes = (TextView) findViewById(R.id.webx);
        tvDes.setText(des);

        buy = (Button) findViewById(R.id.btn_Snooze);

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlBuy = "https://play.google.com/store/apps/details?id=com.quarovan.widgetoverlay.premium";
                Intent linkBuy = new Intent(Intent.ACTION_VIEW);
                linkBuy.setData(Uri.parse(urlBuy));
                startActivity(linkBuy);
                // Finishing right after the launch means that backing out of the store does not
                // return to this popup.
                finish();
            }
        });

        cancel = (Button) findViewById(R.id.bCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
