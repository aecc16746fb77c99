/*
 * onCreate scans the recording folder once, filters and sorts the files, and shows their names.
 * The click handler reads the same `recordings` array by list position, so the list order and the
 * array order must stay identical. The list is not refreshed afterwards, so recordings made later
 * appear only when the activity is created again.
 */
package com.quarovan.overlays;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Lists the recordings that OverlayRecorder saves in Quarovan/sound. Picking one hands it to the
 * phone's player.
 */
public class ListShowRec extends ListActivity {

	File sampleDir;
	File[] recordings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sampleDir = new File(Environment.getExternalStorageDirectory()
				.toString()
				+ "/Quarovan/sound");
		// Only names that start with "sound" and end in ".mp3" are listed; any other file in the
		// folder is ignored.
		recordings = sampleDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("sound") && name.endsWith(".mp3");
			}
		});
		// listFiles gives null while the folder does not exist, before the first recording.
		if (recordings == null) {
			recordings = new File[0];
		}
		// Files compare by path, so all names share the folder prefix and sort by file name.
		Arrays.sort(recordings);

		// names is filled parallel to recordings, so one position indexes both arrays.
		String[] names = new String[recordings.length];
		for (int i = 0; i < recordings.length; i++) {
			names[i] = recordings[i].getName();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent play = new Intent(Intent.ACTION_VIEW);
		// The position from the adapter indexes recordings directly, which relies on the parallel
		// arrays above.
		play.setDataAndType(Uri.fromFile(recordings[position]), "audio/*");
		startActivity(play);
	}
}
