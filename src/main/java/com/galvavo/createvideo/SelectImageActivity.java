/*
 * Lets the user build a list of up to fifteen edited pictures and turn them into a slideshow video
 * with ffmpeg. gridArray always ends with a placeholder item (id 1) that opens the gallery picker.
 * Each picked image goes through EditImageActivity, which returns a saved file path, and the new
 * item is inserted before the placeholder. Deleting a picture makes updateNameFile renumber the
 * files in CreateVideoKUFU/input from 1.jpg upward by grid position. createVideo adds an asset
 * frame as 0.jpg and runs an ffmpeg command over the numbered sequence; when the command chain
 * finishes, EditVideoActivity opens on the output file.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.galvavo.lib.CustomGridViewAdapter1;
import com.galvavo.lib.Item;
import com.galvavo.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SelectImageActivity extends Activity {
	TextView textUpdateNumber;
	GridView gridView;
	int heightScreen;
	int widthScreen;
	CustomGridViewAdapter1 customGridAdapter;
	LinearLayout layoutRoot;
	FrameLayout layoutTitle;
	ProgressDialog progressStatus;
	/**
	 * Items shown in the grid; the last element is the add placeholder (id 1), so the picture
	 * count is size() - 1 everywhere in this class.
	 */
	public ArrayList<Item> gridArray = new ArrayList<Item>();
	/**
	 * Seconds each picture stays on screen: it becomes the ffmpeg input rate 1/duration_frame, so
	 * 1.0 gives one picture per second and 2.0 one picture every two seconds.
	 */
	float duration_frame = 1.0f;
	/**
	 * Intent extra carrying a 1-based grid position to EditImageActivity and, for edits, back
	 * again.
	 */
	final String KEY_INDEX_NAME = "index_name";
	/**
	 * Request codes that onActivityResult dispatches on: gallery pick, saving a new picture, and
	 * saving an edited picture that replaces an existing one.
	 */
	final int SELECT_PHOTO = 1;
	final int KEY_SAVE_PHOTO = 2;
	final int KEY_SAVE_PHOTO_CHANGE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_image);

		layoutRoot = findViewById(R.id.layoutRoot);

		EditVideoActivity.DURATION_FRAME = duration_frame;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		heightScreen = displaymetrics.heightPixels;
		widthScreen = displaymetrics.widthPixels;
		if (gridArray != null)
			gridArray.clear();
		else
			gridArray = new ArrayList<Item>();
		// Resets static state that EditVideoActivity reads, so each session starts with no audio
		// link and a frame duration of 1.
		EditVideoActivity.linkAudio = "";
		EditVideoActivity.DURATION_FRAME = 1;
		initTitle();
		// Placeholder that renders the add cell; it must stay last, because inserts go to size() -
		// 1 and every count subtracts one.
		gridArray.add(new Item("", "", 1));

		gridView = findViewById(R.id.gridView1);

		customGridAdapter = new CustomGridViewAdapter1(this, widthScreen, R.layout.row_grid, gridArray);
		gridView.setAdapter(customGridAdapter);

		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Item item = gridArray.get(position);
				// Only the placeholder has id 1, since real pictures are added with id 0. The
				// limit check blocks at 16 items, i.e. 15 pictures plus the placeholder.
				if (item.getId() == 1) {
					if (gridArray.size() > 15)
						Toast.makeText(SelectImageActivity.this, "Limit pictures", Toast.LENGTH_SHORT).show();
					else {
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, SELECT_PHOTO);
					}

				} else {

					// A real picture: offer edit or delete for this grid index.
					showDialogS(position);
				}
			}
		});
		// Empties the input folder so numbered files from an earlier session cannot slip into the
		// ffmpeg sequence.
		initFolder();
	}

	/**
	 * Builds the title bar: a next button whose release starts createVideo, and a label that later
	 * shows the picture count.
	 */
	public void initTitle() {
		layoutTitle = findViewById(R.id.layoutTitle);
		final ImageView imageView = Util.createImageView(this, (int) (widthScreen * 0.42), 0, (int) (heightScreen * 0.06),
				(int) (heightScreen * 0.06));
		imageView.setBackgroundResource(R.drawable.icon_next);
		layoutTitle.addView(imageView);
		textUpdateNumber = Util.createTextViewCenter(this, 0, 0, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textUpdateNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		textUpdateNumber.setTextColor(Color.WHITE);
		textUpdateNumber.setText("Select Photos");
		layoutTitle.addView(textUpdateNumber);
		imageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imageView.setBackgroundResource(R.drawable.icon_next_press);
					break;
				case MotionEvent.ACTION_UP:
					imageView.setBackgroundResource(R.drawable.icon_next);
					createVideo();
					break;
				default:
					break;
				}
				// Returning true keeps the gesture after ACTION_DOWN, so ACTION_UP is delivered
				// and triggers createVideo.
				return true;
			}
		});
	}

	/**
	 * The outer guard ignores taps while the progress dialog is showing, so a second run cannot
	 * start on top of one in progress. At least one picture is required, since size() 1 means only
	 * the placeholder.
	 */
	public void createVideo() {
		if (progressStatus == null || !progressStatus.isShowing()) {
			if (gridArray.size() > 1) {
				// Wipes and recreates output_temp so only this run's output remains there.
				Util.deleteDir(new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU" + "/" + "output_temp"));
				Util.createDirIfNotExists("CreateVideoKUFU/output_temp");
				// The asset image/0.png is saved as input/0.jpg. It becomes the first frame
				// because the sequence starts at 0 while pictures are numbered from 1.
				Bitmap b = Util.getBitmapFromAsset(this, "image/" + 0 + ".png");
				savePhoto(b);
				progressStatus = ProgressDialog.show(SelectImageActivity.this, "Copying files..", "", true);
				progressStatus.show();
				String input_name, output_name;
				String rootFile = Environment.getExternalStorageDirectory().getPath();
				input_name = rootFile + "/CreateVideoKUFU/input/%d.jpg";

				output_name = rootFile + "/CreateVideoKUFU/output_temp/" + Util.createNameTime() + "temp.mp4";
				String cmd1;

				// With duration_frame 1.0 and three pictures, this reads 0.jpg to 3.jpg at 1/1.0
				// frames per second and encodes H.264 yuv420p at 20 fps, scaled to 480x480. The %d
				// pattern stops at the first missing number, which is why the files are kept
				// contiguous.
				cmd1 = "-framerate 1/" + duration_frame + " -start_number 0 " + "-i " + input_name
						+ " -c:v libx264 -r 20 -pix_fmt yuv420p -vf scale=480x480 " + output_name;

				// Splitting on single spaces turns each option and each path into one argument.
				String[] command1 = cmd1.split(" ");
				// The chain runner takes a list; here it holds one command, so its first finish is
				// also the last.
				ArrayList<String[]> listComae = new ArrayList<String[]>();
				listComae.add(command1);
				execFFmpegBinary(0, listComae, output_name);
			} else {
				Toast.makeText(SelectImageActivity.this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void initFolder() {
		Util.deleteDir(new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU" + "/" + "input"));
		Util.createDirIfNotExists("CreateVideoKUFU/input");
	}

	@Override
	public void onBackPressed() {
		// Once a picture has been chosen, leaving needs confirmation, because confirming discards
		// the saved files.
		if (gridArray.size() > 1) {
			showDiaglogYesNoDel();
		} else
			super.onBackPressed();
	}

	/**
	 * Walks the view tree depth-first, detaching background drawable callbacks and clearing image
	 * drawables, then removing each group's children. AdapterView subclasses are neither descended
	 * into nor emptied, because AdapterView does not support removeAllViews.
	 */
	protected void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);

			if (view instanceof ImageView) {
				ImageView b = (ImageView) view;
				b.setImageDrawable(null);
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView))
					((ViewGroup) view).removeAllViews();
			}
		}
	}

	// Asks whether to leave without saving
	public void showDiaglogYesNoDel() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		// The dialog is 90% of the screen width with a 2.7:1 aspect; w and h repeat those sizes
		// for the children, and the title strip and both buttons take 20% of h.
		dialog.getWindow().setLayout((int) (widthScreen * 0.9), (int) (widthScreen * 0.9 / 2.7));
		final int w = (int) (widthScreen * 0.9);
		final int h = (int) (widthScreen * 0.9 / 2.7);
		FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
		root.setBackgroundColor(Color.parseColor("#ffffff"));

		FrameLayout layoutTitle = new FrameLayout(this);
		FrameLayout.LayoutParams paTitle = new FrameLayout.LayoutParams(w, (int) (h * 0.2));
		paTitle.gravity = Gravity.TOP;
		layoutTitle.setLayoutParams(paTitle);
		layoutTitle.setBackgroundColor(Color.parseColor("#ece8ed"));
		root.addView(layoutTitle);

		TextView text = new TextView(this);
		FrameLayout.LayoutParams pca1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pca1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		pca1.leftMargin = (int) (w * 0.05);
		text.setLayoutParams(pca1);
		text.setText("Exit without save?");
		text.setTextColor(Color.parseColor("#484747"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		root.addView(text);

		// Layer cancel
		final FrameLayout layoutCancel = new FrameLayout(this);
		// Left half of the bottom strip; releasing it only closes the dialog.
		FrameLayout.LayoutParams pacancel = new FrameLayout.LayoutParams(w / 2, (int) (h * 0.2));
		pacancel.gravity = Gravity.BOTTOM | Gravity.LEFT;
		layoutCancel.setLayoutParams(pacancel);

		root.addView(layoutCancel);
		ImageView imageCancel = Util.createImageView(this, 0, 0, (int) (h * 0.18), (int) (h * 0.18));
		imageCancel.setBackgroundResource(R.drawable.icon_cancel);
		layoutCancel.addView(imageCancel);
		layoutCancel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layoutCancel.setBackgroundColor(Color.parseColor("#faedfc"));
					break;
				case MotionEvent.ACTION_UP:
					layoutCancel.setBackgroundColor(Color.parseColor("#ffffff"));
					dialog.dismiss();
					break;
				default:
					break;
				}
				return true;
			}
		});
		// Layer OK
		final FrameLayout layoutOK = new FrameLayout(this);
		FrameLayout.LayoutParams pacok = new FrameLayout.LayoutParams(w / 2, (int) (h * 0.2));
		pacok.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		layoutOK.setLayoutParams(pacok);

		root.addView(layoutOK);
		ImageView imageOK = Util.createImageView(this, 0, 0, (int) (h * 0.18), (int) (h * 0.18));
		imageOK.setBackgroundResource(R.drawable.icon_ok);
		layoutOK.addView(imageOK);
		layoutOK.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layoutOK.setBackgroundColor(Color.parseColor("#faedfc"));
					break;
				case MotionEvent.ACTION_UP:
					layoutOK.setBackgroundColor(Color.parseColor("#ffffff"));
					dialog.dismiss();
					// Confirming recreates an empty input folder, discarding the saved pictures,
					// before finishing.
					Util.deleteDir(new File(Environment.getExternalStorageDirectory(), "CreateVideoKUFU" + "/" + "input"));
					Util.createDirIfNotExists("CreateVideoKUFU/input");
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});

		dialog.show();

	}

	public void doThing(View v) {

	}

	/**
	 * Writes bmp as input/0.jpg at JPEG quality 100, overwriting any earlier 0.jpg. It returns the
	 * path, or an empty string if writing throws.
	 */
	public String savePhoto(Bitmap bmp) {

		Util.createDirIfNotExists("CreateVideoKUFU/input");
		File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/CreateVideoKUFU/input");
		imageFileFolder.mkdir();
		String link = "";
		File imageFileName = new File(imageFileFolder, 0 + ".jpg");
		// try-with-resources closes the stream even when compress or flush throws.
		try (FileOutputStream out = new FileOutputStream(imageFileName)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			link = imageFileName.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return link;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gridArray = null;
		unbindDrawables(layoutRoot);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Any cancelled or data-less result lands here and shows this toast, including when the
		// user backs out of the editor.
		if (imageReturnedIntent == null || resultCode == RESULT_CANCELED)
			Toast.makeText(this, "Can't load image", Toast.LENGTH_SHORT).show();
		else {

			switch (requestCode) {
			case SELECT_PHOTO:
				if (resultCode == RESULT_OK) {
					try {
						// The gallery URI goes to the editor with the next 1-based position,
						// gridArray.size(); with two pictures chosen that is 3.
						String link = imageReturnedIntent.getData().toString();
						if (link != null) {
							Intent in = new Intent(SelectImageActivity.this, EditImageActivity.class);
							in.putExtra("link", link);
							in.putExtra(KEY_INDEX_NAME, gridArray.size());
							startActivityForResult(in, KEY_SAVE_PHOTO);
						}
					} catch (Exception e) {

					}
				}
				break;
			case KEY_SAVE_PHOTO:
				if (resultCode == RESULT_OK) {
					String linkSave = imageReturnedIntent.getExtras().getString("linksave");
					String linkGallery = imageReturnedIntent.getStringExtra("linkGallery");
					// Inserts before the placeholder: with two pictures the size is 3, so the new
					// item lands at index 2 and the placeholder moves to 3.
					gridArray.add(gridArray.size() - 1, new Item(linkSave, linkGallery, 0));
					customGridAdapter.notifyDataSetChanged();
					textUpdateNumber.setText((gridArray.size() - 1) + " Pictures Selected");
				}
				break;
			case KEY_SAVE_PHOTO_CHANGE:
				if (resultCode == RESULT_OK) {

					String linkSave = imageReturnedIntent.getExtras().getString("linksave");
					String linkGallery = imageReturnedIntent.getStringExtra("linkGallery");
					// The editor returns the 1-based position sent by showDialogS, and subtracting
					// one gives the grid index to replace; if the extra is missing, the default 1
					// replaces index 0.
					int post = imageReturnedIntent.getIntExtra(KEY_INDEX_NAME, 1);
					gridArray.remove(post - 1);
					gridArray.add(post - 1, new Item(linkSave, linkGallery, 0));
					customGridAdapter.notifyDataSetChanged();
					textUpdateNumber.setText((gridArray.size() - 1) + " Pictures Selected");
				}
				break;
			default:
				break;
			}
		}
	}

	public void showDialogS(final int post) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		// The dialog is w/6 tall and the buttons w/7 tall: on a 1080-pixel-wide screen, w is 972,
		// the dialog 162 and the buttons 138 pixels.
		dialog.getWindow().setLayout((int) (widthScreen * 0.9), (int) (widthScreen * 0.9 / 6));
		final int w = (int) (widthScreen * 0.9);
		final int h = (int) (widthScreen * 0.9 / 7);
		FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
		root.setBackgroundColor(Color.parseColor("#ffffff"));
		// Edit and Delete each take 49% of w, offset by minus and plus a quarter of w, so they sit
		// side by side.
		final FrameLayout buttonEdit = Util.createLayer(this, -(int) (w * 0.25), 0, (int) (w * 0.49), h);
		buttonEdit.setBackgroundColor(Color.parseColor("#96dced"));
		root.addView(buttonEdit);
		buttonEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonEdit.setBackgroundColor(Color.parseColor("#50bbed"));
				dialog.dismiss();
				Item item = gridArray.get(post);
				// Edit reopens the original gallery image, not the saved copy, and passes post + 1
				// so the result replaces this same slot.
				String linkGallery = item.getLinkGallery();
				Intent in = new Intent(SelectImageActivity.this, EditImageActivity.class);
				in.putExtra("link", linkGallery);
				in.putExtra(KEY_INDEX_NAME, post + 1);
				startActivityForResult(in, KEY_SAVE_PHOTO_CHANGE);
			}

		});

		TextView editText = new TextView(this);
		FrameLayout.LayoutParams pca = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pca.gravity = Gravity.CENTER;
		pca.bottomMargin = 6;
		editText.setLayoutParams(pca);
		editText.setText("Edit");
		editText.setTextColor(Color.WHITE);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		buttonEdit.addView(editText);

		// Layer delete
		final FrameLayout buttonDel = Util.createLayer(this, (int) (w * 0.25), 0, (int) (w * 0.49), h);
		buttonDel.setBackgroundColor(Color.parseColor("#e6245f"));

		TextView deleteText = new TextView(this);
		FrameLayout.LayoutParams padd = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		padd.gravity = Gravity.CENTER;

		deleteText.setLayoutParams(padd);
		deleteText.setText("Delete");
		deleteText.setTextColor(Color.WHITE);
		deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		buttonDel.addView(deleteText);

		root.addView(buttonDel);

		buttonDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Item item = gridArray.get(post);
				// Deletes the saved file and the item, then renumbers the remaining files so the
				// sequence has no gap.
				String linkImage = item.getLinkBitmap();
				Util.deleteDir(new File(linkImage));
				gridArray.remove(post);
				customGridAdapter.notifyDataSetChanged();
				textUpdateNumber.setText((gridArray.size() - 1) + " Pictures Selected");
				updateNameFile();

			}

		});
		dialog.show();
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}

		});
	}

	/**
	 * Renames each picture's file to its 1-based grid position and updates the item to match,
	 * skipping the placeholder. After deleting the second of four pictures, files 1, 3 and 4
	 * become 1, 2 and 3. Ascending order matters: each target number has already been freed by the
	 * delete or by the previous rename.
	 */
	public void updateNameFile() {

		Util.createDirIfNotExists("CreateVideoKUFU/input");
		File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/CreateVideoKUFU/input");
		imageFileFolder.mkdir();
		File imageFileName;

		for (int i = 0; i < gridArray.size() - 1; i++) {

			File from = new File(gridArray.get(i).getLinkBitmap());
			imageFileName = new File(imageFileFolder, i + 1 + ".jpg");
			from.renameTo(imageFileName);

			gridArray.get(i).updateLinkSave(imageFileName.toString());

		}

	}

	// Runs the commands one after another; the last one opens the video editor
	private void execFFmpegBinary(int index, final ArrayList<String[]> command, final String nameOutput) {
		// index selects the command to run now; lastIndex is its 1-based count, compared with
		// command.size() to detect the last one.
		final int lastIndex = index + 1;
		try {
			FFMPEG.getInstance(this);
			FFMPEG.ffmpeg.execute(command.get(lastIndex - 1), new ExecuteBinaryResponseHandler() {
				// Per-command flag set by onFailure and read in onFinish to end the chain.
				boolean failed;
				@Override
				public void onFailure(String s) {
					Log.d("TAG", "Fail with output " + s);
					failed = true;
				}

				@Override
				public void onSuccess(String s) {
					Log.d("TAG", "SUCCESS with output" + s);
				}

				@Override
				public void onProgress(String s) {
					Log.d("TAG", "Started command : ffmpeg " + s);
					// Each line of ffmpeg output replaces the dialog message as a progress
					// display.
					progressStatus.setMessage("Processing\n" + s);
				}

				@Override
				public void onStart() {
					Log.d("", "Started command : ffmpeg " + command);
				}

				@Override
				public void onFinish() {
					Log.d("xxxx", "Finished command : ffmpeg " + command);
					// After the last command, the dialog closes and the editor opens on
					// nameOutput; after a failed one, the dialog closes and the chain ends.
					if (lastIndex == command.size() || failed) {
						try {
							if (progressStatus != null && progressStatus.isShowing()) {
								progressStatus.dismiss();
							}
						} catch (final IllegalArgumentException e) {
						} catch (final Exception e) {
						} finally {
							// Cleared in every case so createVideo's guard allows a new run.
							progressStatus = null;
						}
						if (failed) {
							Toast.makeText(SelectImageActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent in = new Intent(SelectImageActivity.this, EditVideoActivity.class);
						in.putExtra("KEY_LINK_VIDEO", nameOutput);
						startActivity(in);

					} else
						execFFmpegBinary(lastIndex, command, nameOutput);
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
		}
	}
}
