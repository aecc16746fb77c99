/*
 * Runs a foreground service that draws a narrow, full-height, scrollable column of seven buttons
 * along the left edge of the screen as a system overlay window. onCreate does all setup in one
 * pass: it reads the "layoutsize" preference to pick pixel sizes, builds the view tree, adds it to
 * the WindowManager and then wires the click handlers. Three buttons start another overlay
 * service, then stop this service and StartOverlay. The lock button goes through the device policy
 * manager, and the last three open BuyPremiumPopup with a message. onDestroy takes the window off
 * the screen again.
 */
package com.quarovan.overlays;

import android.app.Notification;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

public class AllOverlayService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    LinearLayout layoutAllOverlaysMain;
    LinearLayout layoutAllOverlays;
    ScrollView scrollLayout;
    Button calculatorOverlay,recorderOverlay, stopwatchOverlay, lockscreenOverlay, favouriteApp, taskerOverlay, batteryOverlay;
    boolean isMoved = false;
    Intent intentCal,intentRec, intentStopwatch, intentLockScreen, close, buyIntent;
    /**
     * Static, so every instance of this service shares the manager fetched by the latest onCreate;
     * againLock reads it later from a timer callback.
     */
    static DevicePolicyManager deviceManger;
    ComponentName compName;
    boolean isActive;
    private WindowManager windowManager;

    /**
     * Pixel sizes picked in onCreate from the layoutsize preference: h is the width of the window
     * and column, w the button width, hw the height of the tall buttons and m the top margin of
     * the square ones.
     */
    int hw,w,h,m;

    public static final String SHARED = "preferences";

    int width;

    Display display;

    String overSizeGet;
    int overlaySize;

    SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the service in the foreground, using the app-name string resource id as the
        // notification id; startForeground requires that id to be nonzero.
        startForeground(R.string.app_name, new Notification());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        prefs = getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        // Sizes are read only once below and this class's listener callback has an empty body, so
        // a new layoutsize takes effect only when onCreate runs again.
        prefs.registerOnSharedPreferenceChangeListener(this);

        deviceManger = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        compName = new ComponentName(this, Main.Administrator.class);
        isActive = deviceManger.isAdminActive(compName);

        close = new Intent(this, StartOverlay.class);
        close.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        close.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intentCal = new Intent(this, OverlayCalculator.class);
        intentCal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentCal.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intentRec = new Intent(this, OverlayRecorder.class);
        intentRec.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentRec.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intentStopwatch = new Intent(this, OverlayStopwatch.class);
        intentStopwatch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentStopwatch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // One intent is shared by the three premium buttons; each click overwrites its buy extra
        // before starting the popup, so the popup shows the text of the button just pressed.
        buyIntent = new Intent(this , BuyPremiumPopup.class);
        buyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        buyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        overSizeGet = prefs.getString("layoutsize", "1");
        // parseInt throws NumberFormatException if the stored string is not a decimal integer; the
        // default "1" is used only when the key is absent.
        overlaySize = Integer.parseInt(overSizeGet);

        // sets the size of all the overlays
        if (overlaySize == 1) {
            // Sizes 2 and 3 scale these values by about 1.5 and 2.25. Any value other than 1, 2 or
            // 3 leaves h, w, hw and m at zero, so the window and every button get zero size.
            h = 80;
            w = 75;
            hw = 110;
            m = 30;
        }

        if (overlaySize == 2) {
            h = 120;
            w = 113;
            hw = 165;
            m = 45;
        }

        if (overlaySize == 3) {
            h = 180;
            w = 170;
            hw = 248;
            m = 68;
        }


        // Worked example for size 2: the four tall buttons are 113 by 165 px, and the three square
        // ones are 113 by 113 px with 45 px above each, in a window 120 px wide. One params object
        // is shared by four buttons, so editing it resizes all four.
        LinearLayout.LayoutParams calculatorOverlayParams = new LinearLayout.LayoutParams(w, hw);
        LinearLayout.LayoutParams overlayParamsIcon = new LinearLayout.LayoutParams(w, w);
        overlayParamsIcon.setMargins(0, m, 0, 0);

        layoutAllOverlaysMain = new LinearLayout(this);
        // The outer layout is h wide, wraps its height and carries the background drawable behind
        // the scroll view.
        layoutAllOverlaysMain.setLayoutParams(new LinearLayout.LayoutParams(h, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutAllOverlaysMain.setOrientation(LinearLayout.VERTICAL);
        layoutAllOverlaysMain.setBackgroundResource(R.drawable.all_overlays_background);

        scrollLayout = new ScrollView(this);
        // The scroll view lets the stacked buttons scroll when their total height exceeds the
        // screen-high window; its scroll bar is hidden a few lines below.
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(h, LinearLayout.LayoutParams.MATCH_PARENT));

        layoutAllOverlays = new LinearLayout(this);
        layoutAllOverlays.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutAllOverlays.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.setVerticalScrollBarEnabled(false);

        calculatorOverlay = new Button(this);
        calculatorOverlay.setBackgroundResource(R.drawable.calculator);
        calculatorOverlay.setLayoutParams(calculatorOverlayParams);

        recorderOverlay = new Button(this);
        recorderOverlay.setBackgroundResource(R.drawable.voice_recorder);
        recorderOverlay.setLayoutParams(calculatorOverlayParams);

        stopwatchOverlay = new Button(this);
        stopwatchOverlay.setBackgroundResource(R.drawable.stopwatch_icon);
        stopwatchOverlay.setLayoutParams(calculatorOverlayParams);

        lockscreenOverlay = new Button(this);
        lockscreenOverlay.setBackgroundResource(R.drawable.lock);
        lockscreenOverlay.setLayoutParams(calculatorOverlayParams);

        favouriteApp = new Button(this);
        favouriteApp.setBackgroundResource(R.drawable.add_fav);
        favouriteApp.setLayoutParams(overlayParamsIcon);

        batteryOverlay = new Button(this);
        batteryOverlay.setBackgroundResource(R.drawable.battery_icon);
        batteryOverlay.setLayoutParams(overlayParamsIcon);

        taskerOverlay = new Button(this);
        taskerOverlay.setBackgroundResource(R.drawable.tasker_icon);
        taskerOverlay.setLayoutParams(overlayParamsIcon);
        // The order of addView calls sets the top-to-bottom order in the column: the four tall
        // buttons first, then the three square ones.
        layoutAllOverlays.addView(calculatorOverlay);

        layoutAllOverlays.addView(recorderOverlay);
        layoutAllOverlays.addView(stopwatchOverlay);
        layoutAllOverlays.addView(lockscreenOverlay);
        layoutAllOverlays.addView(favouriteApp);

        layoutAllOverlays.addView(batteryOverlay);
        layoutAllOverlays.addView(taskerOverlay);

        scrollLayout.addView(layoutAllOverlays);
        layoutAllOverlaysMain.addView(scrollLayout);

        // specifies the window params of the overlay
        // like windowSize, windowPosition etc.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                h,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                // makes the window transparent.
                PixelFormat.TRANSLUCENT);
        // tells the window where to open
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // allowed to open only on the left-hand side
        params.x = 0;
        // The window is h wide and as tall as the screen. TYPE_SYSTEM_ALERT needs the
        // draw-over-other-apps permission, and FLAG_NOT_FOCUSABLE leaves key input with the app
        // underneath. The y value moves the column 40 px down from the top.
        params.y = 40;
        // opens the overlay list on the screen.
        windowManager.addView(layoutAllOverlaysMain, params);

        calculatorOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Starts the calculator overlay first, then stops this service, whose
                    // onDestroy removes the column, and then stops StartOverlay. If startService
                    // throws, the catch only logs it and the column stays on screen.
                    startService(intentCal);
                    AllOverlayService.this.stopSelf();
                    stopService(close);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recorderOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Same start-then-stop sequence as the calculator button, for the recorder
                    // overlay.
                    startService(intentRec);
                    AllOverlayService.this.stopSelf();
                    stopService(close);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        stopwatchOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Same sequence again, for the stopwatch overlay.
                    startService(intentStopwatch);
                    AllOverlayService.this.stopSelf();
                    stopService(close);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        lockscreenOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // locks only when the shake locker app is installed
                boolean check = checkApp();
                // lockNow only works while this app's admin component is active; without it lockNow
                // throws a SecurityException and the screen stays unlocked.
                if (check == true) {
                    try {
                        // lockNow locks the screen at once; againLock then schedules a second
                        // lockNow 800 ms later.
                        deviceManger.lockNow();
                        againLock();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When the package is not found, this service keeps running and opens the
                    // install popup instead. NEW_TASK is required because the activity is started
                    // from a non-activity context.
                    Intent intentcheck = new Intent(getApplicationContext(), InstallShakeLockPopUp.class);
                    intentcheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentcheck);
                }
            }
        });

        favouriteApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the launch buttons, the premium buttons leave this service running, so
                // the column stays on screen while the popup is open.
                buyIntent.putExtra("buy","To Activate This Widget You have to buy Full Version. By using this widget you can access your most favourite app from anywhere in the phone.");
                startActivity(buyIntent);
            }
        });

        batteryOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyIntent.putExtra("buy","To Activate This Widget You have to buy Full Version. By using this widget you can access FlashLight and see battery Status from anywhere in the phone.");
                startActivity(buyIntent);
            }
        });

        taskerOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyIntent.putExtra("buy","To Activate This Widget You have to buy Full Version. By using this widget you can clean some memory from anywhere in the phone.");
                startActivity(buyIntent);
            }
        });

    }

    /**
     * Uses an 800 ms CountDownTimer whose onTick is empty, so the 1 ms interval has no visible
     * effect; only onFinish acts and calls lockNow a second time.
     */
    public void againLock() {

        CountDownTimer cdt = new CountDownTimer(800, 1) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                deviceManger.lockNow();
            }
        };
        cdt.start();
    }


    /**
     * Asks the package manager for every activity that handles ACTION_MAIN, with no category
     * filter, and reports whether any of them belongs to the package compared in the loop. The
     * loop keeps scanning after a match; only whether resolveInfo ends up non-null decides the
     * result.
     */
    public boolean checkApp() {

        boolean installed = false;
        // get a list of installed activities.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);

        ResolveInfo resolveInfo = null;
        // checks if the shake locker app is installed.
        for (ResolveInfo info : pkgAppsList) {
            if (info.activityInfo.packageName.equals("com.Warlock.shakelocker")) {
                resolveInfo = info;
            }
        }
        if (resolveInfo != null) {
            installed = true;
        }
        return installed;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroying all the overlay resources.
        stopSelf();
        if (layoutAllOverlaysMain != null) {
            // The view must be removed explicitly, because a window added to the WindowManager
            // would otherwise stay on screen after the service is gone. The null check covers the
            // case where the column was never built.
            windowManager.removeView(layoutAllOverlaysMain);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
