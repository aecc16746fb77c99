/*
 * The single test resolves the launch activity through the package manager, builds and resumes it
 * with Robolectric, then walks the resulting window. `printTexts` recurses through the view tree
 * from the decor view, and the same decor view is then drawn into a bitmap. Setup must finish
 * before the walk and the drawing, because both rely on views that are already laid out.
 */
package com.quarovan.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the phone launcher's part under Robolectric. It finds the manifest's
 * MAIN/LAUNCHER activity, starts it, prints the texts that its screen shows and saves a picture
 * of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setPackage(context.getPackageName());
		// Only the first match is used; if the manifest declares no launcher activity, get(0)
		// throws and the test fails here.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// Making the intent explicit gives the activity the same intent a launcher would deliver.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

		// asSubclass throws ClassCastException if the resolved name is not an Activity.
		Class<? extends Activity> started = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() drives create, start, resume and visible, so the decor view has a measured size.
		Activity activity = Robolectric.buildActivity(started, launcher).setup().get();
		System.out.println("Started " + info.activityInfo.name);

		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// A decor view that was never laid out has zero width or height, and createBitmap rejects
		// that.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path resolves against the working directory, and the target folder must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved the screen to target/screen.png");
	}

	/**
	 * Walks depth first, parents before children, and prints only TextViews that have some
	 * on-screen area; Buttons are TextViews, so their labels print too.
	 */
	void printTexts(View view) {
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
