/*
 * Drives the slideshow flow end to end under Robolectric: pictures are written under external
 * storage, chosen either through the folder screen reached from the menu or through the
 * select-image screen, passed one by one through EditImageActivity, and encoded into a video that
 * is handed to EditVideoActivity. The helpers chain in that order: an activity is opened with
 * ffmpeg installed, the lists are polled until the background scan fills them, pictures are
 * picked, each editor intent is run and its result fed back to the caller, and the started video
 * editor is checked. Every test calls TestSupport.setUp before any activity starts.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvavo.scanfolder.GridViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * Edited pictures are saved here as 1.jpg, 2.jpg, … in selection order, as the tests'
	 * assertions on "linksave" and on file colours show.
	 */
	private final File input = new File(storage, "CreateVideoKUFU/input");

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * installFfmpeg runs only after the activity is set up, so the library has loaded its own
	 * binary before the machine's ffmpeg is copied over it.
	 */
	private ScanFolderActivity openScanFromMenu() throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		assertTrue(TestSupport.waitFor(() -> !menu.progressStatus.isShowing(), 10000));
		FrameLayout root = menu.findViewById(R.id.layout_root);
		for (int i = 0; i < root.getChildCount(); i++) {
			View icon = root.getChildAt(i);
			// Icons are found by their background drawable resource, and every child that matches
			// is tapped.
			if (icon.getBackground() != null && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.icon_video_edit) {
				TestSupport.tap(icon);
			}
		}
		// getNextStartedActivity removes the intent it returns, so the same intent cannot be read
		// twice.
		Intent started = shadowOf(menu).getNextStartedActivity();
		ScanFolderActivity scan = Robolectric.buildActivity(ScanFolderActivity.class, started).setup().get();
		TestSupport.installFfmpeg(scan);
		return scan;
	}

	/**
	 * The scan fills the list in the background, so this polls until a row with the name appears.
	 * With duplicate names, the last match wins. The one-element array lets the lambda write the
	 * index.
	 */
	private int folderRow(ScanFolderActivity scan, String name) throws Exception {
		int[] row = {-1};
		assertTrue(TestSupport.waitFor(() -> {
			for (int i = 0; i < scan.listView.getAdapter().getCount(); i++) {
				if (((GridViewItem) scan.listView.getAdapter().getItem(i)).getName().equals(name)) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		}, 10000));
		return row[0];
	}

	private void openFolder(ScanFolderActivity scan, String name, int pictures) throws Exception {
		int row = folderRow(scan, name);
		scan.listView.performItemClick(null, row, row);
		// The grid must hold exactly the expected count before the title and the grid's visibility
		// are checked.
		assertTrue(TestSupport.waitFor(() -> scan.girdView.getAdapter().getCount() == pictures, 10000));
		assertEquals(name, scan.titleDirection.getText().toString());
		assertEquals(View.VISIBLE, ((View) scan.girdView.getParent()).getVisibility());
	}

	private void pick(ScanFolderActivity scan, int position) {
		scan.girdView.performItemClick(null, position, position);
	}

	/**
	 * Clicks the second child of the editor's first content view, which makes the editor finish.
	 * Its result code and intent are then handed to the caller through receiveResult, which runs
	 * the caller's onActivityResult. The result is returned so callers can read "linksave".
	 */
	private Intent editAndReturn(Activity caller, Intent edit) {
		EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
		ViewGroup root = (ViewGroup) editor.findViewById(android.R.id.content);
		((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(editor.isFinishing());
		Intent result = shadowOf(editor).getResultIntent();
		shadowOf(caller).receiveResult(edit, shadowOf(editor).getResultCode(), result);
		return result;
	}

	private Intent waitForEditor(Activity activity) throws Exception {
		Intent[] started = {null};
		// The encode runs off the main thread, so this polls for up to 60 s. The assignment inside
		// the lambda keeps the intent it found.
		assertTrue(TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 60000));
		assertEquals(EditVideoActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private void checkSlideshow(Intent editor, int seconds) throws Exception {
		String video = editor.getStringExtra("KEY_LINK_VIDEO");
		assertTrue(new File(video).exists());
		assertEquals("480x480", TestSupport.videoSize(video));
		// Allows 400 ms of slack; for example, 3 s accepts 2600 to 3400 ms.
		assertEquals(seconds * 1000, TestSupport.durationMs(video), 400);
	}

	/**
	 * Samples the pixel at (5, 5) with 40 of slack per channel, to allow for lossy JPEG
	 * re-encoding. ffmpeg's "green" is rgb(0, 128, 0), which is why later checks use that value
	 * rather than Color.GREEN.
	 */
	private void assertColour(File file, int colour) throws Exception {
		int pixel;
		try (FileInputStream in = new FileInputStream(file)) {
			pixel = BitmapFactory.decodeStream(in).getPixel(5, 5);
		}
		assertEquals(Color.red(colour), Color.red(pixel), 40);
		assertEquals(Color.green(colour), Color.green(pixel), 40);
		assertEquals(Color.blue(colour), Color.blue(pixel), 40);
	}

	@Test
	public void folderPicksGoThroughEditImageIntoSlideshow() throws Exception {
		File camera = new File(storage, "DCIM/Camera");
		TestSupport.picture(camera, "a.jpg", "red");
		TestSupport.picture(camera, "b.jpg", "green");
		TestSupport.picture(camera, "c.jpg", "yellow");
		TestSupport.picture(new File(storage, "Pictures/Trip"), "d.png", "blue");
		ScanFolderActivity scan = openScanFromMenu();

		// The Trip row's thumbnail loads asynchronously. The second lookup only waits until the
		// Camera row exists as well.
		int row = folderRow(scan, "Trip");
		folderRow(scan, "Camera");
		View rowView = scan.listView.getAdapter().getView(row, null, scan.listView);
		ImageView thumbnail = (ImageView) ((ViewGroup) rowView).getChildAt(0);
		assertTrue(TestSupport.waitFor(() -> thumbnail.getDrawable() != null, 10000));

		openFolder(scan, "Camera", 3);
		for (int i = 0; i < 3; i++) {
			pick(scan, i);
		}
		// Back from the grid returns to the folder list without finishing, and the three picks are
		// kept for the Trip pick that follows.
		scan.onBackPressed();
		assertEquals(View.VISIBLE, ((View) scan.listView.getParent()).getVisibility());
		assertEquals(View.INVISIBLE, ((View) scan.girdView.getParent()).getVisibility());
		openFolder(scan, "Trip", 1);
		pick(scan, 0);
		assertEquals("4 Images", scan.textNumberSelect.getText().toString());
		((FrameLayout) scan.layoutContainImageSelect.getChildAt(1)).getChildAt(1).performClick();
		assertEquals("3 Images", scan.textNumberSelect.getText().toString());
		assertEquals(3, scan.layoutContainImageSelect.getChildCount());

		// Child 2 of the count label's parent is the Next control.
		TestSupport.tap(((ViewGroup) scan.textNumberSelect.getParent()).getChildAt(2));
		String[] links = {new File(camera, "a.jpg").getPath(), new File(camera, "c.jpg").getPath(),
				new File(storage, "Pictures/Trip/d.png").getPath()};
		for (int i = 0; i < 3; i++) {
			// Each editor intent is read only after the previous result was returned. The links
			// follow selection order and are saved as 1.jpg to 3.jpg, and the red, yellow, blue
			// checks below confirm that order.
			Intent edit = shadowOf(scan).getNextStartedActivity();
			assertEquals(links[i], edit.getStringExtra("link"));
			assertEquals(new File(input, (i + 1) + ".jpg").getPath(), editAndReturn(scan, edit).getStringExtra("linksave"));
		}
		assertColour(new File(input, "1.jpg"), Color.RED);
		assertColour(new File(input, "2.jpg"), Color.YELLOW);
		assertColour(new File(input, "3.jpg"), Color.BLUE);
		checkSlideshow(waitForEditor(scan), 3);
	}

	@Test
	public void folderScreenRefusesTooFewAndTooManyAndBackLeaves() throws Exception {
		TestSupport.picture(new File(storage, "DCIM/Camera"), "a.jpg", "red");
		ScanFolderActivity scan = openScanFromMenu();
		openFolder(scan, "Camera", 1);
		pick(scan, 0);
		TestSupport.tap(((ViewGroup) scan.textNumberSelect.getParent()).getChildAt(2));
		// A single picture is refused with a toast, and no activity starts.
		assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
		// The same picture can be picked repeatedly. Thirty more picks make 31 attempts, but the
		// count stops at 30 and the last attempt shows the limit toast.
		for (int i = 1; i < 31; i++) {
			pick(scan, 0);
		}
		assertEquals("30 Images", scan.textNumberSelect.getText().toString());
		assertEquals("Limit Images", ShadowToast.getTextOfLatestToast());
		assertEquals(30, scan.layoutContainImageSelect.getChildCount());

		ViewGroup title = (ViewGroup) scan.titleDirection.getParent();
		// Child 0 of the title bar goes back from the grid to the folder list without finishing. A
		// second back then finishes the activity.
		title.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, ((View) scan.listView.getParent()).getVisibility());
		assertFalse(scan.isFinishing());
		scan.onBackPressed();
		assertTrue(scan.isFinishing());
		// The static selection list is shared across instances and must be empty once the screen
		// is left.
		assertTrue(ScanFolderActivity.listSelectPaht.isEmpty());
	}

	@Test
	public void failedEncodeStaysOnTheFolderScreen() throws Exception {
		TestSupport.picture(new File(storage, "DCIM/Camera"), "a.jpg", "red");
		ScanFolderActivity scan = openScanFromMenu();
		openFolder(scan, "Camera", 1);
		for (int i = 0; i < 6; i++) {
			pick(scan, 0);
		}
		TestSupport.tap(((ViewGroup) scan.textNumberSelect.getParent()).getChildAt(2));
		for (int i = 0; i < 5; i++) {
			editAndReturn(scan, shadowOf(scan).getNextStartedActivity());
		}
		// The pictures edited so far are gone; ffmpeg finds no first picture.
		Intent last = shadowOf(scan).getNextStartedActivity();
		Util2.deleteDir(input);
		editAndReturn(scan, last);
		// The activity sets progressStatus to null when the encode ends. The failure then shows a
		// toast and starts no editor.
		assertTrue(TestSupport.waitFor(() -> scan.progressStatus == null, 60000));
		assertEquals("Video can't create", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	private SelectImageActivity openSelect() throws Exception {
		SelectImageActivity select = Robolectric.setupActivity(SelectImageActivity.class);
		TestSupport.installFfmpeg(select);
		return select;
	}

	/**
	 * Next is child 0 of the title layout.
	 */
	private void tapNext(SelectImageActivity select) {
		TestSupport.tap(select.layoutTitle.getChildAt(0));
	}

	private void addPicture(SelectImageActivity select, File picture) {
		// The last grid cell is the add cell, so with n pictures it sits at index n. Its intent
		// carries index_name n + 1; for example, the first picture gets 1 and is saved as 1.jpg.
		int add = select.gridArray.size() - 1;
		select.gridView.performItemClick(null, add, add);
		Intent pick = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent edit = shadowOf(select).getNextStartedActivity();
		assertEquals(Uri.fromFile(picture).toString(), edit.getStringExtra("link"));
		assertEquals(add + 1, edit.getIntExtra("index_name", 0));
		editAndReturn(select, edit);
	}

	private void dialogButton(SelectImageActivity select, int position, String label) {
		select.gridView.performItemClick(null, position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((View) TestSupport.findText(dialog.getWindow().getDecorView(), label).getParent()).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void selectImageAddsEditsDeletesRenumbersThenBuildsSlideshow() throws Exception {
		File gallery = new File(storage, "DCIM/Camera");
		File red = TestSupport.picture(gallery, "a.jpg", "red");
		File green = TestSupport.picture(gallery, "b.jpg", "green");
		File blue = TestSupport.picture(gallery, "c.jpg", "blue");
		SelectImageActivity select = openSelect();
		addPicture(select, red);
		addPicture(select, green);
		addPicture(select, blue);
		assertEquals("3 Pictures Selected", select.textUpdateNumber.getText().toString());
		assertEquals(4, select.gridView.getAdapter().getCount());
		// After three additions, 1.jpg to 3.jpg hold red, green and blue.
		assertColour(new File(input, "2.jpg"), Color.rgb(0, 128, 0));

		dialogButton(select, 1, "Edit");
		Intent edit = shadowOf(select).getNextStartedActivity();
		assertEquals(Uri.fromFile(green).toString(), edit.getStringExtra("link"));
		assertEquals(2, edit.getIntExtra("index_name", 0));
		// Deleting 2.jpg before returning shows that the edit rewrites the file under the same
		// index, and that the grid keeps four cells.
		new File(input, "2.jpg").delete();
		editAndReturn(select, edit);
		assertColour(new File(input, "2.jpg"), Color.rgb(0, 128, 0));
		assertEquals(4, select.gridArray.size());
		assertEquals(Uri.fromFile(green).toString(), select.gridArray.get(1).getLinkGallery());

		// Deleting the first picture renumbers the rest: green becomes 1.jpg, blue becomes 2.jpg,
		// 3.jpg disappears, and the entry's bitmap path follows the new name.
		dialogButton(select, 0, "Delete");
		assertEquals("2 Pictures Selected", select.textUpdateNumber.getText().toString());
		assertColour(new File(input, "1.jpg"), Color.rgb(0, 128, 0));
		assertColour(new File(input, "2.jpg"), Color.BLUE);
		assertFalse(new File(input, "3.jpg").exists());
		assertEquals(new File(input, "2.jpg").getPath(), select.gridArray.get(1).getLinkBitmap());

		tapNext(select);
		checkSlideshow(waitForEditor(select), 3);
		// Building the video also leaves a 0.jpg in the input folder.
		assertTrue(new File(input, "0.jpg").exists());

		select.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(TestSupport.findText(ask.getWindow().getDecorView(), "Exit without save?"));
		FrameLayout root = ask.findViewById(R.id.layout_root_dialog);
		// The last child of the dialog's root confirms leaving without saving. That finishes the
		// screen and leaves the input folder empty.
		TestSupport.tap(root.getChildAt(root.getChildCount() - 1));
		assertTrue(select.isFinishing());
		assertEquals(0, input.list().length);
	}

	@Test
	public void selectImageRefusesEmptyNextAndSixteenthPicture() throws Exception {
		File red = TestSupport.picture(new File(storage, "DCIM/Camera"), "a.jpg", "red");
		SelectImageActivity select = openSelect();
		tapNext(select);
		assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());
		select.gridView.performItemClick(null, 0, 0);
		// A cancelled pick shows a toast, and the grid stays at just the add cell.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("Can't load image", ShadowToast.getTextOfLatestToast());
		assertEquals(1, select.gridArray.size());
		for (int i = 0; i < 15; i++) {
			addPicture(select, red);
		}
		assertEquals("15 Pictures Selected", select.textUpdateNumber.getText().toString());
		// With 15 pictures the add cell is at index 15. Clicking it shows the limit toast and
		// starts no picker, so the grid stays at 16 cells.
		select.gridView.performItemClick(null, 15, 15);
		assertEquals("Limit pictures", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
		assertEquals(16, select.gridArray.size());
	}
}
