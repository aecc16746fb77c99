/*
 * Each test records through the overlay's button and checks the saved file in the same folder
 * `ListShowRec` reads, the MediaStore insert and the toast. Closing while recording must save too.
 * Failure paths come from a folder replaced by a plain file and from a shadow whose prepare always
 * fails; in both, `isRecording` must stay false. The last tests open the list from the overlay and
 * play a picked file.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayRecorderTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same folder that ListShowRec lists.
	 */
	File folder = new File(Environment.getExternalStorageDirectory() + "/Quarovan/sound");

	/**
	 * Two clicks start and then stop one recording on a new service.
	 */
	OverlayRecorder recordOnce() {
		OverlayRecorder recorder = Robolectric.buildService(OverlayRecorder.class).create().get();
		recorder.bRecord.performClick();
		recorder.bRecord.performClick();
		return recorder;
	}

	@Test
	public void recordThenStopSavesASoundFileToTheMediaLibrary() {
		recordOnce();
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("sound.*\\.mp3"));

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		// One row per recording, in the external audio table, holding the file path and
		// "audio/mp3".
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		ContentValues row = inserts.get(0).getContentValues();
		assertEquals(files[0].getAbsolutePath(), row.getAsString(MediaStore.Audio.Media.DATA));
		assertEquals("audio/mp3", row.getAsString(MediaStore.Audio.Media.MIME_TYPE));
		assertEquals("Voice Saved Click on acccess button to access your recorded voices.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeWhileRecordingSavesItAndBringsTheHandleBack() {
		OverlayRecorder recorder = Robolectric.buildService(OverlayRecorder.class).create().get();
		recorder.bRecord.performClick();
		// Closing mid-recording must still stop and save, giving one file and one insert.
		recorder.closeThis.performClick();
		assertTrue(shadowOf(recorder).isStoppedBySelf());
		assertEquals(StartOverlay.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, folder.listFiles().length);
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void startThatFailsShowsNoRecordingAndSavesNothing() throws Exception {
		OverlayRecorder recorder = recordOnce();
		// Replacing the folder with a plain file makes creating the next output file fail, so
		// start fails.
		for (File file : folder.listFiles()) {
			file.delete();
		}
		folder.delete();
		folder.createNewFile();
		recorder.bRecord.performClick();
		assertFalse(recorder.isRecording);
		recorder.bRecord.performClick();
		assertFalse(recorder.isRecording);
		// The count stays at the single insert from recordOnce; the failed attempts add none.
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	/** A phone's recorder whose prepare fails: start then refuses it, as it is not prepared. */
	@Implements(MediaRecorder.class)
	public static class ShadowFailingPrepare extends ShadowMediaRecorder {
		/**
		 * Throws before the shadow's state reaches prepared.
		 */
		@Implementation
		protected void prepare() {
			throw new IllegalStateException("prepare failed");
		}

		@Implementation
		protected void start() {
			// Since prepare never succeeds, this check makes every start throw.
			if (getState() != STATE_PREPARED) {
				throw new IllegalStateException("not prepared");
			}
			super.start();
		}
	}

	@Test
	@Config(shadows = ShadowFailingPrepare.class)
	public void prepareThatFailsShowsNoRecording() {
		// The shadow applies only to this test method.
		OverlayRecorder recorder = Robolectric.buildService(OverlayRecorder.class).create().get();
		recorder.bRecord.performClick();
		assertFalse(recorder.isRecording);
		recorder.bRecord.performClick();
		assertFalse(recorder.isRecording);
	}

	@Test
	public void listButtonOpensTheRecordingsWhichPlayWhenPicked() {
		OverlayRecorder recorder = recordOnce();
		// A second service makes a second file, so the list below has two entries.
		recordOnce();
		recorder.bShowRecorded.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ListShowRec.class.getName(), open.getComponent().getClassName());
		// The list is started from a service context, so NEW_TASK is required.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		ListShowRec list = Robolectric.buildActivity(ListShowRec.class, open).setup().get();
		ListView view = list.getListView();
		assertEquals(2, view.getCount());
		String first = (String) view.getItemAtPosition(0);
		assertTrue(first.matches("sound.*\\.mp3"));

		// Position 0 is the first sorted name, which maps to that file's Uri.
		view.performItemClick(null, 0, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(folder, first)), play.getData());
		assertEquals("audio/*", play.getType());
	}

	@Test
	public void listWithNoRecordingIsEmpty() {
		// A fresh test has no folder, so listFiles returns null and the list shows nothing.
		ListShowRec list = Robolectric.buildActivity(ListShowRec.class).setup().get();
		assertEquals(0, list.getListView().getCount());
	}
}
