/*
 * Checks the slideshow editor on slideshows made by EditorRuns: preview playback, the duration
 * dialog that rebuilds the slideshow, the border strip and its save, downloading a new border, and
 * the exit prompts. The helpers press views with a down then up touch, click dialog rows by their
 * text and rebuild at a chosen duration row. A rebuild counts as done once linkVideo has changed
 * and progressStatus is null, and the player must then point at the new file. Output videos are
 * checked for length, size, frame rate, audio and pixel colour.
 */
package com.galvavo.createvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private static void layout(View view) {
		// Measures and lays out the view at exactly 720 x 1280 so its children get positions and
		// can be clicked.
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 1280);
	}

	private static void press(View view) {
		TestSupport.touch(view, MotionEvent.ACTION_DOWN);
		TestSupport.touch(view, MotionEvent.ACTION_UP);
	}

	private static Dialog clickText(Dialog dialog, String text) {
		((View) TestSupport.findText(dialog.getWindow().getDecorView(), text).getParent()).performClick();
		return dialog;
	}

	private static ListView durationList(EditVideoActivity editor) {
		// The third feature tile opens the duration dialog; the first ListView under its root is
		// returned, or null if there is none.
		press(editor.featureLayout.getChildAt(2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup root = dialog.findViewById(R.id.layout_root_dialog);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof ListView) {
				return (ListView) root.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean checked(ListView list, int row) {
		// Builds a fresh row from the adapter to read its checked state, independent of the rows
		// on screen.
		return ((CheckedTextView) list.getAdapter().getView(row, null, list)).isChecked();
	}

	private static String rebuild(EditVideoActivity editor, int row) throws Exception {
		// Kept so the wait can tell the rebuilt path from the old one.
		String before = EditVideoActivity.linkVideo;
		ListView list = durationList(editor);
		list.performItemClick(null, row, 0);
		clickText(ShadowDialog.getLatestDialog(), "Apply");
		// Allows 60 s for the rebuild to finish and for the progress dialog field to be cleared.
		assertTrue(TestSupport.waitFor(() -> !EditVideoActivity.linkVideo.equals(before) && editor.progressStatus == null, 60000));
		assertEquals(EditVideoActivity.linkVideo, shadowOf(editor.myVideo).getVideoPath());
		return EditVideoActivity.linkVideo;
	}

	@Test
	public void previewPlaysTheSlideshowWithSeekBarAndTimes() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		ShadowVideoView video = shadowOf(editor.myVideo);
		String path = editor.getIntent().getStringExtra("KEY_LINK_VIDEO");
		assertEquals(path, video.getVideoPath());
		int ms = (int) TestSupport.durationMs(path);
		assertTrue(ms >= 2000);
		// The shadow video view has no real media, so the duration is set and onPrepared is called
		// by hand to start playback.
		video.setDuration(ms);
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		// The label shows hours, minutes and seconds unpadded, e.g. 0:0:3 for 3400 ms; the
		// expected text carries only seconds, so it holds while the slideshow is under a minute.
		assertEquals("0:0:" + ms / 1000, editor.lenghtText.getText().toString());
		assertTrue(editor.myVideo.isPlaying());

		editor.myVideo.seekTo(2000);
		// Idling the main looper in 20 ms steps lets posted main-thread work copy the position
		// into the seek bar and the current-time label.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(ms, editor.seekBar.getMax());
		assertEquals(2000, editor.seekBar.getProgress());
		assertEquals("0:0:2", editor.DurationCurrent.getText().toString());

		editor.playbtn.performClick();
		assertFalse(editor.myVideo.isPlaying());
		assertEquals(R.drawable.icon_play, shadowOf(editor.playbtn.getBackground()).getCreatedFromResId());
		editor.playbtn.performClick();
		assertTrue(editor.myVideo.isPlaying());
		assertEquals(R.drawable.icon_pause, shadowOf(editor.playbtn.getBackground()).getCreatedFromResId());
		// Set to 0 just before onDestroy; after further idling it must stay 0, so nothing moves it
		// once the activity is destroyed.
		editor.seekBar.setProgress(0);
		editor.onDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(0, editor.seekBar.getProgress());

		// A path with no file behind it must show the toast and finish the activity.
		EditVideoActivity missing = Robolectric.buildActivity(EditVideoActivity.class,
				new Intent().putExtra("KEY_LINK_VIDEO", path + "x.mp4")).setup().get();
		assertEquals("Video can't create", ShadowToast.getTextOfLatestToast());
		assertTrue(missing.isFinishing());
	}

	@Test
	public void durationDialogRebuildsTheSlideshowAtTheChosenLength() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		String plain = EditVideoActivity.linkVideo;
		long plainMs = TestSupport.durationMs(plain);
		ListView list = durationList(editor);
		// Row 6 starts checked; choosing row 8 and then Cancel leaves both the path and
		// DURATION_FRAME of 1 unchanged.
		assertTrue(checked(list, 6));
		list.performItemClick(null, 8, 0);
		clickText(ShadowDialog.getLatestDialog(), "Cancel");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(plain, EditVideoActivity.linkVideo);
		assertEquals(1f, EditVideoActivity.DURATION_FRAME, 0f);

		String longer = rebuild(editor, 8);
		// Row 8 doubles the plain length, within 600 ms.
		assertEquals(2 * plainMs, TestSupport.durationMs(longer), 600);
		assertEquals("480x480", TestSupport.videoSize(longer));
		// The saves count fade frames at 13 per second.
		assertEquals("13/1", TestSupport.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=r_frame_rate", "-of", "csv=p=0", longer).trim());
		// With no track chosen the rebuilt file has no audio stream.
		assertFalse(TestSupport.hasAudio(longer));
		// Reopening the dialog shows row 8 checked; it is dismissed so it does not stay as the
		// latest dialog.
		assertTrue(checked(durationList(editor), 8));
		ShadowDialog.getLatestDialog().dismiss();

		EditorRuns.music(editor);
		// Once a track is chosen, rebuilding at row 6 returns to the plain length and keeps the
		// audio.
		String withMusic = rebuild(editor, 6);
		assertTrue(TestSupport.hasAudio(withMusic));
		assertEquals(plainMs, TestSupport.durationMs(withMusic), 600);
	}

	@Test
	public void borderStripSetsTheBorderThatSaveOverlays() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		press(editor.featureLayout.getChildAt(0));
		assertEquals(View.VISIBLE, editor.layoutTheme.getVisibility());
		// Twelve tiles: index 0 clears the border, index 1 is the first border and index 11 opens
		// the download screen.
		assertEquals(12, editor.layoutBoder.getChildCount());
		View first = ((ViewGroup) editor.layoutBoder.getChildAt(1)).getChildAt(0);
		first.performClick();
		assertNotNull(editor.bordervideoLayout.getBackground());
		((ViewGroup) editor.layoutBoder.getChildAt(0)).getChildAt(0).performClick();
		assertNull(editor.bordervideoLayout.getBackground());
		first.performClick();

		// The save control is found by its label text.
		press(TestSupport.findText(editor.titleLayout, "| Save"));
		clickText(ShadowDialog.getLatestDialog(), "Apply");
		assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 60000));
		Intent saved = shadowOf(editor).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
		// The pixel at 4,4 of the saved video must carry the border's colour, each channel within
		// 30 of 229, 56 and 53.
		int corner = TestSupport.pixel(saved.getStringExtra("KEY_LINK_VIDEO"), 4, 4);
		assertEquals(229, Color.red(corner), 30);
		assertEquals(56, Color.green(corner), 30);
		assertEquals(53, Color.blue(corner), 30);
	}

	@Test
	public void downloadTileOpensThemeScreenAndTheNewBorderJoinsTheStrip() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		press(editor.featureLayout.getChildAt(0));
		((ViewGroup) editor.layoutBoder.getChildAt(11)).getChildAt(0).performClick();
		Intent open = shadowOf(editor).getNextStartedActivity();
		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, open).setup().get();
		GridView grid = theme.lv;
		// The theme list loads in the background, so the test waits for a visible grid with an
		// adapter before expecting one item.
		assertTrue(TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null, 10000));
		assertEquals(1, grid.getAdapter().getCount());
		// Laying out the window gives the grid a child view to click.
		layout(theme.getWindow().getDecorView());
		grid.getChildAt(0).performClick();
		File gold = new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU/border_theme/gold.png");
		// Done once the downloaded file has content and the dialog has closed.
		assertTrue(TestSupport.waitFor(() -> gold.length() > 0 && !ShadowDialog.getLatestDialog().isShowing(), 10000));

		theme.onBackPressed();
		assertTrue(theme.isFinishing());
		shadowOf(editor).receiveResult(open, shadowOf(theme).getResultCode(), shadowOf(theme).getResultIntent());
		// The result adds one tile, making 13; index 11 now holds the new border, whose path
		// becomes bitmapLinkBoder.
		assertEquals(13, editor.layoutBoder.getChildCount());
		((ViewGroup) editor.layoutBoder.getChildAt(11)).getChildAt(0).performClick();
		assertNotNull(editor.bordervideoLayout.getBackground());
		assertEquals(gold.getPath(), editor.bitmapLinkBoder);

		// A second visit with the same intent finds nothing new: a toast and an invisible grid.
		ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class, open).setup().get();
		assertTrue(TestSupport.waitFor(() -> "No New Item!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.INVISIBLE, again.lv.getVisibility());
	}

	@Test
	public void backArrowAndBackKeyAskBeforeLeaving() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		editor.backButton.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(TestSupport.findText(ask.getWindow().getDecorView(), "Exit Without Save"));
		// next_button in the arrow prompt only closes it; the editor stays open.
		ask.findViewById(R.id.next_button).performClick();
		assertFalse(ask.isShowing());
		assertFalse(editor.isFinishing());

		editor.onBackPressed();
		Dialog key = ShadowDialog.getLatestDialog();
		assertNotNull(TestSupport.findText(key.getWindow().getDecorView(), "Exit without save?"));
		ViewGroup root = key.findViewById(R.id.layout_root_dialog);
		// In the back-key dialog the root's third child dismisses it and the fourth finishes the
		// editor.
		press(root.getChildAt(2));
		assertFalse(key.isShowing());
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		press(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog)).getChildAt(3));
		assertTrue(editor.isFinishing());

		// A fresh editor on the same intent checks that button2 of the arrow prompt finishes with
		// RESULT_CANCELED.
		EditVideoActivity second = Robolectric.buildActivity(EditVideoActivity.class, editor.getIntent()).setup().get();
		second.backButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
	}
}
