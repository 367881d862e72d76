/*
 * Robolectric tests that save the editor's slideshow through the save dialog and inspect the
 * written file with TestSupport's ffmpeg helpers: frame size by quality, audio, duration and
 * sample pixel colours. saved waits for the editor to start SaveActivity with new-task and
 * clear-task flags. It then checks that the file is in CreateVideoKUFU/output and that output_temp
 * is gone. The tests cover a border, music set directly or trimmed in the list screen, an effect
 * clip, a failed render, and SaveActivity's playback, share and back buttons.
 */
package com.galvavo.createvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	private File root;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Set after TestSupport.setUp so the path is built from the storage directory the test
		// uses.
		root = new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU");
	}

	private View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private Dialog openSave(EditVideoActivity editor) {
		TestSupport.tap(TestSupport.findText(decor(editor), "| Save"));
		// Idling lets the dialog show before the test reads it.
		TestSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void press(Dialog dialog, String text) {
		((View) TestSupport.findText(dialog.getWindow().getDecorView(), text).getParent()).performClick();
	}

	private String saved(EditVideoActivity editor) throws Exception {
		// Rendering runs ffmpeg, so the wait allows up to 120 s.
		assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 120000));
		Intent save = shadowOf(editor).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
		// Masking leaves only these two flags, so any other flags on the Intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				save.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		String path = save.getStringExtra("KEY_LINK_VIDEO");
		assertEquals(new File(root, "output").getPath(), new File(path).getParent());
		assertFalse(new File(root, "output_temp").exists());
		return path;
	}

	private int rowColour(ListView list, String text) {
		// The selected quality row is tinted #ACEFE0 and the others are white.
		return ((ColorDrawable) TestSupport.findText(list, text).getBackground()).getColor();
	}

	@Test
	public void normalSaveKeepsBorderAndMusic() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		TestSupport.tap(editor.iconMusic);
		editor.buttonMusic.performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(ListMusicActivity2.class.getName(), pick.getComponent().getClassName());
		AppUtil.createAllFolderIfNotExit();
		File track = new File(AppUtil.get_Path_Music(), "track_one.mp3");
		Files.copy(new File(TestSupport.serverData, "sound/track_one.mp3").toPath(), track.toPath());
		String withAudio = AppUtil.getPath_Out_Temp("audio.mp4");
		// Builds the music result directly: ffmpeg adds the track to the slideshow with the
		// editor's own add-audio command, bypassing the list screen.
		TestSupport.ffmpeg(CalulatorRender.getCommandAddAudio(EditVideoActivity.linkBasicVideo, track.getPath(), withAudio,
				TestSupport.durationMs(EditVideoActivity.linkBasicVideo), TestSupport.durationMs(track.getPath())));
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("link_video", withAudio)
				.putExtra("linkAudio", track.getPath()).putExtra("duration", TestSupport.durationMs(track.getPath())));
		TestSupport.tap((View) editor.iconTheme.getParent());
		((FrameLayout) editor.layoutBoder.getChildAt(1)).getChildAt(0).performClick();

		Dialog dialog = openSave(editor);
		ListView qualities = (ListView) ((ViewGroup) dialog.findViewById(R.id.layout_root_dialog)).getChildAt(2);
		assertEquals(Color.parseColor("#ACEFE0"), rowColour(qualities, "Normal Quality"));
		assertEquals(Color.WHITE, rowColour(qualities, "HD Quality(Take Long Time)"));
		// Cancel must start nothing and leave the output folder missing or empty.
		press(dialog, "Cancel");
		assertFalse(dialog.isShowing());
		TestSupport.idle();
		assertNull(shadowOf(editor).peekNextStartedActivity());
		assertFalse(new File(root, "output").exists() && new File(root, "output").list().length > 0);

		// Normal quality is selected by default, giving 480x480. The corner must be red from the
		// border and the middle blue from the pictures.
		press(openSave(editor), "Apply");
		String video = saved(editor);
		assertEquals("480x480", TestSupport.videoSize(video));
		assertTrue(TestSupport.hasAudio(video));
		assertEquals(3000, TestSupport.durationMs(video), 400);
		int corner = TestSupport.pixel(video, 4, 4), middle = TestSupport.pixel(video, 240, 240);
		assertTrue(Color.red(corner) > 150 && Color.blue(corner) < 120);
		assertTrue(Color.blue(middle) > 150 && Color.red(middle) < 120);
	}

	/**
	 * A border, then a track picked from the music screen's list (the sdcard's come first) and
	 * trimmed to 0..end s, then an HD save: the saved video's length less the slideshow's.
	 */
	private long hdSaveOverrun(int pictures, String name, int end) throws Exception {
		EditVideoActivity editor = EditorRuns.editor(pictures);
		long slideshow = TestSupport.durationMs(EditVideoActivity.linkBasicVideo);
		TestSupport.tap((View) editor.iconTheme.getParent());
		((FrameLayout) editor.layoutBoder.getChildAt(1)).getChildAt(0).performClick();
		TestSupport.tap(editor.iconMusic);
		editor.buttonMusic.performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		AppUtil.createAllFolderIfNotExit();
		Files.copy(new File(TestSupport.serverData, "sound/" + name).toPath(), new File(AppUtil.get_Path_Music(), name).toPath());
		ListMusicActivity2 music = Robolectric.buildActivity(ListMusicActivity2.class, pick).setup().get();
		ListView tracks = (ListView) ((ViewGroup) music.findViewById(R.id.layoutFr1)).getChildAt(0);
		assertTrue(TestSupport.waitFor(() -> tracks.getChildCount() > 0, 10000));
		tracks.performItemClick(null, 0, 0);
		Intent cut = shadowOf(music).getNextStartedActivity();
		// No start_sec is sent, so the trim runs from the start of the track to end seconds.
		shadowOf(music).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("trim_link", cut.getStringExtra("audio"))
				.putExtra("end_sec", end));
		assertTrue(TestSupport.waitFor(music::isFinishing, 60000));
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(music).getResultIntent());

		Dialog dialog = openSave(editor);
		((ListView) ((ViewGroup) dialog.findViewById(R.id.layout_root_dialog)).getChildAt(2)).performItemClick(null, 1, 0);
		press(dialog, "Apply");
		String video = saved(editor);
		assertTrue(TestSupport.hasAudio(video));
		return TestSupport.durationMs(video) - slideshow;
	}

	/**
	 * 1000 / 13 is integer division, so the tolerance is 76 ms.
	 */
	@Test
	public void hdSaveCutsALongerTrackWhereThePicturesEnd() throws Exception {
		// The 6 s track outlasts 3 pictures at 1 s: the save ends with the pictures, within a frame.
		assertEquals(0, hdSaveOverrun(3, "track_one.mp3", 5), 1000 / 13);
	}

	@Test
	public void hdSaveKeepsEveryPictureWhenTheTrackIsShorter() throws Exception {
		// The 4 s track stops before 5 pictures at 1 s end; all the pictures stay.
		assertEquals(0, hdSaveOverrun(5, "track_two.mp3", 2), 1000 / 13);
	}

	@Test
	public void hdSaveWithoutMusicIsListedInMyVideo() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		Dialog dialog = openSave(editor);
		ListView qualities = (ListView) ((ViewGroup) dialog.findViewById(R.id.layout_root_dialog)).getChildAt(2);
		// Row 1 is HD quality, which gives 720x720.
		qualities.performItemClick(null, 1, 0);
		press(dialog, "Apply");
		String video = saved(editor);
		assertEquals("720x720", TestSupport.videoSize(video));
		assertFalse(TestSupport.hasAudio(video));
		assertEquals(3000, TestSupport.durationMs(video), 400);
		// The last picture still shows 0.8 s before the end; only the last frames fade out.
		File last = new File(root, "last.png");
		// -sseof -0.8 seeks 0.8 s back from the end, and one frame is written as a PNG; 360,360 is
		// its centre.
		TestSupport.ffmpeg("-sseof", "-0.8", "-i", video, "-frames:v", "1", last.getPath());
		assertTrue(Color.blue(TestSupport.pixel(last.getPath(), 360, 360)) > 150);

		MyVideoActivity myVideo = Robolectric.setupActivity(MyVideoActivity.class);
		// My Video must list exactly the one saved file.
		assertTrue(TestSupport.waitFor(() -> myVideo.listDirectionCurrent.size() == 1, 10000));
		assertEquals(video, myVideo.listDirectionCurrent.get(0).getPath());
	}

	@Test
	public void hdSaveKeepsBorderAndEffect() throws Exception {
		File effects = new File(root, "Effect_Video");
		effects.mkdirs();
		// Effect files must be in Effect_Video before the editor opens so they can be listed.
		for (String name : new String[] { "rain.mp4", "icon_rain.png" }) {
			Files.copy(new File(TestSupport.serverData, "Effect_Video/" + name).toPath(), new File(effects, name).toPath());
		}
		EditVideoActivity editor = EditorRuns.editor(3);
		TestSupport.tap((View) editor.iconTheme.getParent());
		((FrameLayout) editor.layoutBoder.getChildAt(1)).getChildAt(0).performClick();
		// Touch up on the second feature tab opens the effect list; three children must appear
		// before child 1 can be applied.
		TestSupport.touch(editor.featureLayout.getChildAt(1), MotionEvent.ACTION_UP);
		assertTrue(TestSupport.waitFor(() -> editor.layoutEffectContain.getChildCount() == 3, 30000));
		((ViewGroup) editor.layoutEffectContain.getChildAt(1)).getChildAt(0).performClick();
		// Applying an effect renders effect.mp4 and clears progressStatus when it is done.
		assertTrue(TestSupport.waitFor(() -> EditVideoActivity.linkVideo.endsWith("effect.mp4") && editor.progressStatus == null, 60000));

		Dialog dialog = openSave(editor);
		((ListView) ((ViewGroup) dialog.findViewById(R.id.layout_root_dialog)).getChildAt(2)).performItemClick(null, 1, 0);
		press(dialog, "Apply");
		String video = saved(editor);
		assertEquals("720x720", TestSupport.videoSize(video));
		// The blue pictures show through the border's middle; the effect clip's cyan bar tints them there.
		int corner = TestSupport.pixel(video, 4, 4), middle = TestSupport.pixel(video, 120, 360);
		assertTrue(Color.red(corner) > 150 && Color.blue(corner) < 120);
		assertTrue(Color.green(middle) > 50 && Color.blue(middle) > 150);
	}

	@Test
	public void failedSaveStaysInTheEditor() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		// Deleting the current video makes the render fail. The editor must show "Video can't
		// save", start nothing, and keep the basic video's folder.
		new File(EditVideoActivity.linkVideo).delete();
		press(openSave(editor), "Apply");
		assertTrue(TestSupport.waitFor(() -> editor.progressStatus == null, 60000));
		assertEquals("Video can't save", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).peekNextStartedActivity());
		assertTrue(new File(EditVideoActivity.linkBasicVideo).getParentFile().exists());
	}

	@Test
	public void saveScreenPlaysSharesAndReturnsToMenu() throws Exception {
		EditVideoActivity editor = EditorRuns.editor(3);
		press(openSave(editor), "Apply");
		String video = saved(editor);
		assertEquals("480x480", TestSupport.videoSize(video));

		SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
				new Intent(editor, SaveActivity.class).putExtra("KEY_LINK_VIDEO", video)).setup().get();
		ShadowVideoView player = shadowOf(save.myVideo);
		assertEquals(video, player.getVideoPath());
		// A fresh MediaPlayer is passed to the prepared listener so its looping flag can be
		// checked after the screen's setup.
		MediaPlayer mp = new MediaPlayer();
		player.getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isLooping());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertTrue(save.mediaControls.isShowing());

		// Share starts a chooser wrapping an ACTION_SEND with the video's file Uri.
		TestSupport.withBackground(decor(save), R.drawable.icon_share).performClick();
		Intent chooser = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(video)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Back and the back icon both start the menu, and the icon's Intent also clears the task.
		save.onBackPressed();
		assertEquals(MenuActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
		TestSupport.withBackground(decor(save), R.drawable.icon_back).performClick();
		Intent menu = shadowOf(save).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// A path that does not exist makes the screen show "Video can't load" and finish.
		SaveActivity missing = Robolectric.buildActivity(SaveActivity.class,
				new Intent(editor, SaveActivity.class).putExtra("KEY_LINK_VIDEO", video + ".gone")).setup().get();
		assertEquals("Video can't load", ShadowToast.getTextOfLatestToast());
		assertTrue(missing.isFinishing());
	}
}
