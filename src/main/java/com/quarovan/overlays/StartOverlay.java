/*
 * Keeps a small floating icon in a system overlay window that can be dragged and tapped. A quick
 * tap in place toggles AllOverlayService: starting it shifts the icon right by an amount tied to
 * the "layoutsize" preference, and stopping it returns the icon to the left edge. A drag moves the
 * icon freely, but on release x snaps back to the position for the current state, so only vertical
 * moves last. All positions go through the shared params object and updateViewLayout.
 */
package com.quarovan.overlays;

import android.app.Notification;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

public class StartOverlay extends Service{
	WindowManager windowManager;
	
	ImageView startOverlays;
	/**
	 * Window params shared by onCreate and the touch listener; every move edits x or y here and
	 * then calls updateViewLayout.
	 */
	WindowManager.LayoutParams params;
	
	/**
	 * Holds the AllOverlayService intent from the activating tap so the deactivating tap stops the
	 * same service.
	 */
	Intent intent;
	//constants 
	public static final String SHARED = "preferences";
	
	Display display;
	String overSizeGet;
	int overlaySize;
	
	/**
	 * Time of the last ACTION_DOWN, read on ACTION_UP to tell a tap from a long press.
	 */
	long startTime;
	
	/**
	 * True between a tap that started AllOverlayService and the tap that stops it; intent is
	 * always set while this is true.
	 */
	boolean isActivated;
	DevicePolicyManager deviceManger;
	
	int width;
	
	SharedPreferences prefs;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		startForeground(R.string.app_name, new Notification());
		
		this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		prefs = getSharedPreferences(SHARED, MODE_PRIVATE);
        
        //get layout size
        overSizeGet = prefs.getString("layoutsize", "1");
        // Read only here, so later changes to the preference do not move the icon until the
        // service is created again.
        overlaySize = Integer.parseInt(overSizeGet);   
        
        startOverlays = new ImageView(StartOverlay.this);
        startOverlays.setImageResource(R.drawable.bow);
       
       params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 250;
        
        // The icon starts at the left edge, 250 px from the top.
        windowManager.addView(startOverlays, params);
        
       
       startOverlays.setOnTouchListener(new View.OnTouchListener() {
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 switch(event.getAction()) {
               case MotionEvent.ACTION_DOWN:
               
                   initialX = params.x;
                   initialY = params.y;		 
                   initialTouchX = event.getRawX();
                   initialTouchY = event.getRawY();
                   startTime = System.currentTimeMillis();
                   return true;
               case MotionEvent.ACTION_UP:
            	   // A release within 700 ms of touching down, on the spot where it went down,
            	   // counts as a tap. For example, 450 ms toggles, while 900 ms or a quick drag
            	   // only repositions.
            	   int slop = ViewConfiguration.get(StartOverlay.this).getScaledTouchSlop();
            	   if(System.currentTimeMillis() - startTime < 700
            			   && Math.abs(event.getRawX() - initialTouchX) < slop
            			   && Math.abs(event.getRawY() - initialTouchY) < slop)
                   {
	                   // Activating shifts the icon right by 80, 120 or 180 px for sizes 1, 2 and
	                   // 3; any other size leaves x where the press left it.
	                   if(isActivated == false )
	                   {
	                	   if(overlaySize == 1)
	   			        {
		                	   params.x = 80;
		                	   windowManager.updateViewLayout(startOverlays,params);
	   			        }
	                	   if(overlaySize == 2)
	   			        {
		                	   params.x = 120;
		                	   windowManager.updateViewLayout(startOverlays,params);
	   			        }
	                	   if(overlaySize == 3)
	   			        {
		                	   params.x = 180;
		                	   windowManager.updateViewLayout(startOverlays,params);
	   			        }
		                	     		                	   
			                isActivated = true;
			                //start the overlay strip
			                intent = new Intent(StartOverlay.this,AllOverlayService.class);
			                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			                startService(intent);
	                   }
	                   else
	                   {  
	                	   //get back initial location
	                	   params.x = 0;
	                	   // Returning x to 0 docks the icon at the left edge; intent still holds
	                	   // the service started by the activating tap, so stopService below ends
	                	   // that one.
	                	   isActivated = false;
	                	   stopService(intent);
	                   }  
	                   windowManager.updateViewLayout(startOverlays,params);
                   }//if time is over
                   else
                   {
                	   
                	 // Not a tap: the icon keeps its dragged y but x snaps back to its state's
                	 // dock; for example an inactive icon dragged from (0, 250) to (400, 600) ends
                	 // at (0, 600).
                	 if(isActivated == true)
                	   {
                		 if(overlaySize == 1)
	   			        {
   		                	   params.x = 80;
   		                	   windowManager.updateViewLayout(startOverlays,params);
	   			        }
                		 if(overlaySize == 2)
	   			        {
   		                	   params.x = 120;
   		                	   windowManager.updateViewLayout(startOverlays,params);
	   			        }
                		 if(overlaySize == 3)
	   			        {
   		                	   params.x = 180;
   		                	   windowManager.updateViewLayout(startOverlays,params);
	   			        }
                		   
                	   }
                	   else
                	   {
                		   params.x = 0;
                		   windowManager.updateViewLayout(startOverlays,params);
                	   }
                   }
                   windowManager.updateViewLayout(startOverlays,params);               	
                   return true;
               case MotionEvent.ACTION_MOVE:
               
                   // Both axes follow the finger while it moves; the x set here is overwritten on
                   // release as above.
                   params.x = initialX + (int) (event.getRawX() - initialTouchX);
                   windowManager.updateViewLayout(startOverlays, params);
                   params.y = initialY + (int) (event.getRawY() - initialTouchY);
                   windowManager.updateViewLayout(startOverlays, params);
                   
                   return true;			
			}
			return false;
		}
        
    });
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	 @Override
    	public void onDestroy() {	
		 super.onDestroy();
	    
		 stopSelf();
	    
	        if (startOverlays != null) {
	        	// Removes the icon window added in onCreate so it does not stay on screen after
	        	// the service ends.
	        	windowManager.removeView(startOverlays);
	        }
	       
	}
	
}
