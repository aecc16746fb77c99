/*
 * Boot receiver that starts the StartOverlay service once the device finishes booting, if the
 * setting saved under "start" is true.
 */
package com.quarovan.overlays;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartOnBootService extends BroadcastReceiver 
{
	SharedPreferences prefs;
	boolean startOverlay;
	//starts the overlay service on boot when enabled
 @Override
 public void onReceive(Context context, Intent intent) 
 {
	 	prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// The flag comes from the same "preferences" store the overlay services use and defaults
		// to false when it was never saved.
		startOverlay = prefs.getBoolean("start",false);
		
		   if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && startOverlay == true) 
		    {
		    	if(startOverlay == true ) 
		    	  {
		    			Intent serviceIntent = new Intent(context, StartOverlay.class);
		    	  	 context.startService(serviceIntent);	    	  	 
		    	  	 
		    	  }
		    }
   }  
}
