/*
 * Runs a draggable floating voice recorder as a foreground service. onCreate reads the layoutsize
 * preference, builds the matching set of buttons into recorderOverlay and wires their listeners.
 * It then adds the overlay to the window manager as a system-alert window. The record button
 * toggles between startRecording, which writes to a temp file under external storage, and
 * stopRecording, which releases the recorder and registers the file in the media store. The
 * recorder field and isRecording together track whether a capture is live; the close button and
 * onDestroy both stop one still running, and onDestroy also removes the window.
 */
package com.quarovan.overlays;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class OverlayRecorder extends Service implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private WindowManager windowManager;
	public static final String SHARED = "preferences";
	private static final String TAG = "SoundRecordingActivity";
	ImageView dragingBar;
	Display display;
	int width;
	/**
	 * Set by startRecording and read by addRecordingToMediaLibrary, so it must still name the last
	 * recording when stopping.
	 */
	File audiofile = null;
	File sampleDir;
	Button bRecord, bShowRecorded, closeThis;
	MediaRecorder recorder;
	/**
	 * Set true by the record button only after the recorder actually started; the record button
	 * sets it back to false when it stops.
	 */
	boolean isRecording = false;
	Uri newUri;
	/**
	 * Values 1, 2 and 3 pick the small, medium and large layouts; any other value builds no
	 * buttons.
	 */
	int overlaySize;
	String overSizeGet;
	SharedPreferences prefs;
	RelativeLayout recorderOverlay;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		// Foreground status makes the system less likely to kill the service while the overlay is
		// up; the string resource id is reused as the notification id.
		startForeground(R.string.app_name, new Notification());
		prefs = getSharedPreferences(SHARED, MODE_PRIVATE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		recorderOverlay = new RelativeLayout(this);

		// The default "1" selects the small layout when no size is saved; parseInt throws on a
		// non-numeric value.
		overSizeGet = prefs.getString("layoutsize", "1");
		overlaySize = Integer.parseInt(overSizeGet);
		if (overlaySize == 1) {

			allLayoutSmall();

		}
		if (overlaySize == 2) {

			allLayoutMedium();

		}
		if (overlaySize == 3) {

			allLayoutLarge();

		}

		// stopSelf only schedules destruction, so the rest of this click, including the recording
		// check, still runs; StartOverlay is started to bring the launcher back.
		closeThis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopSelf();
				Intent i = new Intent(OverlayRecorder.this, StartOverlay.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startService(i);
				if (isRecording) {
					if (recorderOverlay != null)
						stopRecording();

				}

			}
		});
		bRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isRecording == false) {
					startRecording();
					// startRecording leaves recorder null when it could not start.
					if (recorder != null) {
						bRecord.setBackgroundResource(R.drawable.recording_started_button);
						isRecording = true;
					}

				} else {
					// The button image is reset, then stopRecording stops and saves the capture.
					bRecord.setBackgroundResource(R.drawable.recording_button);
					stopRecording();
					isRecording = false;

				}

			}
		});
		bShowRecorded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(OverlayRecorder.this, ListShowRec.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);

			}
		});
		// TYPE_SYSTEM_ALERT draws above other apps; FLAG_NOT_FOCUSABLE leaves key input with the
		// app underneath.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		recorderOverlay.setLayoutParams(params);
		display = windowManager.getDefaultDisplay();
		width = display.getWidth();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// The view has not been laid out yet, so getWidth is 0 and x equals the display width,
		// e.g. 1080 on a 1080-pixel-wide screen.
		params.x = width - recorderOverlay.getWidth();
		params.y = 100;

		windowManager.addView(recorderOverlay, params);
		// DOWN records the window and finger positions; MOVE places the window at its start plus
		// the finger's travel, e.g. start x 500 and finger moving from 300 to 360 gives x 560.
		recorderOverlay.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					params.x = initialX
							+ (int) (event.getRawX() - initialTouchX);
					params.y = initialY
							+ (int) (event.getRawY() - initialTouchY);

					windowManager.updateViewLayout(recorderOverlay, params);
					display = windowManager.getDefaultDisplay();
					width = display.getWidth();

					break;
				default:
					// Other actions are not consumed.
					return false;
				}
				return true;
			}

		});

	}

	public void startRecording() {
		// The folder is built under the external storage root; the result of mkdirs is ignored, so
		// a failure shows up when createTempFile throws.
		sampleDir = new File(Environment.getExternalStorageDirectory()
				.toString()
				+ "/Quarovan/sound");

		sampleDir.mkdirs();
		try {
			// createTempFile inserts a unique part into the name, so each recording gets a new
			// file.
			audiofile = File.createTempFile("sound", ".mp3", sampleDir);
			Log.i("sound", "" + sampleDir);

		} catch (IOException e) {
			Log.e(TAG, "sdcard access error");
			// Returns before a recorder is made, so recorder keeps its old value, null after a
			// normal stop, and the record button stays in idle state.
			return;
		}
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then output format, then encoder, then output
		// file, then prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		recorder.setOutputFile(audiofile.getAbsolutePath());

		try {
			recorder.prepare();
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
			// A failed prepare releases and nulls the recorder, which the record button reads as
			// "did not start".
			recorder.release();
			recorder = null;
			return;
		}
		recorder.start();
	}

	public void stopRecording() {

		// This guard makes stopping safe when no recording was started or it is already stopped.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			// Registration comes after release, so the file is complete when it is indexed.
			addRecordingToMediaLibrary();

		}
	}

	protected void addRecordingToMediaLibrary() {
		// Four columns: a title from the temp file name, the add time, the MIME type and the
		// absolute path.
		ContentValues values = new ContentValues(4);
		long current = System.currentTimeMillis();
		values.put(MediaStore.Audio.Media.TITLE, "audio"
				+ audiofile.getName());
		// DATE_ADDED is in seconds, so milliseconds are divided by 1000, e.g. 5,000 ms becomes 5.
		values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");

		values.put(MediaStore.Audio.Media.DATA, audiofile.getAbsolutePath());
		ContentResolver contentResolver = getContentResolver();

		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		newUri = contentResolver.insert(base, values);

		// Requests a media scan for the URI that insert returned.
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
		Toast.makeText(this,
				"Voice Saved Click on acccess button to access your recorded voices.",
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Reads this.prefs rather than the argument and appends a new set of views to recorderOverlay
	 * for the current size.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		overSizeGet = prefs.getString("layoutsize", "1");
		overlaySize = Integer.parseInt(overSizeGet);
		if (overlaySize == 1) {

			allLayoutSmall();

		}
		if (overlaySize == 2) {

			allLayoutMedium();

		}
		if (overlaySize == 3) {

			allLayoutLarge();

		}

	}

	/**
	 * Builds a vertical column holding a row with the 150x50 drag header and 50x50 close button,
	 * then a row with the 200x150 record button. The 50x50 list button sits in recorderOverlay at
	 * margin 150,150, over the record button's lower right corner.
	 */
	private void allLayoutSmall() {
		/* Layout For Small Layout */
		LinearLayout allLayout = new LinearLayout(this);
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		allLayout.setLayoutParams(linParams);
		allLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout horizontalLayOne = new LinearLayout(this);
		horizontalLayOne.setLayoutParams(linParams);
		LinearLayout horizontalLayDragandClose = new LinearLayout(this);
		horizontalLayDragandClose.setLayoutParams(linParams);

		bRecord = new Button(this);
		closeThis = new Button(this);

		dragingBar = new ImageView(this);
		bShowRecorded = new Button(this);

		LinearLayout.LayoutParams reParams = new LinearLayout.LayoutParams(200,
				150);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				150, 50);
		LinearLayout.LayoutParams bCloseThisParams = new LinearLayout.LayoutParams(
				50, 50);
		RelativeLayout.LayoutParams showRecParams = new RelativeLayout.LayoutParams(
				50, 50);

		showRecParams.leftMargin = 150;
		showRecParams.topMargin = 150;

		dragingBar.setBackgroundResource(R.drawable.recorder_header);
		dragingBar.setLayoutParams(titleParams);
		closeThis.setLayoutParams(bCloseThisParams);
		closeThis.setBackgroundResource(R.drawable.close_recorder);
		bShowRecorded.setLayoutParams(showRecParams);
		bShowRecorded.setBackgroundResource(R.drawable.show_recorded);
		horizontalLayDragandClose.addView(dragingBar);
		horizontalLayDragandClose.addView(closeThis);
		bRecord.setLayoutParams(reParams);
		bRecord.setBackgroundResource(R.drawable.recording_button);
		horizontalLayOne.addView(bRecord);
		allLayout.addView(horizontalLayDragandClose);
		allLayout.addView(horizontalLayOne);
		recorderOverlay.addView(allLayout);
		recorderOverlay.addView(bShowRecorded);

		/* Layout Ends Here */
	}

	/**
	 * Same structure as the small layout with every size scaled by 1.5: record 300x225, header
	 * 225x75, close and list buttons 75x75, list button at margin 225,225.
	 */
	private void allLayoutMedium() {
		/* Layout For Medium Layout */
		LinearLayout allLayout = new LinearLayout(this);
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		allLayout.setLayoutParams(linParams);
		allLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout horizontalLayOne = new LinearLayout(this);
		horizontalLayOne.setLayoutParams(linParams);
		LinearLayout horizontalLayDragandClose = new LinearLayout(this);
		horizontalLayDragandClose.setLayoutParams(linParams);

		bRecord = new Button(this);
		closeThis = new Button(this);

		dragingBar = new ImageView(this);
		bShowRecorded = new Button(this);

		LinearLayout.LayoutParams reParams = new LinearLayout.LayoutParams(300,
				225);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				225, 75);
		LinearLayout.LayoutParams bCloseThisParams = new LinearLayout.LayoutParams(
				75, 75);
		RelativeLayout.LayoutParams showRecParams = new RelativeLayout.LayoutParams(
				75, 75);

		showRecParams.leftMargin = 225;
		showRecParams.topMargin = 225;
		dragingBar.setBackgroundResource(R.drawable.recorder_header);
		dragingBar.setLayoutParams(titleParams);
		closeThis.setLayoutParams(bCloseThisParams);
		closeThis.setBackgroundResource(R.drawable.close_recorder);
		bShowRecorded.setLayoutParams(showRecParams);
		bShowRecorded.setBackgroundResource(R.drawable.show_recorded);
		horizontalLayDragandClose.addView(dragingBar);
		horizontalLayDragandClose.addView(closeThis);
		bRecord.setLayoutParams(reParams);
		bRecord.setBackgroundResource(R.drawable.recording_button);
		horizontalLayOne.addView(bRecord);
		allLayout.addView(horizontalLayDragandClose);
		allLayout.addView(horizontalLayOne);
		recorderOverlay.addView(allLayout);
		recorderOverlay.addView(bShowRecorded);
		/* Layout Ends Here */

	}

	/**
	 * Same structure scaled by 2.25 from small and rounded up: 200 becomes 450, 150 (337.5)
	 * becomes 338, and 50 (112.5) becomes 113.
	 */
	private void allLayoutLarge() {
		/* Layout For Large Layout */
		LinearLayout allLayout = new LinearLayout(this);
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		allLayout.setLayoutParams(linParams);
		allLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout horizontalLayOne = new LinearLayout(this);
		horizontalLayOne.setLayoutParams(linParams);
		LinearLayout horizontalLayDragandClose = new LinearLayout(this);
		horizontalLayDragandClose.setLayoutParams(linParams);

		bRecord = new Button(this);
		closeThis = new Button(this);

		dragingBar = new ImageView(this);
		bShowRecorded = new Button(this);

		LinearLayout.LayoutParams reParams = new LinearLayout.LayoutParams(450,
				338);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				338, 113);
		LinearLayout.LayoutParams bCloseThisParams = new LinearLayout.LayoutParams(
				113, 113);
		RelativeLayout.LayoutParams showRecParams = new RelativeLayout.LayoutParams(
				113, 113);

		showRecParams.leftMargin = 338;
		showRecParams.topMargin = 338;

		dragingBar.setBackgroundResource(R.drawable.recorder_header);
		dragingBar.setLayoutParams(titleParams);
		closeThis.setLayoutParams(bCloseThisParams);
		closeThis.setBackgroundResource(R.drawable.close_recorder);
		bShowRecorded.setLayoutParams(showRecParams);
		bShowRecorded.setBackgroundResource(R.drawable.show_recorded);
		horizontalLayDragandClose.addView(dragingBar);
		horizontalLayDragandClose.addView(closeThis);
		bRecord.setLayoutParams(reParams);
		bRecord.setBackgroundResource(R.drawable.recording_button);
		horizontalLayOne.addView(bRecord);
		allLayout.addView(horizontalLayDragandClose);
		allLayout.addView(horizontalLayOne);
		recorderOverlay.addView(allLayout);
		recorderOverlay.addView(bShowRecorded);
		/* Layout Ends Here */

	}

	/**
	 * The overlay window is removed here. Stopping the service without this leaves the view on
	 * screen. A recording still running is stopped and saved, as the close button does.
	 */
	public void onDestroy() {
		super.onDestroy();
		// After the close button isRecording may still be true, but stopRecording's null check
		// stops a second stop from running.
		if (isRecording) {
			stopRecording();
		}
		if (recorderOverlay != null) {

			windowManager.removeView(recorderOverlay);
		}
	}
}
