/*
 * Finds the activity to start, either from the activity property or from a launcher query limited
 * to the app's package. It then builds that activity with an intent shaped the way the platform
 * sends one. After setup it alternates idling the main looper with short sleeps. It then prints
 * the visible texts, and lays out and draws the decor view at the configured screen size into a
 * bitmap. NATIVE graphics mode makes the drawing produce real pixels, and the qualifiers fix the
 * display metrics read for width and height.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: launches the manifest's launcher activity (or -Dactivity=...) the way
 * Android does, prints the texts on screen and saves target/screen.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent;
		String name = System.getProperty("activity");
		// An unset or empty property means the launcher path. The first MAIN/LAUNCHER match in
		// this package is taken, and the intent keeps that action and category while naming the
		// component.
		if (name == null || name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(main, 0).get(0);
			name = launcher.activityInfo.name;
			intent = main.setClassName(launcher.activityInfo.packageName, name);
		} else {
			// A named activity gets a plain explicit intent. Class.forName below needs the fully
			// qualified class name, so a short name fails there.
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		}
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
				.setup().get();
		// Lets the main looper and the background loads settle.
		for (int i = 0; i < 40; i++) {
			// Forty rounds of 50 ms give background work about two seconds to post its results;
			// the last idle then runs whatever was posted.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		System.out.println("Started " + name);
		printTexts(decor);

		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Measured with EXACTLY specs and laid out to the full display, e.g. 720 by 1280 pixels
		// for 360dp by 640dp at xhdpi (2x), so the drawing fills the bitmap.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	/**
	 * Skips any view that is not VISIBLE together with all its children, and prints only non-empty
	 * texts, indented two spaces, in depth-first order.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
