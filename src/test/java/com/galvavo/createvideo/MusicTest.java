/*
 * Robolectric tests for adding music to a slideshow. The editor's music button starts
 * ListMusicActivity2, which lists tracks from the music folder and a test server. Picking a track
 * starts CutMusicActivity, and the trimmed result is merged into the slideshow and sent back for
 * the editor to apply. Track files come from TestSupport.serverData, and ffprobe measures what the
 * merge wrote. musicIntent keeps the Intent that opened the list so its result can be fed back to
 * the editor. drainTasks and idle flush the AsyncTask serial executor and the main looper between
 * steps. ScanMusicActivity's folder browsing is tested at the end.
 */
package com.galvavo.createvideo;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galvavo.createvideo.TestSupport.findText;
import static com.galvavo.createvideo.TestSupport.idle;
import static com.galvavo.createvideo.TestSupport.tap;
import static com.galvavo.createvideo.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.galvavo.scanfolder.GridViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * Set by openMusic to the last Intent that opened the list; tests pass it to receiveResult so
	 * the editor sees the list's answer as a reply to that request.
	 */
	private Intent musicIntent;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Matches a GridViewItem by its path and anything else by toString, on the suffix "/"+name.
	 * "/sdcard/Music/Albums" matches "Albums", but ".../MyAlbums" does not. Returns -1 when
	 * nothing matches.
	 */
	private int indexOf(List<?> items, String name) {
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			if ((item instanceof GridViewItem ? ((GridViewItem) item).getPath() : item.toString()).endsWith("/" + name)) {
				return i;
			}
		}
		return -1;
	}

	private EditVideoActivity slideshow() throws Exception {
		Robolectric.setupActivity(MenuActivity.class);
		return EditorRuns.editor(3);
	}

	private ListMusicActivity2 openMusic(EditVideoActivity editor) {
		// Tapping the music icon first brings up the music button, whose click then starts the
		// list.
		tap(editor.iconMusic);
		editor.buttonMusic.performClick();
		musicIntent = shadowOf(editor).getNextStartedActivity();
		return Robolectric.buildActivity(ListMusicActivity2.class, musicIntent).setup().get();
	}

	private ListView tracks(ListMusicActivity2 list) {
		// The track ListView is the first child of layoutFr1.
		return (ListView) ((ViewGroup) list.findViewById(R.id.layoutFr1)).getChildAt(0);
	}

	private View downloadButton(ListView tracks, int row) {
		// The tests read a layout width of 0 on this button as hidden, which marks a track already
		// on the device.
		return tracks.getChildAt(row).findViewById(R.id.download_online_btn);
	}

	private String musicLabel(EditVideoActivity editor) {
		// Taps the music icon again so the music button shows its current label.
		tap(editor.iconMusic);
		return ((TextView) editor.buttonMusic.getChildAt(0)).getText().toString();
	}

	/**
	 * Opens the cut screen, drags the range to start..end seconds, presses TRIM, and feeds the
	 * result back to the list. Returns the list's own result once it finishes.
	 */
	private Intent trim(ListMusicActivity2 list, Intent cutIntent, int start, int end) throws Exception {
		CutMusicActivity cut = Robolectric.buildActivity(CutMusicActivity.class, cutIntent).setup().get();
		assertTrue(cut.mediaPlayer.isPlaying());
		RangeBar bar = cut.findViewById(R.id.rangebar);
		// The RangeBar is given 16 dp of padding on each side, so a second maps to x = pad +
		// (width − 2·pad)·tick/last. With width 400, density 1 and a 6 s track, tick 2 gives 16 +
		// 368·2/6 ≈ 138.7.
		float pad = 16 * cut.getResources().getDisplayMetrics().density;
		int last = cut.mediaPlayer.getDuration() / 1000;
		// Each value is tapped as a down/up pair at the same x, the start first and then the end.
		for (int tick : new int[] { start, end }) {
			float x = pad + (bar.getWidth() - 2 * pad) * tick / last;
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		}
		((View) findText(cut.getWindow().getDecorView(), "TRIM").getParent()).performClick();
		// The TRIM click set the cut screen's result; here it is delivered to the list as its
		// activity result, which starts the merge.
		shadowOf(list).receiveResult(cutIntent, RESULT_OK, shadowOf(cut).getResultIntent());
		// The merge runs on the serial executor and reports back through the main looper, which
		// may queue more work. Flushing executor, looper and executor again lets the whole chain
		// run before waiting up to 10 s for the list to finish.
		drainTasks();
		idle();
		drainTasks();
		assertTrue(waitFor(list::isFinishing, 10000));
		return shadowOf(list).getResultIntent();
	}

	/**
	 * Waits up to 60 s. An interrupt returns false, so the caller's assertion fails instead of
	 * throwing.
	 */
	private static boolean await(CountDownLatch latch) {
		try {
			return latch.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * SERIAL_EXECUTOR runs tasks one at a time in order. Once this countdown runs, every task
	 * queued before it has finished.
	 */
	private void drainTasks() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(await(done));
	}

	/**
	 * ffprobe prints the first audio stream's duration in seconds, for example "2.04", which
	 * becomes 2040 ms. The cast drops any fraction of a millisecond.
	 */
	private long audioMs(String path) throws Exception {
		return (long) (Double.parseDouble(TestSupport.run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
				"stream=duration", "-of", "csv=p=0", path).trim()) * 1000);
	}

	private File copyTrack(String name, File to) throws Exception {
		// Files.copy throws if the target already exists, so each path is expected to be fresh for
		// the test.
		to.getParentFile().mkdirs();
		Files.copy(new File(TestSupport.serverData, "sound/" + name).toPath(), to.toPath());
		return to;
	}

	@Test
	public void downloadListsServerTracksAndFetchesOne() throws Exception {
		// Copying track_one locally beforehand is what hides its download button, while track_two
		// stays server-only.
		copyTrack("track_one.mp3", new File(AppUtil.get_Path_Music(), "track_one.mp3"));
		ListMusicActivity2 list = openMusic(slideshow());
		ListView tracks = tracks(list);
		assertTrue(waitFor(() -> tracks.getChildCount() == 2, 10000));
		assertEquals(Arrays.asList("track_one.mp3", "track_two.mp3"), ListMusicActivity2.arrayMusic);
		assertEquals(0, downloadButton(tracks, 0).getLayoutParams().width);
		assertTrue(downloadButton(tracks, 1).getLayoutParams().width > 0);
		// Clicking a track that has not been downloaded only shows a toast and starts nothing.
		tracks.performItemClick(null, 1, 0);
		assertEquals("Click icon download", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		tap(downloadButton(tracks, 1));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download hides its button once the file is saved; the wait covers both that and the
		// progress dialog closing.
		assertTrue(waitFor(() -> !progress.isShowing() && downloadButton(tracks, 1).getLayoutParams().width == 0, 20000));
		assertEquals(100, progress.getProgress());
		File track = new File(AppUtil.get_Path_Music("track_two.mp3"));
		// The downloaded file must be the same size as the server's copy.
		assertEquals(new File(TestSupport.serverData, "sound/track_two.mp3").length(), track.length());
		tracks.performItemClick(null, 1, 0);
		assertEquals(track.getPath(), shadowOf(list).getNextStartedActivity().getStringExtra("audio"));
	}

	@Test
	public void pickTrimAndMergePutsTheChosenSecondsOnTheSlideshow() throws Exception {
		File song = copyTrack("track_one.mp3", new File(storage, "Music/song.mp3"));
		EditVideoActivity editor = slideshow();
		ListMusicActivity2 list = openMusic(editor);
		tap(list.findViewById(R.id.layoutGallery));
		Intent chooser = shadowOf(list).getNextStartedActivity();
		// The gallery button starts a chooser that wraps an ACTION_GET_CONTENT Intent.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(list).receiveResult(chooser, RESULT_OK, new Intent().setData(Uri.fromFile(song)));
		Intent cut = shadowOf(list).getNextStartedActivity();
		assertEquals(song.getPath(), cut.getStringExtra("audio"));
		// A first cut screen is opened only to be left. After 20 ms of looper time its seek bar's
		// max equals the player's duration, and the back_change button finishes it without a
		// result.
		CutMusicActivity leave = Robolectric.buildActivity(CutMusicActivity.class, cut).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(leave.mediaPlayer.getDuration(), leave.seekBar.getMax());
		TestSupport.withBackground(leave.getWindow().getDecorView(), R.drawable.back_change).performClick();
		assertTrue(leave.isFinishing());

		// Trimming 2..4 s must put 2000 ms of audio (±150) on a video that keeps the slideshow's
		// length.
		Intent result = trim(list, cut, 2, 4);
		String video = result.getStringExtra("link_video");
		assertTrue(TestSupport.hasAudio(video));
		assertEquals(2000, audioMs(video), 150);
		assertEquals(TestSupport.durationMs(EditVideoActivity.linkBasicVideo), TestSupport.durationMs(video), 150);
		assertEquals(song.getPath(), result.getStringExtra("linkAudio"));
		shadowOf(editor).receiveResult(musicIntent, RESULT_OK, result);
		assertEquals(video, EditVideoActivity.linkVideo);
		assertEquals(song.getPath(), EditVideoActivity.linkAudio);
		// duration_music holds the whole song's length, not the trimmed 2 s.
		assertEquals(TestSupport.durationMs(song.getPath()), EditVideoActivity.duration_music, 100);
		assertEquals("song.mp3", musicLabel(editor));
	}

	@Test
	public void removeReturnsThePlainSlideshowAndTheEditorGoesOn() throws Exception {
		copyTrack("track_one.mp3", new File(AppUtil.get_Path_Music(), "track_one.mp3"));
		EditVideoActivity editor = slideshow();
		String plain = EditVideoActivity.linkBasicVideo;
		ListMusicActivity2 list = openMusic(editor);
		// The first row is the local track_one copy, which can be picked without downloading.
		assertTrue(waitFor(() -> tracks(list).getChildCount() > 0, 10000));
		tracks(list).performItemClick(null, 0, 0);
		shadowOf(editor).receiveResult(musicIntent, RESULT_OK, trim(list, shadowOf(list).getNextStartedActivity(), 0, 6));

		ListMusicActivity2 again = openMusic(editor);
		View panel = again.findViewById(R.id.layoutShow);
		assertNotNull(findText(panel, "track_one.mp3"));
		// After trimming 0..6 s, the panel shows the track name and its length as "0:0:6".
		assertNotNull(findText(panel, "0:0:6"));
		tap(panel);
		Dialog preview = ShadowDialog.getLatestDialog();
		View previewRoot = preview.getWindow().getDecorView();
		assertNotNull(findText(previewRoot, "Name: track_one.mp3"));
		// Tapping the panel opens a preview dialog that is already playing; the play button
		// toggles it off and on.
		assertTrue(again.mediaPlayer.isPlaying());
		View play = TestSupport.withBackground(previewRoot, R.drawable.icon_play_music);
		tap(play);
		assertFalse(again.mediaPlayer.isPlaying());
		tap(play);
		assertTrue(again.mediaPlayer.isPlaying());
		((View) findText(previewRoot, "Cancel").getParent()).performClick();
		assertFalse(preview.isShowing());
		// Registers an IOException for the current audio's data source, so the next preview fails
		// to prepare and shows a toast without keeping the dialog open.
		ShadowMediaPlayer.addException(DataSource.toDataSource(EditVideoActivity.linkAudio), new IOException("unreadable"));
		tap(panel);
		assertEquals("Can't play music", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Remove only resets the panel to "No Music"; nothing is returned until Apply.
		tap(findText(panel, "Remove"));
		assertNotNull(findText(panel, "No Music"));
		tap(findText(panel, "Apply"));
		assertTrue(again.isFinishing());
		Intent result = shadowOf(again).getResultIntent();
		assertEquals(plain, result.getStringExtra("link_video"));
		// After Remove, Apply returns the plain slideshow with duration 0, and the editor then
		// clears linkAudio to an empty string.
		assertEquals(0, result.getLongExtra("duration", -1));
		shadowOf(editor).receiveResult(musicIntent, RESULT_OK, result);
		assertEquals("", EditVideoActivity.linkAudio);
		assertFalse(TestSupport.hasAudio(EditVideoActivity.linkVideo));
		assertEquals("Add Music", musicLabel(editor));

		// Saving afterwards must produce a video with no audio, and reopening the list must still
		// show "No Music".
		tap(findText(editor.getWindow().getDecorView(), "| Save"));
		((View) findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Apply").getParent()).performClick();
		assertTrue(waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 60000));
		Intent saved = shadowOf(editor).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
		assertFalse(TestSupport.hasAudio(saved.getStringExtra("KEY_LINK_VIDEO")));
		assertNotNull(findText(openMusic(editor).findViewById(R.id.layoutShow), "No Music"));
	}

	@Test
	public void musicErrorsAreReported() throws Exception {
		File bad = new File(AppUtil.get_Path_Music(), "broken.mp3");
		Files.write(bad.toPath(), "not audio".getBytes());
		EditVideoActivity editor = slideshow();
		// Points the server URL at a loopback address where the connection is expected to fail, so
		// only the local broken.mp3 is listed and the connection toast appears.
		AppConst.URL_SEVER = "http://127.0.0.1:1/";
		openMusic(editor).finish();
		assertTrue(waitFor(() -> "Can't Connect Internet!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(Arrays.asList("broken.mp3"), ListMusicActivity2.arrayMusic);

		AppConst.URL_SEVER = TestSupport.SERVER;
		ListMusicActivity2 list = openMusic(editor);
		ListView tracks = tracks(list);
		assertTrue(waitFor(() -> tracks.getChildCount() == 3, 10000));
		CountDownLatch hold = new CountDownLatch(1);
		// This blocking task holds the single serial thread, so the download cannot start before
		// the dialog is cancelled.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> assertTrue(await(hold)));
		tap(downloadButton(tracks, 1));
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals("Download is canceled", ShadowToast.getTextOfLatestToast());
		// Releasing the executor lets the cancelled download run out. Its button must stay shown
		// and no file may be written.
		hold.countDown();
		drainTasks();
		idle();
		assertTrue(downloadButton(tracks, 1).getLayoutParams().width > 0);
		assertFalse(new File(AppUtil.get_Path_Music(ListMusicActivity2.arrayMusic.get(1))).exists());

		tracks.performItemClick(null, 0, 0);
		Intent cut = shadowOf(list).getNextStartedActivity();
		// A trim result pointing at the non-audio file makes the list show "Can't pick music" and
		// hide its progress.
		shadowOf(list).receiveResult(cut, RESULT_OK,
				new Intent().putExtra("trim_link", bad.getPath()).putExtra("start_sec", 0).putExtra("end_sec", 3));
		assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
		assertFalse(list.progressStatus.isShowing());
		File midi = new File(AppUtil.get_Path_Music(), "tune.mid");
		Files.write(midi.toPath(), "MThd".getBytes());
		// Registers a 3000 ms duration for the same Uri-based data source the list reads, so the
		// MIDI file passes the length check.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(list, Uri.parse(midi.getPath())),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		shadowOf(list).receiveResult(cut, RESULT_OK,
				new Intent().putExtra("trim_link", midi.getPath()).putExtra("start_sec", 0).putExtra("end_sec", 3));
		// The list clears progressStatus when the merge attempt ends. It stays open here, so no
		// result is returned for this file.
		assertTrue(waitFor(() -> list.progressStatus == null, 20000));
		assertFalse(list.isFinishing());

		// Without an "audio" extra the cut screen shows a toast and finishes.
		CutMusicActivity noAudio = Robolectric.setupActivity(CutMusicActivity.class);
		assertEquals("Can't pick", ShadowToast.getTextOfLatestToast());
		assertTrue(noAudio.isFinishing());
	}

	@Test
	public void scanMusicBrowsesFoldersAndReturnsAnAudioFile() throws Exception {
		File tune = copyTrack("track_two.mp3", new File(storage, "Music/Albums/tune.mp3"));
		Files.write(new File(tune.getParentFile(), "notes.txt").toPath(), "text".getBytes());
		ScanMusicActivity scan = Robolectric.setupActivity(ScanMusicActivity.class);
		open(scan, "Music");
		assertTrue(waitFor(() -> indexOf(scan.listDirectionCurrent, "Albums") >= 0, 5000));
		CountDownLatch hold = new CountDownLatch(1);
		// Holding the serial executor keeps the Albums listing queued while back returns to Music.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> assertTrue(await(hold)));
		open(scan, "Albums");
		scan.onBackPressed();
		hold.countDown();
		// Once released, the stale Albums listing must not replace the Music one: one entry,
		// Albums, remains.
		drainTasks();
		idle();
		assertEquals(1, scan.listDirectionCurrent.size());
		open(scan, "Albums");
		// notes.txt is listed but rejected with a toast, and the screen stays open.
		open(scan, "notes.txt");
		assertEquals("Don't support format", ShadowToast.getTextOfLatestToast());
		assertFalse(scan.isFinishing());
		scan.onBackPressed();
		assertTrue(waitFor(() -> indexOf(scan.listDirectionCurrent, "Albums") >= 0, 5000));
		View pathBar = (View) scan.text_directio_root.getParent();
		// The first tap on the path bar moves up to the storage root; a second tap at the root
		// closes the screen.
		tap(pathBar);
		assertEquals(storage.getPath(), scan.text_directio_root.getText().toString());
		tap(pathBar);
		assertTrue(scan.isFinishing());

		ScanMusicActivity pick = Robolectric.setupActivity(ScanMusicActivity.class);
		open(pick, "Music");
		open(pick, "Albums");
		// Picking an audio file finishes the screen with its path and name as extras.
		open(pick, "tune.mp3");
		assertTrue(pick.isFinishing());
		assertEquals(tune.getPath(), shadowOf(pick).getResultIntent().getStringExtra("link_audio"));
		assertEquals("tune.mp3", shadowOf(pick).getResultIntent().getStringExtra("name_audio"));
	}

	private void open(ScanMusicActivity scan, String name) throws Exception {
		assertTrue(waitFor(() -> indexOf(scan.listDirectionCurrent, name) >= 0, 5000));
		// The newest ListView is the last child of layoutRoot, so clicks go to the folder
		// currently shown.
		ListView list = (ListView) scan.layoutRoot.getChildAt(scan.layoutRoot.getChildCount() - 1);
		list.performItemClick(null, indexOf(scan.listDirectionCurrent, name), 0);
	}
}
