/*
 * Brings up an EditVideoActivity the way a user reaches it. editor writes pictures into
 * DCIM/Camera, opens ScanFolderActivity, picks the Camera folder, selects every picture, confirms,
 * passes each picture through EditImageActivity and builds the editor from the intent that
 * follows. music answers the music screen's request directly with a track copied from the server
 * data.
 */
package com.galvavo.createvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The editor on a slideshow the app made from pictures (ScanFolderActivity, EditImageActivity),
 * for the editor's, effects' and save tests.
 */
final class EditorRuns {

	private EditorRuns() {
	}

	static EditVideoActivity editor(int pictures) throws Exception {
		for (int i = 0; i < pictures; i++) {
			// Named p0.jpg, p1.jpg and so on, so the name sort keeps them in click order for up to
			// ten pictures.
			TestSupport.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "p" + i + ".jpg", "blue");
		}
		ScanFolderActivity scan = Robolectric.buildActivity(ScanFolderActivity.class).setup().get();
		TestSupport.installFfmpeg(scan);
		// The folder scan runs in the background, so the test polls up to 10 s until a Camera
		// entry is listed.
		assertTrue(TestSupport.waitFor(() -> camera(scan) >= 0, 10000));
		// Clicking the folder starts the picture listing; the next wait needs exactly the given
		// number of entries.
		scan.listView.performItemClick(null, camera(scan), 0);
		assertTrue(TestSupport.waitFor(() -> scan.imageItems.size() == pictures, 10000));
		for (int i = 0; i < pictures; i++) {
			scan.girdView.performItemClick(null, i, 0);
		}
		// The selection bar is the root's third child and its third child is the confirm control,
		// pressed with a down then an up touch.
		ViewGroup select = (ViewGroup) scan.layoutRoot.getChildAt(2);
		TestSupport.touch(select.getChildAt(2), MotionEvent.ACTION_DOWN);
		TestSupport.touch(select.getChildAt(2), MotionEvent.ACTION_UP);
		for (int i = 0; i < pictures; i++) {
			// One started intent is consumed per picture; the second child of the editor's root
			// frame is clicked and its result is fed back to ScanFolderActivity.
			Intent edit = shadowOf(scan).getNextStartedActivity();
			EditImageActivity image = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
			FrameLayout root = (FrameLayout) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
			root.getChildAt(1).performClick();
			shadowOf(scan).receiveResult(edit, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
		}
		// Building the slideshow can be slow, so the wait for the editor intent allows 60 s.
		assertTrue(TestSupport.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null, 60000));
		Intent start = shadowOf(scan).getNextStartedActivity();
		assertTrue(start.getComponent().getClassName().equals(EditVideoActivity.class.getName()));
		return Robolectric.buildActivity(EditVideoActivity.class, start).setup().get();
	}

	private static int camera(ScanFolderActivity scan) {
		for (int i = 0; i < scan.directionItems.size(); i++) {
			// Matches on the path ending, so the first folder named Camera wins; -1 means it is
			// not listed yet.
			if (scan.directionItems.get(i).getPath().endsWith("/Camera")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The music screen's answer for a track it downloaded: the plain slideshow to preview, the
	 * track and its length.
	 */
	static String music(EditVideoActivity editor) throws Exception {
		// Opens the music screen through its icon and button, then answers the request without
		// running that screen.
		TestSupport.touch(editor.iconMusic, MotionEvent.ACTION_UP);
		editor.buttonMusic.performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		File track = new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU/music/track_one.mp3");
		track.getParentFile().mkdirs();
		// The track goes into the app's music folder, replacing any earlier copy.
		Files.copy(new File(TestSupport.serverData, "sound/track_one.mp3").toPath(), track.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The reply carries the plain slideshow path, the track path and its length as measured
		// from the file.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("link_video", EditVideoActivity.linkBasicVideo)
				.putExtra("linkAudio", track.getPath()).putExtra("duration", TestSupport.durationMs(track.getPath())));
		return track.getPath();
	}
}
