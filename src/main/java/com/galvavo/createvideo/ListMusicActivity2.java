/*
 * Lets the user choose background music for the video being edited and sends a merged video back
 * to the caller through setResult. Tracks come from a music folder listed in a ListView or from a
 * system audio picker. Either way the chosen file goes to CutMusicActivity, whose FINISH_TRIM
 * result supplies start and end seconds. mergeNewAudio then runs two FFmpeg commands in sequence
 * through execFFmpegBinary, trimming the track and adding it to EditVideoActivity.linkBasicVideo.
 * The current track, read from EditVideoActivity.linkAudio, is shown in a panel that can preview
 * it in a dialog or remove it, and the static width and height set in onCreate size the views
 * built here.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ListMusicActivity2 extends Activity {
	/**
	 * Screen size in pixels, set in onCreate before any view is built. Every layout fraction below
	 * (0.94, 0.06, 0.02, 0.9 and so on) is taken from these, so they must be set before
	 * initGallery, initMusicShow or showDialog run.
	 */
	public static int height, width;
	LinearLayout Layout;
	public static CustomGridMusicOnline adapter;
	public static ArrayList<String> arrayMusic;
	/**
	 * Preview player owned by showDialog: it is created there and torn down by the dialog's
	 * dismiss listener, and the play icon and Add Music handler read it.
	 */
	MediaPlayer mediaPlayer;
	TextView name;
	/**
	 * Duration in milliseconds of the chosen track, as sent back under "duration"; 0 when music is
	 * removed.
	 */
	long duration_music = 0;
	/**
	 * Progress dialog for the merge. It is set in mergeNewAudio, updated by onProgress, and
	 * cleared to null once the chain ends or the music is removed.
	 */
	ProgressDialog progressStatus;

	protected void onCreate(Bundle savedInstanceState) {
		// The title and full-screen settings come before super.onCreate and setContentView,
		// because window features must be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_list_music);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		FrameLayout layouRoot = findViewById(R.id.layoutRoot);
		FrameLayout layouPaper = findViewById(R.id.layoutPaper);
		// Content sits below a top strip. With height 1920 the paper gets 1804 px (0.94) and a 115
		// px top margin (0.06); the back icon and title go in that strip.
		FrameLayout.LayoutParams parPaper = new FrameLayout.LayoutParams(width,
				(int) (height * 0.94));
		parPaper.leftMargin = 0;
		parPaper.topMargin = (int) (height * 0.06);
		layouPaper.setLayoutParams(parPaper);

		ImageView back = Util2.createImageViewNOCENTER(ListMusicActivity2.this,
				(int) (width * 0.02), (int) (width * 0.02),
				(int) (width * 0.08), (int) (width * 0.08));
		back.setBackgroundResource(R.drawable.icon_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		layouRoot.addView(back);

		TextView title = Util2.createImageViewTOPOCENTER(
				getApplicationContext(), 0, (int) (width * 0.02), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.setTextColor(Color.WHITE);
		title.setText("Background Music");
		layouRoot.addView(title);

		final FrameLayout layoutList = findViewById(R.id.layoutFr1);
		FrameLayout layoutMusic = findViewById(R.id.layoutShow);

		// Both panels size themselves from width and height, which were set just above.
		initGallery(layoutList);
		initMusicShow(layoutMusic);

		final FrameLayout layoutGallery = findViewById(R.id.layoutGallery);
		TextView te = Util2.createTextViewCenter(getApplicationContext(), 0, 0,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		te.setTextColor(Color.parseColor("#282828"));
		te.setText("+ Click here to add from Sdcard");
		layoutGallery.addView(te);
		layoutGallery.setBackgroundColor(Color.parseColor("#d1d9c4"));
		// A touch listener is used so the panel can show a pressed colour on DOWN and restore it
		// on UP, where the picker opens. Returning true is what keeps the UP event coming to this
		// listener.
		layoutGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layoutGallery.setBackgroundColor(Color.parseColor("#d6f893"));
					break;
				case MotionEvent.ACTION_UP:
					layoutGallery
							.setBackgroundColor(Color.parseColor("#d1d9c4"));
					pickAudio();
					break;
				default:
					break;
				}
				return true;
			}
		});

	}

	/**
	 * Request codes that onActivityResult tells apart: 3 for the system picker result and 5 for
	 * the trimmed-track result from CutMusicActivity.
	 */
	int RQS_OPEN_AUDIO_MP3 = 3;
	int FINISH_TRIM = 5;

	public void pickAudio() {
		Intent intent = new Intent();
		intent.setType("audio/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(
				Intent.createChooser(intent, "Open Audio (mp3) file"),
				RQS_OPEN_AUDIO_MP3);
	}

	/**
	 * Builds the full-width list inside parent and fills it from the music folder.
	 */
	public void initGallery(ViewGroup parent) {
		ListView listView = new ListView(getApplicationContext());
		listView.setBackgroundColor(Color.parseColor("#3f3e3e"));
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(width,
				LayoutParams.MATCH_PARENT);
		pa.gravity = Gravity.CENTER;
		listView.setLayoutParams(pa);
		parent.addView(listView);

		loadMusicList(listView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A picked content Uri is turned into a file path and sent to the trimming screen; the
		// merge only begins when that screen returns under FINISH_TRIM. Any exception here, such
		// as a Uri with no resolvable path, ends in a toast.
		if (requestCode == RQS_OPEN_AUDIO_MP3 && resultCode == RESULT_OK) {
			Uri linkAudio = data.getData();
			try {
				String pathAudio = Util2.getPathFromUri(ListMusicActivity2.this,
						linkAudio);
				Intent in = new Intent(ListMusicActivity2.this,
						CutMusicActivity.class);
				in.putExtra("audio", pathAudio);
				startActivityForResult(in, FINISH_TRIM);
			} catch (Exception error) {
				Toast.makeText(ListMusicActivity2.this, "Can't pick music",
						Toast.LENGTH_SHORT).show();
			}
		}

		// The trimmer reports the trimmed link and the chosen range in whole seconds. A missing
		// end_sec defaults to 0, which counts as nothing chosen and skips the merge; exceptions in
		// this block are dropped with no message.
		if (requestCode == FINISH_TRIM && resultCode == RESULT_OK) {
			try {
				String linkAudio = data.getStringExtra("trim_link");
				int start = data.getIntExtra("start_sec", 0);
				int end = data.getIntExtra("end_sec", 0);

				if (end == 0) {
					return;
				}

				mergeNewAudio(linkAudio, "" + start, "" + end);
			} catch (Exception error) {
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty linkAudio means "no music": the result carries the basic video, an empty audio link
	 * and duration 0. Otherwise the picked file is trimmed to start..end seconds and merged onto
	 * the basic video.
	 */
	public void mergeNewAudio(String linkAudio, String start, String end) {
		// The dialog is indeterminate; onProgress later writes FFmpeg's progress lines into its
		// message.
		progressStatus = ProgressDialog.show(this, "Add Audio...", "", true);
		progressStatus.show();
		// The folders must exist before the output paths below are built from them.
		AppUtil.createAllFolderIfNotExit();
		if (!linkAudio.equals("")) {
			// A 0 from getDurationAudio means the file could not be read, so the merge is refused.
			long newDurationMusic = getDurationAudio(linkAudio);
			if (newDurationMusic != 0) {
				long newDurationVideo = getDurationAudio(EditVideoActivity.linkBasicVideo);
				ArrayList<String[]> listComae = new ArrayList<String[]>();
				File fileAudioOrginal = new File(linkAudio);
				// Prefixing a time-based name keeps each trimmed copy apart from earlier copies of
				// the same track, e.g. folder/<time>song.mp3.
				String outputAudioTrim = AppUtil
						.getPath_Music_Background()
						+ "/"
						+ Util2.createNameTime()
						+ fileAudioOrginal.getName();
				// The trim length is end minus start: start 10 and end 40 give "30" seconds. The
				// same 30 becomes 30000 ms for the add-audio command below.
				String[] trim_audio_cmd = CalulatorRender.getTrimAudioCommand(
						linkAudio, outputAudioTrim, start, "" + (Integer.parseInt(end) - Integer.parseInt(start)));
				// The merged file always gets the same temp name, so each merge replaces the
				// previous output.
				String outputVideo_Audio = AppUtil.getPath_Out_Temp("audio.mp4");

				String[] comAudio = CalulatorRender.getCommandAddAudio(
						EditVideoActivity.linkBasicVideo, outputAudioTrim,
						outputVideo_Audio, newDurationVideo, (Integer.parseInt(end) - Integer.parseInt(start)) * 1000L);
				// Order matters: the trim must finish first because the add-audio command reads
				// outputAudioTrim.
				listComae.add(trim_audio_cmd);
				listComae.add(comAudio);
				execFFmpegBinary(0, listComae, linkAudio, outputVideo_Audio);
			} else {
				Toast.makeText(ListMusicActivity2.this, "Can't pick music",
						Toast.LENGTH_SHORT).show();
				progressStatus.dismiss();
			}
		} else {
			duration_music = 0;
			EditVideoActivity.linkAudio = null;
			// dismiss is wrapped because it can throw when the window behind the dialog is gone;
			// the field is cleared in every case.
			try {
				if (progressStatus != null && progressStatus.isShowing()) {
					progressStatus.dismiss();
				}
			} catch (final IllegalArgumentException e) {

			} catch (final Exception e) {

			} finally {
				progressStatus = null;
			}

			Intent in = new Intent();
			in.putExtra("link_video", EditVideoActivity.linkBasicVideo);
			in.putExtra("linkAudio", "");
			in.putExtra("duration", duration_music);
			setResult(RESULT_OK, in);
			finish();
		}
	}

	/**
	 * Reads the duration metadata in milliseconds from a path or Uri string, and is used for both
	 * audio and the basic video. Any failure, including missing metadata that makes parseInt
	 * throw, yields 0, which callers treat as unreadable.
	 */
	public long getDurationAudio(String source) {
		int millSecond = 0;
		try {
			Uri uri = Uri.parse(source);
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(ListMusicActivity2.this, uri);
			String durationStr = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			mmr.release();
			millSecond = Integer.parseInt(durationStr);
		} catch (Exception error) {

		} finally {
			return millSecond;
		}
	}

	/**
	 * Runs the commands in list order, one at a time: each onFinish starts the next index, and the
	 * last one returns the result. With two commands, index 0 runs the trim, index 1 the merge,
	 * and lastIndex == size() (2) then ends the chain. A failed command ends it early, with a
	 * toast and no result.
	 */
	private void execFFmpegBinary(final int index,
			final ArrayList<String[]> command, final String linkAudio,
			final String nameOutput) {
		// lastIndex is the 1-based position of the command run in this call, so lastIndex - 1
		// selects it from the list.
		final int lastIndex = index + 1;
		// If another FFmpeg command is already running, the exception is swallowed, and neither
		// this step nor the rest of the chain runs.
		try {
			FFMPEG.getInstance(ListMusicActivity2.this);
			FFMPEG.ffmpeg.execute(command.get(lastIndex - 1),
					new ExecuteBinaryResponseHandler() {
						// Per-command flag read by onFinish; the code relies on onFailure arriving
						// before onFinish for the same command.
						boolean failed;

						@Override
						public void onFailure(String s) {
							Log.d("TAG", "Fail with output " + s);
							failed = true;
						}

						@Override
						public void onSuccess(String s) {
						}

						@Override
						public void onProgress(String s) {
							Log.d("TAG", "Started command : ffmpeg " + s);
							// progressStatus stays non-null while the chain runs, because only the
							// last or a failed step clears it.
							progressStatus.setMessage("Processing" + s);
						}

						@Override
						public void onStart() {
							Log.d("X", "Started command : ffmpeg " + command);

						}

						@Override
						public void onFinish() {
							// Only the final command, or a failed one, dismisses the progress dialog;
							// only the final one returns the merged file with the picked track's duration, which the
							// editor's later steps mux again.
							if (lastIndex == command.size() || failed) {
								try {
									if (progressStatus != null
											&& progressStatus.isShowing()) {
										progressStatus.dismiss();
									}
								} catch (final IllegalArgumentException e) {

								} catch (final Exception e) {

								} finally {
									progressStatus = null;
								}
								if (failed) {
									Toast.makeText(ListMusicActivity2.this, "Can't pick music",
											Toast.LENGTH_SHORT).show();
									return;
								}

								Intent in = new Intent();
								// This is the duration of the full picked file, not the trimmed
								// copy, since linkAudio is the original path.
								duration_music = getDurationAudio(linkAudio);
								in.putExtra("link_video", nameOutput);
								in.putExtra("linkAudio", linkAudio);
								in.putExtra("duration", duration_music);
								setResult(RESULT_OK, in);
								finish();
							} else {
								execFFmpegBinary(lastIndex, command, linkAudio,
										nameOutput);
							}
						}
					});
		} catch (FFmpegCommandAlreadyRunningException e) {
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Shows the track held in EditVideoActivity.linkAudio: its file name, its length as h:m:s and
	 * a Remove control. With no track, or no '/' in the path, it only shows "No Music".
	 */
	public void initMusicShow(final ViewGroup parent) {

		name = Util2.createTextView(getApplicationContext(),
				(int) (width * 0.05), (int) (height * 0.01), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		name.setTextColor(Color.parseColor("#e13b7a"));
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		parent.addView(name);

		final TextView dur = Util2.createTextView(getApplicationContext(),
				(int) (width * 0.05), (int) (height * 0.05), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dur.setTextColor(Color.parseColor("#ffffff"));
		dur.setTextSize(14);
		parent.addView(dur);

		if (EditVideoActivity.linkAudio != null
				&& !EditVideoActivity.linkAudio.equals("")) {
			int index = EditVideoActivity.linkAudio.lastIndexOf("/");
			if (index != -1) {
				// duration
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(EditVideoActivity.linkAudio);
					mediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The duration is split into hours, minutes and seconds without padding. For
				// 3725000 ms: 1 h, leaving 125000; then 2 min, leaving 5000; then 5 s, shown as
				// 1:2:5.
				int lenght = mediaPlayer.getDuration();
				mediaPlayer.release();
				int hour = lenght / (1000 * 60 * 60);
				lenght = lenght - ((hour) * 1000 * 60 * 60);
				int m = lenght / (1000 * 60);
				lenght = lenght - m * 1000 * 60;
				int s = lenght / 1000;
				dur.setText(hour + ":" + m + ":" + s);
				// name

				String nameSub = EditVideoActivity.linkAudio
						.substring(index + 1);
				// Names longer than 25 characters keep their first 24 and gain "..", so the label
				// is at most 26 characters.
				if (nameSub.length() > 25) {
					nameSub = nameSub.substring(0, 24) + "..";
				}
				name.setText(nameSub);

				final TextView remove = Util2.createTextView(
						getApplicationContext(), (int) (width * 0.78),
						(int) (height * 0.03), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				remove.setTextColor(Color.parseColor("#ffffff"));
				remove.setTextSize(18);
				remove.setText("Remove");
				parent.addView(remove);
				// Removal takes two taps. The first only changes the labels to No Music and Apply.
				// The second clears the shared link and calls mergeNewAudio with an empty link,
				// which returns the basic video and closes this screen.
				remove.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							remove.setTextColor(Color.parseColor("#d6f893"));
							break;
						case MotionEvent.ACTION_UP:
							remove.setTextColor(Color.parseColor("#ffffff"));
							if (remove.getText().equals("Remove")) {
								name.setText("No Music");
								dur.setText("");
								remove.setText("Apply");
							} else {
								EditVideoActivity.linkAudio = null;
								mergeNewAudio("", "", "");
							}
							break;
						default:
							break;
						}
						return true;
					}
				});
				// Tapping the panel opens the preview dialog for the current track; this listener
				// is attached only when a track was found above.
				parent.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							parent.setBackgroundColor(Color.parseColor("#d6f893"));
							break;
						case MotionEvent.ACTION_UP:
							parent.setBackgroundColor(Color.parseColor("#282828"));
							if (!EditVideoActivity.linkAudio.equals("")) {
								int index = EditVideoActivity.linkAudio
										.lastIndexOf("/");
								if (index != -1) {
									String nameS = EditVideoActivity.linkAudio
											.substring(index + 1);
									showDialog(EditVideoActivity.linkAudio, nameS);
								}
							}
							break;
						default:
							break;
						}
						return true;
					}
				});
			} else {
				name.setText("No Music");
			}
		} else {
			name.setText("No Music");
		}
	}

	/**
	 * Refills the shared static list instead of replacing it, so a second onCreate does not
	 * duplicate entries, then binds a new adapter to that list.
	 */
	public void loadMusicList(final ListView grid) {
		if (arrayMusic != null) {
			arrayMusic.clear();
		} else {
			arrayMusic = new ArrayList<String>();
		}
		loadMusicFromSdcard(arrayMusic);
		adapter = new CustomGridMusicOnline(ListMusicActivity2.this, arrayMusic,
				true);
		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Entries hold file names only, so the full path is rebuilt from the music folder.
				// A missing file gets a prompt to use the download icon instead of opening the
				// trimmer.
				String linkFull = AppUtil.get_Path_Music(arrayMusic
						.get(position));
				if (Util2.checkExitFile(linkFull)) {
					Intent in = new Intent(ListMusicActivity2.this,
							CutMusicActivity.class);
					in.putExtra("audio", linkFull);
					startActivityForResult(in, FINISH_TRIM);
				} else {
					Toast.makeText(ListMusicActivity2.this, "Click icon download",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The static list is replaced with an empty one before the loading task starts.
		LoadInforMusic.adsList = new ArrayList<>();
		new LoadInforMusic(ListMusicActivity2.this, grid, null, true).execute();
	}

	/**
	 * Adds the names of files in the music folder whose name contains one of five audio
	 * extensions. mkdir creates only the last folder level if it is missing, and a null from
	 * listFiles leaves the list unchanged.
	 */
	public void loadMusicFromSdcard(final ArrayList<String> array) {
		String nameImagesInput = AppUtil.get_Path_Music();
		File file = new File(nameImagesInput);
		file.mkdir();
		File[] listFile = file.listFiles();
		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				String name = listFile[i].getName();
				// This tests for the extension anywhere in the name, not only at the end.
				if (name.contains(".mp3") || name.contains(".aac")
						|| name.contains(".mid") || name.contains(".ogg")
						|| name.contains(".wav")) {
					array.add(listFile[i].getName());

				}
			}
		}
	}

	private String[] mFileStrings;

	/**
	 * Builds a preview dialog for link. Playback starts and loops at once; the dialog shows the
	 * name, the duration and a play/pause icon, and tears down the player when it closes.
	 */
	public void showDialog(final String link, final String name) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);

		// The dialog is 0.9 of the screen width with a 1.7 aspect ratio: with width 1080 it is 972
		// by 571 px, and w and h repeat those values for the children.
		dialog.getWindow().setLayout((int) (width * 0.9),
				(int) (width * 0.9 / 1.7));
		int w = (int) (width * 0.9);
		int h = (int) (width * 0.9 / 1.7);

		FrameLayout root = dialog
				.findViewById(R.id.layout_root_dialog);
		root.setBackgroundColor(Color.parseColor("#ffffff"));

		final FrameLayout buttonCanel = new FrameLayout(getApplicationContext());
		// Cancel and Add Music each take half the dialog width and a fifth of its height, pinned
		// to the bottom-left and bottom-right corners.
		FrameLayout.LayoutParams pacancel = new FrameLayout.LayoutParams(w / 2,
				(int) (h * 0.2));
		pacancel.gravity = Gravity.LEFT | Gravity.BOTTOM;
		buttonCanel.setLayoutParams(pacancel);
		buttonCanel.setBackgroundColor(Color.parseColor("#b2c7c9"));
		root.addView(buttonCanel);

		buttonCanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();

			}
		});

		TextView cancelText = new TextView(getApplicationContext());
		FrameLayout.LayoutParams pca = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pca.gravity = Gravity.CENTER;
		cancelText.setLayoutParams(pca);
		cancelText.setText("Cancel");
		cancelText.setTextColor(Color.WHITE);
		cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		buttonCanel.addView(cancelText);

		final FrameLayout buttonAdd = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams paadd = new FrameLayout.LayoutParams(w / 2,
				(int) (h * 0.2));
		paadd.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		buttonAdd.setLayoutParams(paadd);
		buttonAdd.setBackgroundColor(Color.parseColor("#419ea9"));

		TextView addText = new TextView(getApplicationContext());
		FrameLayout.LayoutParams padd = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		padd.gravity = Gravity.CENTER;
		addText.setLayoutParams(padd);
		addText.setText("Add Music");
		addText.setTextColor(Color.WHITE);
		addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		buttonAdd.addView(addText);
		root.addView(buttonAdd);

		buttonAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
				dialog.dismiss();
				if (EditVideoActivity.linkAudio == null) {
					mediaPlayer.getDuration();
				} else {
					if (!EditVideoActivity.linkAudio.equals(link)) {
						mediaPlayer.getDuration();
					}
				}
			}
		});

		// The player is prepared synchronously, so its duration is known below and playback starts
		// before the dialog is shown.
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(link);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(true);

		} catch (IOException e) {
			// A file that cannot be opened gets no preview.
			mediaPlayer.release();
			Toast.makeText(ListMusicActivity2.this, "Can't play music",
					Toast.LENGTH_SHORT).show();
			return;
		}
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
					}
				});

		final ImageView play = Util2.createImageView(getApplicationContext(),
				w / 3, -w / 14, w / 6, w / 6);
		play.setBackgroundResource(R.drawable.icon_play_music);
		root.addView(play);
		// On UP the icon toggles the same player between pause and resume; returning true keeps
		// the UP event coming here.
		play.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					play.setBackgroundResource(R.drawable.icon_play_music_press);
					break;
				case MotionEvent.ACTION_UP:

					play.setBackgroundResource(R.drawable.icon_play_music);
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					} else {
						mediaPlayer.start();
					}

					break;
				}
				return true;
			}
		});

		TextView nameText = Util2.createTextView(getApplicationContext(), w / 30,
				h / 40, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		String nameSub = name;
		// The cut here is at 20 characters: longer names keep 19 and gain "..".
		if (nameSub.length() > 20) {
			nameSub = nameSub.substring(0, 19) + "..";
		}
		nameText.setText("Name: " + nameSub);
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		root.addView(nameText);

		// Same h:m:s split as in initMusicShow, taken from the prepared preview player.
		int lenght = mediaPlayer.getDuration();
		int hour = lenght / (1000 * 60 * 60);
		lenght = lenght - ((hour) * 1000 * 60 * 60);
		int m = lenght / (1000 * 60);
		lenght = lenght - m * 1000 * 60;
		int s = lenght / 1000;
		TextView Duration = Util2.createTextView(getApplicationContext(), w / 30,
				h / 4, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Duration.setText("Duration: " + hour + ":" + m + ":" + s);
		Duration.setTextColor(Color.BLACK);
		Duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		root.addView(Duration);

		TextView Authority = Util2.createTextView(getApplicationContext(), w / 30,
				h / 2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Authority.setText("Music: Freestockmusic");
		Authority.setTextColor(Color.BLACK);
		Authority.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		root.addView(Authority);

		dialog.show();

		// Runs however the dialog closes, since Cancel and Add Music both call dismiss. It tears
		// down the preview player; if any of the calls throws, the field is only set to null.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					mediaPlayer.reset();
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Exception error) {
					mediaPlayer = null;
				}
			}
		});

	}

	private Handler handler = new Handler();

}
