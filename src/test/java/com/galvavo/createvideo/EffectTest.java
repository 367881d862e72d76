/*
 * Checks the editor's effect strip: tiles for local and server clips, blending a clip onto the
 * slideshow, downloading a clip, repeating a short clip over a longer slideshow and cancelling a
 * download. Local clips are placed in CreateVideoKUFU/Effect_Video before the editor is built.
 * apply clicks a tile and waits up to 60 s for linkVideo to end in effect.mp4 with progressStatus
 * null, then checks the player path and the 480x480 size.
 */
package com.galvavo.createvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {

	private File effects;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		effects = new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU/Effect_Video");
	}

	private static ViewGroup strip(EditVideoActivity editor, int tiles) throws Exception {
		// A touch up on the second feature tile shows the strip; its tiles load in the background,
		// so the count is polled for up to 30 s.
		TestSupport.touch(editor.featureLayout.getChildAt(1), MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, editor.layoutEffectBottom.getVisibility());
		assertTrue(TestSupport.waitFor(() -> editor.layoutEffectContain.getChildCount() == tiles, 30000));
		return editor.layoutEffectContain;
	}

	private static View tile(ViewGroup strip, int index, int child) {
		// Each tile is a group whose child 0 is clicked and whose child 1 is a marker the tests
		// read by visibility.
		return ((ViewGroup) strip.getChildAt(index)).getChildAt(child);
	}

	private static String apply(EditVideoActivity editor, View tile) throws Exception {
		tile.performClick();
		assertTrue(TestSupport.waitFor(() -> EditVideoActivity.linkVideo.endsWith("effect.mp4") && editor.progressStatus == null, 60000));
		assertEquals(EditVideoActivity.linkVideo, shadowOf(editor.myVideo).getVideoPath());
		assertEquals("480x480", TestSupport.videoSize(EditVideoActivity.linkVideo));
		return EditVideoActivity.linkVideo;
	}

	@Test
	public void stripListsLocalAndServerEffectsAndALongClipBlendsOnce() throws Exception {
		effects.mkdirs();
		Files.copy(new File(TestSupport.serverData, "Effect_Video/rain.mp4").toPath(), new File(effects, "rain.mp4").toPath());
		Files.copy(new File(TestSupport.serverData, "Effect_Video/icon_rain.png").toPath(), new File(effects, "icon_rain.png").toPath());
		// Only three bytes, not a video; the strip deletes it and its icon, leaving three tiles:
		// tile 0 clears the effect, tile 1 is rain and tile 2 is the server's sparkle.
		Files.write(new File(effects, "bad.mp4").toPath(), new byte[] { 1, 2, 3 });
		Files.copy(new File(TestSupport.serverData, "Effect_Video/icon_rain.png").toPath(), new File(effects, "icon_bad.png").toPath());
		EditVideoActivity editor = EditorRuns.editor(3);
		ViewGroup strip = strip(editor, 3);
		assertFalse(new File(effects, "bad.mp4").exists());
		assertFalse(new File(effects, "icon_bad.png").exists());
		assertEquals(View.VISIBLE, tile(strip, 2, 1).getVisibility());
		// Sparkle is listed, its marker shown, but nothing is on disk yet.
		assertFalse(new File(effects, "sparkle.mp4").exists());

		long plain = TestSupport.durationMs(EditVideoActivity.linkBasicVideo);
		String blended = apply(editor, tile(strip, 1, 0));
		// A clip at least as long as the slideshow is blended once and the plain length is kept
		// within 300 ms.
		assertEquals(plain, TestSupport.durationMs(blended), 300);
		assertEquals("rain.mp4", EditVideoActivity.effectItem.linkVideo);

		// Tile 0 switches back to the plain slideshow at once and clears effectItem.
		tile(strip, 0, 0).performClick();
		assertEquals(EditVideoActivity.linkBasicVideo, EditVideoActivity.linkVideo);
		assertEquals(EditVideoActivity.linkBasicVideo, shadowOf(editor.myVideo).getVideoPath());
		assertNull(EditVideoActivity.effectItem);
	}

	@Test
	public void serverEffectDownloadsThenAShortClipRepeatsOverTheMusic() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(4);
		EditorRuns.music(editor);
		ViewGroup strip = strip(editor, 3);
		View sparkle = tile(strip, 2, 0);
		sparkle.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The download runs under a ProgressDialog; the marker turns invisible when it ends,
		// leaving a clip of about 2000 ms and its icon.
		assertTrue(TestSupport.waitFor(() -> tile(strip, 2, 1).getVisibility() == View.INVISIBLE, 10000));
		assertFalse(progress.isShowing());
		assertEquals(2000, TestSupport.durationMs(new File(effects, "sparkle.mp4").getPath()), 100);
		assertTrue(new File(effects, "icon_sparkle.png").length() > 0);

		long plain = TestSupport.durationMs(EditVideoActivity.linkBasicVideo);
		// Longer than the 2 s clip, so the clip has to repeat; the blend keeps both the length and
		// the music.
		assertTrue(plain > 2500);
		String blended = apply(editor, sparkle);
		assertEquals(plain, TestSupport.durationMs(blended), 300);
		assertTrue(TestSupport.hasAudio(blended));

		tile(strip, 0, 0).performClick();
		// With music chosen, removing the effect still goes through a rebuild, so the test waits
		// before checking length and sound.
		assertTrue(TestSupport.waitFor(() -> editor.progressStatus == null, 60000));
		assertNull(EditVideoActivity.effectItem);
		assertEquals(plain, TestSupport.durationMs(EditVideoActivity.linkVideo), 300);
		assertTrue(TestSupport.hasAudio(EditVideoActivity.linkVideo));
	}

	@Test
	public void aLongSlideshowRepeatsAShortClipWithSound() throws Exception {
		File beep = new File(effects, "beep.mp4");
		effects.mkdirs();
		// A 1.5 s 480x480 test pattern at 13 fps with a sine tone, made from ffmpeg's lavfi
		// sources.
		TestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc=size=480x480:rate=13:duration=1.5", "-f", "lavfi", "-i", "sine=duration=1.5",
				"-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", beep.getPath());
		Files.copy(new File(TestSupport.serverData, "Effect_Video/icon_rain.png").toPath(), new File(effects, "icon_beep.png").toPath());
		EditVideoActivity editor = EditorRuns.editor(4);
		// Five seconds per picture puts the four-picture slideshow over 19 s, so the 1.5 s clip
		// must repeat many times.
		editor.changeDuration(5f);
		assertTrue(TestSupport.waitFor(() -> editor.progressStatus == null, 60000));
		long plain = TestSupport.durationMs(EditVideoActivity.linkBasicVideo);
		assertTrue(plain > 19000);
		// With beep added the strip holds four tiles and tile 1 is applied.
		assertEquals(plain, TestSupport.durationMs(apply(editor, tile(strip(editor, 4), 1, 0))), 300);

		// The render helper's steps, run as they are.
		AppUtil.createAllFolderIfNotExit();
		// The clip is copied where the render helper reads it; each command it returns is split on
		// spaces and run through ffmpeg.
		Files.copy(beep.toPath(), new File(AppUtil.get_Path_Effect_Video(), "beep.mp4").toPath());
		String out = AppUtil.getPath_Out_Temp("render.mp4");
		for (String step : CalulatorRender.getCommandAddEffect(EditVideoActivity.linkBasicVideo, out, EditVideoActivity.effectItem)) {
			TestSupport.ffmpeg(step.split(" "));
		}
		// Running the helper's commands directly also keeps the plain length.
		assertEquals(plain, TestSupport.durationMs(out), 300);
	}

	@Test
	public void cancelledDownloadDeletesThePartialClip() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		ViewGroup strip = strip(editor, 3);
		CountDownLatch hold = new CountDownLatch(1);
		// Blocks the serial AsyncTask executor for up to 30 s, so the download queued by the click
		// cannot start before the dialog is cancelled.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		tile(strip, 1, 0).performClick();
		// Cancelling the dialog shows the toast at once, while the download is still queued.
		ShadowDialog.getLatestDialog().cancel();
		TestSupport.idle();
		assertEquals("Download is canceled", ShadowToast.getTextOfLatestToast());
		hold.countDown();
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this latch is released only after the queued
		// download task has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		TestSupport.idle();
		// No partial rain.mp4 is left and the tile still shows its marker.
		assertFalse(new File(effects, "rain.mp4").exists());
		assertEquals(View.VISIBLE, tile(strip, 1, 1).getVisibility());
	}
}
