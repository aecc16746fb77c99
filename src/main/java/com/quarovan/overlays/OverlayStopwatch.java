/*
 * Shows a stopwatch in a draggable system overlay window run by a started service. onCreate reads
 * the "layoutsize" preference, lets one of three layout builders create the widgets at that scale,
 * wires their click handlers and adds the root to the window manager with x taken from the display
 * width. Timing works by chaining 100 ms CountDownTimers: each one that finishes advances the
 * hours, minutes, seconds and millisecs counters shared with the handlers, repaints bStart and
 * starts the next. The close button stops this service and starts StartOverlay, and onDestroy
 * cancels the chain and removes the window.
 */
package com.quarovan.overlays;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OverlayStopwatch extends Service implements SharedPreferences.OnSharedPreferenceChangeListener{
	private WindowManager windowManager;
	
	/**
	 * Root of the overlay window: the layout builders add their widgets to it, onCreate adds it to
	 * the window manager and the drag listener moves it.
	 */
	RelativeLayout stopwatchOverlay;
	/**
	 * Countdown now running; null until the first start and replaced by updateTimer on every step,
	 * so cancel() on the current one ends the chain.
	 */
	CountDownTimer cdt;

	Button bStart,bReset;
	Button closeThis;
	ImageView dragingBar;
	TextView tvStatus;
	/**
	 * Elapsed time shown on bStart: millisecs steps by 10 through 0 to 90, seconds and minutes
	 * wrap at 60, and hours has no wrap.
	 */
	int hours = 0;
	int minutes = 0;
	int seconds = 0;
	int millisecs = 0;
	int width;
	/**
	 * True from a start tap until the next tap; updateTimer runs before it becomes true, so cdt is
	 * set whenever it is true.
	 */
	boolean isStarted = false;
	String overSizeGet;
	int overlaySize;
	SharedPreferences prefs;
	//constants 
	public static final String SHARED = "preferences";
	
	Typeface watchFont;
	
	Display display;
	@Override
	public void onCreate() {
		super.onCreate();
		
		startForeground(R.string.app_name, new Notification());
		
		this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		prefs = getSharedPreferences(SHARED, MODE_PRIVATE);
						
        	//stuf for recreation and init
        stopwatchOverlay = new RelativeLayout(OverlayStopwatch.this);

        //get layout size
        overSizeGet = prefs.getString("layoutsize", "1");
        // layoutsize must hold "1", "2" or "3": parseInt throws on text that is not a number, and
        // any other number runs no builder, leaving bStart, bReset, closeThis and tvStatus null
        // for the calls below.
        overlaySize = Integer.parseInt(overSizeGet);
        if(overlaySize == 1)
        {
        	allLayoutSmall();
        }
        if(overlaySize == 2)
        {
        	allLayoutMedium();
        }
        if(overlaySize == 3)
        {
        	allLayoutLarge();
        }
        tvStatus.setText("Tap to Start");        
        
        watchFont = Typeface.createFromAsset(getAssets(),"watch_font.TTF");
        bStart.setTypeface(watchFont);
        bStart.setTextColor(Color.BLACK);
        bStart.setTextSize(25);
        // Counters are joined without padding, so the label starts as "0:0:0.0" and, for example,
        // one minute five and a half seconds reads "0:1:5.50".
        bStart.setText(hours+":"+minutes+":"+seconds+"."+millisecs);
		
        closeThis.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//destroy the main layout and the timer and start the other overlay
				stopSelf();
				// cdt is null if start was never tapped; cancelling keeps the chained countdowns
				// from running on after this service stops.
				if(cdt != null)
				{
					cdt.cancel();
				}
				// Starts the StartOverlay service in place of this one.
				Intent close = new Intent(OverlayStopwatch.this,StartOverlay.class);
				close.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				close.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startService(close);
			}
		});
		
		bStart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap starts counting from the current counters and hides reset; the
				// second cancels the countdown, so a later start resumes from the shown time
				// rather than zero.
				if(isStarted == false)
				{
					updateTimer();
					isStarted = true;
					tvStatus.setText("Tap to Stop");
					bReset.setVisibility(View.GONE);
				}
				else
				{
					cdt.cancel();
					isStarted = false;
					tvStatus.setText("Tap to Start");
					bReset.setVisibility(View.VISIBLE);
				}
			}
		});
		
		bReset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

					// Reset is visible only while stopped, so zeroing here never races a running
					// countdown; the label is repainted at once because no onFinish will do it.
					hours=0;
					minutes=0;
					seconds=0;
					millisecs=0;
					bStart.setText(hours+":"+minutes+":"+seconds+"."+millisecs);
			}
		});
				
		   //parameters for the overlay
		   WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		            WindowManager.LayoutParams.WRAP_CONTENT,
		            WindowManager.LayoutParams.WRAP_CONTENT,
		            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
		            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		            PixelFormat.TRANSLUCENT);
		    
		   // The same params object is later passed to addView and edited by the drag listener;
		   // TYPE_SYSTEM_ALERT puts the window above other apps and FLAG_NOT_FOCUSABLE leaves key
		   // input to the windows below it.
		   stopwatchOverlay.setLayoutParams(params);
		    
		   display = windowManager.getDefaultDisplay(); 
		   width = display.getWidth();
		    
		   params.gravity= Gravity.TOP | Gravity.LEFT;
		   // The root has not been laid out yet, so getWidth() returns 0 here and x equals the
		   // display width; on a 1080 px wide display x is 1080.
		   params.x = width - stopwatchOverlay.getWidth();
		   params.y = 100;
		    
		  windowManager.addView(stopwatchOverlay, params);
		 
		 // Drags the whole window: the buttons consume their own touches, so this listener sees
		 // presses on the header image and the empty parts of the root.
		 stopwatchOverlay.setOnTouchListener(new View.OnTouchListener() {
		 		private int initialX;
	            private int initialY;
	            private float initialTouchX;
	            private float initialTouchY;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 switch(event.getAction()) {
		                case MotionEvent.ACTION_DOWN:
		                
		                    // Window origin and finger position are recorded in raw screen
		                    // coordinates, which stay valid while the window itself moves under
		                    // the finger.
		                    initialX = params.x;
		                    initialY = params.y;		 
		                    initialTouchX = event.getRawX();
		                    initialTouchY = event.getRawY();
		                    // Returning true for the down event is what makes the following MOVE
		                    // and UP events arrive here.
		                    return true;
		                case MotionEvent.ACTION_UP:
		                
		                    return true;
		                case MotionEvent.ACTION_MOVE:
		                	
		                	   // The new origin is the recorded origin plus the finger's travel:
		                	   // from (980, 100) with a press at raw (1000, 150) and a move to
		                	   // (900, 300), the window goes to (880, 250).
		                	   params.x = initialX + (int) (event.getRawX() - initialTouchX);
		                	   params.y = initialY + (int) (event.getRawY() - initialTouchY);

		                	   windowManager.updateViewLayout(stopwatchOverlay,params);
		                		
		                    return true;					
					}
				return false;
				}
	            });
	}
	
	/**
	 * Starts one 100 ms countdown whose onFinish advances the counters and calls updateTimer
	 * again, so the watch runs as a chain of countdowns until cancel() is called on the latest
	 * one.
	 */
	private void updateTimer()
	{
		 // Total of 100 ms with a 1 ms tick interval; onTick is empty, so only the finish of each
		 // countdown counts time.
		 cdt = new CountDownTimer(100, 1) {
			 
	         @Override
	         public void onTick(long millisUntilFinished) {
	         }

	         @Override
	         public void onFinish() {
	        	 // Each finish adds 10, so ten finishes, about one second, roll into seconds;
	        	 // carries cascade in order, so 0:59:59.90 plus one step becomes 1:0:0.0.
	        	 millisecs += 10;
	       		if( millisecs == 100){
	       				seconds++;
	      			millisecs = 0;
	       		}
	       		if( seconds == 60){
	       				minutes++;
	      			seconds = 0;	
	       		}
	       		if( minutes == 60){
	       				hours++;
	       			minutes = 0;	
	       		}
	       		
	       		bStart.setText(hours+":"+minutes+":"+seconds+"."+millisecs);
	       		// The next countdown is built after the label is set and is stored in cdt, which
	       		// is why stop cancels cdt rather than the countdown the first tap started.
	       		updateTimer();
	       		
	        }
	     };
	     
	     cdt.start();
	}
	
	 /**
	  * Builds the small layout in raw pixels: a vertical strip holding the drag header and close
	  * button, with bStart, bReset and tvStatus placed on the root by margins. It creates the
	  * widget fields the handlers use, so one builder must run first.
	  */
	 private void allLayoutSmall()
	    {
		    LinearLayout allLayout = new LinearLayout(OverlayStopwatch.this);
	    	allLayout.setBackgroundResource(R.drawable.back_trans);
	    	LinearLayout.LayoutParams lp_height = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
	        allLayout.setLayoutParams(lp_height);
	        allLayout.setOrientation(LinearLayout.VERTICAL);
	               
	        LinearLayout horizontalLayOne = new LinearLayout(OverlayStopwatch.this);
	        horizontalLayOne.setLayoutParams(lp_height);
	        
	        LinearLayout horizontalLayDragandClose = new LinearLayout(OverlayStopwatch.this);
	        horizontalLayDragandClose.setLayoutParams(lp_height);
	        
	          //for overlay buttons
		    closeThis = new Button(OverlayStopwatch.this);
			
			dragingBar = new ImageView(OverlayStopwatch.this);
			
			bStart = new Button(OverlayStopwatch.this);
			bReset = new Button(OverlayStopwatch.this);
			tvStatus = new TextView(OverlayStopwatch.this);
			
			LinearLayout.LayoutParams header = new LinearLayout.LayoutParams(150, 50);
			LinearLayout.LayoutParams close = new LinearLayout.LayoutParams(50, 50);
	        
			// The root is a RelativeLayout with no positioning rules, so each child sits at its
			// top left corner offset only by these margins; bStart begins 80 px down, below the 50
			// px header.
			RelativeLayout.LayoutParams startComp = new RelativeLayout.LayoutParams(200, 150);
			startComp.topMargin=80;
			RelativeLayout.LayoutParams textStat = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			textStat.topMargin = 230;
			textStat.leftMargin=45;
			RelativeLayout.LayoutParams resetComp = new RelativeLayout.LayoutParams(48, 48);
			resetComp.topMargin=60;
			resetComp.leftMargin=10;
	      
			bReset.setLayoutParams(resetComp);
			bReset.setBackgroundResource(R.drawable.reset_button);
			bReset.setVisibility(View.GONE);
			
			dragingBar.setBackgroundResource(R.drawable.stopwatch_header);
			dragingBar.setLayoutParams(header);
			
			closeThis.setLayoutParams(close);
			closeThis.setBackgroundResource(R.drawable.close_recorder);	
			
			bStart.setLayoutParams(startComp);
			bStart.setBackgroundResource(R.drawable.stopwatch_button);
			
			tvStatus.setLayoutParams(textStat);	
					 
			
			horizontalLayDragandClose.addView(dragingBar);			
			horizontalLayDragandClose.addView(closeThis);
			
			allLayout.addView(horizontalLayDragandClose);
			allLayout.addView(horizontalLayOne);
			
			// Children are drawn in add order, so bReset, added after bStart, lies on top where
			// their areas overlap.
			stopwatchOverlay.addView(allLayout);
			stopwatchOverlay.addView(bStart);
			stopwatchOverlay.addView(bReset);
			stopwatchOverlay.addView(tvStatus);
	    }
	 
	 /**
	  * Same structure as allLayoutSmall with every size and margin scaled by 1.5; for example the
	  * 200 x 150 start button becomes 300 x 225.
	  */
	 private void allLayoutMedium()
	    {
		    LinearLayout allLayout = new LinearLayout(OverlayStopwatch.this);
	    	allLayout.setBackgroundResource(R.drawable.back_trans_med);
	    	LinearLayout.LayoutParams lp_height = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        allLayout.setLayoutParams(lp_height);
	        allLayout.setOrientation(LinearLayout.VERTICAL);
	               
	        LinearLayout horizontalLayOne = new LinearLayout(OverlayStopwatch.this);
	        horizontalLayOne.setLayoutParams(lp_height);
	        
	        LinearLayout horizontalLayDragandClose = new LinearLayout(OverlayStopwatch.this);
	        horizontalLayDragandClose.setLayoutParams(lp_height);
	        
	          //for overlay buttons
		    closeThis = new Button(OverlayStopwatch.this);
			
			dragingBar = new ImageView(OverlayStopwatch.this);
			
			bStart = new Button(OverlayStopwatch.this);
			bReset = new Button(OverlayStopwatch.this);
			tvStatus = new TextView(OverlayStopwatch.this);
			
			LinearLayout.LayoutParams header = new LinearLayout.LayoutParams(225, 75);
			LinearLayout.LayoutParams close = new LinearLayout.LayoutParams(75, 75);
	        
			RelativeLayout.LayoutParams startComp = new RelativeLayout.LayoutParams(300, 225);
			startComp.topMargin=120;
			RelativeLayout.LayoutParams textStat = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			textStat.topMargin = 345;
			textStat.leftMargin=68;
			RelativeLayout.LayoutParams resetComp = new RelativeLayout.LayoutParams(72, 72);
			resetComp.topMargin=90;
			resetComp.leftMargin=15;
	      
			bReset.setLayoutParams(resetComp);
			bReset.setBackgroundResource(R.drawable.reset_button);
			bReset.setVisibility(View.GONE);
			
			dragingBar.setBackgroundResource(R.drawable.stopwatch_header);
			dragingBar.setLayoutParams(header);
			
			closeThis.setLayoutParams(close);
			closeThis.setBackgroundResource(R.drawable.close_recorder);	
			
			bStart.setLayoutParams(startComp);
			bStart.setBackgroundResource(R.drawable.stopwatch_button);
			
			tvStatus.setLayoutParams(textStat);	
					 
			
			horizontalLayDragandClose.addView(dragingBar);			
			horizontalLayDragandClose.addView(closeThis);
			
			allLayout.addView(horizontalLayDragandClose);
			allLayout.addView(horizontalLayOne);
			
			stopwatchOverlay.addView(allLayout);
			stopwatchOverlay.addView(bStart);
			stopwatchOverlay.addView(bReset);
			stopwatchOverlay.addView(tvStatus);
	    }
	 
	 /**
	  * Same structure again, scaled 1.5 times from medium (2.25 times small) with halves rounded
	  * up; for example header height 75 becomes 113 and text margin 345 becomes 518.
	  */
	 private void allLayoutLarge()
	    {
		    LinearLayout allLayout = new LinearLayout(OverlayStopwatch.this);
	    	allLayout.setBackgroundResource(R.drawable.back_trans_high);
	    	LinearLayout.LayoutParams lp_height = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        allLayout.setLayoutParams(lp_height);
	        allLayout.setOrientation(LinearLayout.VERTICAL);
	               
	        LinearLayout horizontalLayOne = new LinearLayout(OverlayStopwatch.this);
	        horizontalLayOne.setLayoutParams(lp_height);
	        
	        LinearLayout horizontalLayDragandClose = new LinearLayout(OverlayStopwatch.this);
	        horizontalLayDragandClose.setLayoutParams(lp_height);
	        
	          //for overlay buttons
		    closeThis = new Button(OverlayStopwatch.this);
			
			dragingBar = new ImageView(OverlayStopwatch.this);
			
			bStart = new Button(OverlayStopwatch.this);
			bReset = new Button(OverlayStopwatch.this);
			tvStatus = new TextView(OverlayStopwatch.this);
			
			LinearLayout.LayoutParams header = new LinearLayout.LayoutParams(338, 113);
			LinearLayout.LayoutParams close = new LinearLayout.LayoutParams(113, 113);
	        
			RelativeLayout.LayoutParams startComp = new RelativeLayout.LayoutParams(450, 338);
			startComp.topMargin=180;
			RelativeLayout.LayoutParams textStat = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			textStat.topMargin = 518;
			textStat.leftMargin=102;
			RelativeLayout.LayoutParams resetComp = new RelativeLayout.LayoutParams(108, 108);
			resetComp.topMargin=135;
			resetComp.leftMargin=23;
	      
			bReset.setLayoutParams(resetComp);
			bReset.setBackgroundResource(R.drawable.reset_button);
			bReset.setVisibility(View.GONE);
			
			dragingBar.setBackgroundResource(R.drawable.stopwatch_header);
			dragingBar.setLayoutParams(header);
			
			closeThis.setLayoutParams(close);
			closeThis.setBackgroundResource(R.drawable.close_recorder);	
			
			bStart.setLayoutParams(startComp);
			bStart.setBackgroundResource(R.drawable.stopwatch_button);
			
			tvStatus.setLayoutParams(textStat);	
					 
			
			horizontalLayDragandClose.addView(dragingBar);			
			horizontalLayDragandClose.addView(closeThis);
			
			allLayout.addView(horizontalLayDragandClose);
			allLayout.addView(horizontalLayOne);
			
			stopwatchOverlay.addView(allLayout);
			stopwatchOverlay.addView(bStart);
			stopwatchOverlay.addView(bReset);
			stopwatchOverlay.addView(tvStatus);
	    }
	

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so binding gives no interface to call.
		return null;
	}
	 @Override
	public void onDestroy() {	
		 super.onDestroy();
		 // Each finished countdown schedules the next one, so a running watch stops here too.
		 if(cdt != null)
		 {
			 cdt.cancel();
		 }

	        if (stopwatchOverlay != null) {
	        	// stopwatchOverlay is always set in onCreate, so the view added there is the one
	        	// removed here.
	        	windowManager.removeView(stopwatchOverlay);
	        }
	}

	/**
	 * Any key change runs this, since key is not examined; the size is re-read from prefs, the
	 * store onCreate used, and the same "1" to "3" rule applies.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// This builds a new widget set for the current size and adds it to stopwatchOverlay.
		overSizeGet = prefs.getString("layoutsize", "1");
        overlaySize = Integer.parseInt(overSizeGet);
        if(overlaySize == 1)
        {
        	allLayoutSmall();
        }
        if(overlaySize == 2)
        {
        	allLayoutMedium();
        }
        if(overlaySize == 3)
        {
        	allLayoutLarge();
        }
		
	}
}
