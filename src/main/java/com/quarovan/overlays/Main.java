/*
 * Serves as the settings screen that switches the overlay services on and off by tying them to
 * device-admin status. onCreate points the preference XML at the SHARED file, shows a promotional
 * dialog each time the activity is created, and registers this activity as the listener for the
 * checkbox, the size list and the link entries. onResume reads whether the Administrator receiver
 * is an active admin. From that it starts or stops the StartOverlay service, enables the size list
 * and retitles the checkbox. Clicks on the share, more-apps, feedback and size entries go through
 * onPreferenceClick, which either launches another activity or restarts the overlay service.
 */
package com.quarovan.overlays;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.List;

public class Main extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Name of the preferences file; OverlayRecorder declares the same value, so both read the same
	 * "layoutsize" entry.
	 */
	public static final String SHARED="preferences";
	 /**
	  * i is built once in onCreate to target StartOverlay, and that same intent is passed to every
	  * startService and stopService call for it.
	  */
	 Intent i,manager;
	 Context c;
	 SharedPreferences prefs;
	CheckBoxPreference allOverlayArrow;
	 Preference  share,feedBack,getMore;
	 private DevicePolicyManager deviceManger;
	 private ComponentName compName;
	 ListPreference overlaySizeList;
	 /**
	  * Mirrors the admin state read in onResume; true means the overlay service was started there.
	  */
	 boolean startOverlay;
	 /**
	  * Request code sent with the add-admin request; onActivityResult only forwards to super and
	  * does not branch on it.
	  */
	 static final int RESULT_ENABLE = 0;
	 

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	  }

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 // Must run before addPreferencesFromResource so the XML preferences read and write the
		 // SHARED file, the same file prefs opens below, instead of the default one.
		 getPreferenceManager().setSharedPreferencesName(SHARED);
			addPreferencesFromResource(R.xml.prefs);
		 // Built and shown in onCreate, so it appears on every creation of the activity, including
		 // when a configuration change recreates it.
		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage("Thank You for downloading RealTime Utilities(Real Multitasking).\nYou can access these widgets any where in any application by just pulling the handle which you will see after activating this.\n We have released pro version RealTime Utilities Premium.\n You can download it for your android phone from playstore. Better performance and more multitasking.\nYou can access more than one widgets at one time. And you can access all the widgets in premium pack.");
			alertDialog.setButton("Get Premium",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							String url="https://play.google.com/store/apps/details?id=com.quarovan.widgetoverlay.premium";
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);

						}
					});
			alertDialog.setButton2("No Thanks!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					});

			alertDialog.show(); 
			i=new Intent(this,StartOverlay.class);
			prefs=getSharedPreferences(SHARED, MODE_PRIVATE);
			
			// Overlay checkbox preference and listening to changes in it
			allOverlayArrow=(CheckBoxPreference) findPreference("start");
			overlaySizeList=(ListPreference) findPreference("layoutsize");
			// Kept disabled until onResume confirms the admin is active.
			overlaySizeList.setEnabled(false);
			allOverlayArrow.setOnPreferenceChangeListener(this);
			deviceManger = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		    // Identifies the nested Administrator receiver; isAdminActive and removeActiveAdmin
		    // both key on this component.
		    compName = new ComponentName(this, Administrator.class);
			
			
		    
		    // Invoked by hand with a null key before registering, so any startup handling in the
		    // callback runs once; its body is empty.
		    onSharedPreferenceChanged(prefs, null);
			prefs.registerOnSharedPreferenceChangeListener(this);
			
			share = findPreference("share");
			getMore= findPreference("getmore");
			feedBack=findPreference("feedback");
			
			share.setOnPreferenceClickListener(this);
			getMore.setOnPreferenceClickListener(this);
			feedBack.setOnPreferenceClickListener(this);
			// The size list also gets a click listener, so tapping it runs the restart branch of
			// onPreferenceClick.
			overlaySizeList.setOnPreferenceClickListener(this);
			
	 }
	
	/**
	 * Also runs on return from the system add-admin screen, so a granted admin request takes
	 * effect here rather than in onActivityResult.
	 */
	protected void onResume() {
		c=getApplicationContext();
		super.onResume();
		startOverlay=deviceManger.isAdminActive(compName);
		if(startOverlay){
			startService(i);
			overlaySizeList.setEnabled(true);
			allOverlayArrow.setTitle("Deactivate Overlays");
		}
		else{
			overlaySizeList.setEnabled(false);
			stopService(i);
			allOverlayArrow.setTitle("Activate Overlays");
		}
		// The stored checkbox value is overwritten with the live admin state, so the two cannot
		// drift apart across launches.
		allOverlayArrow.setChecked(startOverlay);
		// AllOverlayService is stopped on each resume, whatever the admin state.
		stopService(new Intent(getBaseContext(),AllOverlayService.class));
		
		
		
}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The cast holds because this listener is attached only to the checkbox, which delivers
		// Boolean values.
		boolean value = (Boolean) newValue;
		if(preference==allOverlayArrow){
			
			// Checking starts nothing directly; it opens the system add-admin screen, and onResume
			// starts the overlay once the admin is active.
			if(value){
				Intent intent = new Intent(
	                    DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
	                    compName);
	            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
	                "This is require by the application to do the job. Application is just asking for the permission to lock the screen.");
	            startActivityForResult(intent, RESULT_ENABLE);//Request admin when CheckBox is checked
			}
			else{
				// Unchecking stops the launcher service and each of the four widget services named
				// here.
				startOverlay=false;
				overlaySizeList.setEnabled(false);
				stopService(i);
				stopService(new Intent(Main.this,AllOverlayService.class));
				stopService(new Intent(Main.this,OverlayCalculator.class));
				stopService(new Intent(Main.this,OverlayRecorder.class));
				stopService(new Intent(Main.this,OverlayStopwatch.class));
				
				
			}
			deviceManger.removeActiveAdmin(compName);
			startOverlay=false;
			allOverlayArrow.setTitle("Activate Overlays");
			stopService(new Intent(getBaseContext(),AllOverlayService.class));
		}
		
		// Returning true lets the checkbox persist the new value.
		return true;
			}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
				
	}

	/**
	 * Device-admin receiver whose active state acts as the on/off switch for the overlays; Main
	 * refers to it through compName.
	 */
	public static class Administrator extends DeviceAdminReceiver {

		@Override
		public CharSequence onDisableRequested(Context context, Intent intent) {
	     super.onDisableRequested(context, intent);
	    
	     // The system shows this returned text as a warning when the user asks to disable the
	     // admin.
	     return "Deactivate Overlays!!!";
	    }

	 
	    @SuppressLint("ShowToast")
	    void showToast(Context context, CharSequence msg) {
	     Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onDisabled(Context context, Intent intent) {
	     showToast(context, " Admin: disabled");
	     super.onDisabled(context, intent);
	    }

	    @Override
	    public void onEnabled(Context context, Intent intent) {
	     showToast(context, " Admin: enabled");
	     super.onEnabled(context, intent);
	    }
	   }
	@Override
	public boolean onPreferenceClick(Preference v) {
		// Sends the store link as plain text through a chooser; the catch shows a toast if no
		// activity can take the intent.
		if(v==share){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"write email address"});
			intent.putExtra(Intent.EXTRA_SUBJECT, "Check Out RealTime Utilities App- The Real Mutitasking.");
			intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.quarovan.overlays");
			try {
			    startActivity(Intent.createChooser(intent, "Share App....."));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			
			
		}
		
		if(v==getMore){
			String url="https://play.google.com/store/apps/developer?id=SAMPLE+STUDIO";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			
		}
		if(v==feedBack){
			String[] gmail={"feedback@mail.example"};
			shareToGMail(gmail, "Feedback", "");
			
		}
		// Stops the overlay service, then restarts it from a background thread after a five-second
		// sleep; the restart sits in finally, so it happens even if the sleep is interrupted.
		if(v==overlaySizeList){
			
			stopService(i);
			Thread timer = new Thread() {
				public void run() {
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						
						startService(i);
					}
				}
			};

			timer.start();
		}
		// Returning false lets default handling continue, so the size list still opens its choice
		// dialog.
		return false;
	}

	@SuppressLint("DefaultLocale")
	public void shareToGMail(String []email,String subject,String content){
		 final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 emailIntent.setType("plain/text");
		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,email);
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		 List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
		 ResolveInfo best = null;
		 // There is no break, so the last match in query order is the one used.
		 for(final ResolveInfo info : matches)
		     if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")){best = info;}
		 if (best != null)
		     emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		 // With no mail app at all, a toast is shown instead of crashing the activity, as for share.
		 try {
		     startActivity(emailIntent);
		 } catch (ActivityNotFoundException ex) {
		     Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		 }
		}
}
