/*
 * Starts the app under Robolectric and reports what its first screen shows. It prepares the
 * environment with TestSupport.setUp, creates MenuActivity, installs ffmpeg for it and polls until
 * the first input picture is copied and the progress dialog has closed. It then draws the decor
 * view into target/menu-screen.png and walks the tree under layout_root, printing icons, pictures,
 * texts and banners.
 */
package com.galvavo.createvideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the content-server stand-in with its sample data, puts
 * the ffmpeg stand-in in place, launches MenuActivity, writes the screen to
 * target/menu-screen.png and prints what it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		// Needs the activity that setupActivity has just created, so it comes after that call.
		TestSupport.installFfmpeg(menu);
		File copied = new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU/input_temp/0.png");
		// Waits up to 10 000 ms so the capture happens after start-up work; the result of waitFor
		// is not checked.
		TestSupport.waitFor(() -> copied.exists() && !menu.progressStatus.isShowing(), 10000);

		View screen = menu.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/menu-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("MenuActivity is showing (" + screen.getWidth() + "x" + screen.getHeight() + "), screen in "
				+ png.getPath() + ":");
		describe(menu.findViewById(R.id.layout_root), menu);
		System.out.println("Content server stand-in: " + TestSupport.SERVER + " serving " + TestSupport.serverData);
	}

	private void describe(View view, MenuActivity menu) {
		// Hidden or gone views are skipped together with all their children, because the recursion
		// below is never reached.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ImageView && view.getBackground() != null) {
			// Icons are drawables set as backgrounds; the shadow reports the resource id each was
			// created from, printed by its entry name.
			int res = shadowOf(view.getBackground()).getCreatedFromResId();
			System.out.println("  icon " + menu.getResources().getResourceEntryName(res) + " at " + view.getLeft() + ","
					+ view.getTop() + " size " + view.getWidth() + "x" + view.getHeight());
		} else if (view instanceof ImageView) {
			System.out.println("  picture " + view.getWidth() + "x" + view.getHeight());
		} else if (view instanceof TextView) {
			System.out.println("  text \"" + ((TextView) view).getText() + "\"");
		} else if (view.getClass().getName().startsWith("com.facebook")) {
			// Views from the com.facebook packages are named only, not described further.
			System.out.println("  ad banner stand-in (" + view.getClass().getSimpleName() + ", empty)");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), menu);
			}
		}
	}
}
