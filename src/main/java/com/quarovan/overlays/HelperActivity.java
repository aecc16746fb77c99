/*
 * Shows a help screen with an animated swipe hint and a start button that leads to Main. A boolean
 * "visible" preference records that the start button was pressed. It is read once in onCreate, and
 * onResume, which always follows onCreate, forwards straight to Main when the flag is set, so the
 * help screen is skipped on later launches.
 */
package com.quarovan.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

public class HelperActivity extends Activity {

    public static final String SHARED = "preferences";
    Button start;
    SharedPreferences prefs;
    boolean done;
    HorizontalPager mPager;
    ImageView ivHandSwipe;
    Animation animLinear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_activity);
        animLinear = AnimationUtils.loadAnimation(this, R.anim.slide_anim);

        ivHandSwipe = (ImageView) findViewById(R.id.ivHandSwipe);
        ivHandSwipe.startAnimation(animLinear);

        // hides the swipe hint after two seconds
        CountDownTimer cdt = new CountDownTimer(2000, 1) {

            @Override
            public void onTick(long arg0) {

            }

            @Override
            public void onFinish() {
                ivHandSwipe.setVisibility(View.GONE);

            }
        };
        cdt.start();

        prefs = getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        // Read once here. The click handler writes true to storage but does not update this field,
        // so the skip in onResume applies only after a later onCreate.
        done = prefs.getBoolean("visible", false);
        mPager = (HorizontalPager) findViewById(R.id.horizontal_pager);
        start = (Button) findViewById(R.id.bStart);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!done) {
                    Intent startServices = new Intent(HelperActivity.this, Main.class);
                    startActivity(startServices);
                    finish();

                    // finish only schedules the close, so these lines still run after it; commit
                    // writes the flag synchronously.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("visible", true);
                    editor.commit();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (done) {
            Intent startServices = new Intent(HelperActivity.this, Main.class);
            startActivity(startServices);
            finish();
        }
    }
}
