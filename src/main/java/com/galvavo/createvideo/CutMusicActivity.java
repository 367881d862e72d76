/*
 * Lets the user choose a start and end second of the audio file named in the "audio" extra. The
 * file plays on a loop while a range bar sets the bounds and a seek bar follows and moves the
 * playback position. onCreate builds the player and the views, and a Handler polls the player to
 * keep the seek bar in step. The TRIM button returns the path with start_sec and end_sec as the
 * activity result. trimAudioCommand instead releases the player, drops the Handler and runs an
 * FFmpeg cut into the background music folder.
 */
package com.galvavo.createvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class CutMusicActivity extends Activity
{

	FrameLayout layoutRoot;
	/**
	 * Read in onCreate, but only initTitle sizes from these; the rest of the layout uses
	 * MenuActivity's static screen sizes.
	 */
	int witdhScreen, heightScreen;
	String pahtAudio;
	AdView adView;
	MediaPlayer mediaPlayer;
	SeekBar seekBar;
	/**
	 * The chosen range in whole seconds, taken from the range bar pin indexes; the code turns an
	 * index into a time by multiplying by 1000 for seekTo.
	 */
	int startAudioSec = 0;
	/**
	 * Starts as the full length in seconds, so TRIM without moving the pins returns the whole
	 * track; integer division makes a 95,400 ms file give 95.
	 */
	int endAudioSec = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cut_audio);
		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();

		// clear and recreate the background music folder
		Util2.deleteDir(new File(AppUtil.getPath_Music_Background()));
		AppUtil.createAllFolderIfNotExit();

		pahtAudio = getIntent().getStringExtra("audio");
		// finish() does not return from onCreate, so the else branch is what keeps the view setup
		// from running without a path.
		if (pahtAudio == null)
		{
			Toast.makeText(CutMusicActivity.this, "Can't pick", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			layoutRoot = findViewById(R.id.layoutRoot);
			// A square 70% of MenuActivity's screen width on each side.
			ImageView cirle = Util2.createImageView(CutMusicActivity.this, 0, 0, (int) (MenuActivity.witdhScreen * 0.7),
					(int) (MenuActivity.witdhScreen * 0.7));
			cirle.setBackgroundResource(R.drawable.cirle_music);
			layoutRoot.addView(cirle);
			initTitle();

			RangeBar rangebar = findViewById(R.id.rangebar);
			// Full width and 20% of the screen height tall, raised by a 10% bottom margin so it
			// clears the seek bar strip, which fills the bottom 10%.
			FrameLayout.LayoutParams paRange = new FrameLayout.LayoutParams(MenuActivity.witdhScreen, (int) (MenuActivity.heightScreen * 0.2));
			paRange.gravity = Gravity.BOTTOM;

			paRange.bottomMargin = (int) (MenuActivity.heightScreen * 0.1);
			rangebar.setLayoutParams(paRange);
			try
			{
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(pahtAudio);
				// prepare() is synchronous, so getDuration below already has the real length.
				mediaPlayer.prepare();
				mediaPlayer.start();
				// Looping restarts from the beginning of the file, not from startAudioSec.
				mediaPlayer.setLooping(true);
				rangebar.setTickStart(0);
				// One tick per whole second of the file, starting at 0.
				rangebar.setTickEnd(mediaPlayer.getDuration() / 1000);

				startAudioSec = 0;
				endAudioSec = mediaPlayer.getDuration() / 1000;

			}
			catch (Exception e)
			{
				// Any setup failure ends onCreate here, with the same toast and close as a missing
				// "audio" extra. The listeners and the seek bar below are then never created.
				Toast.makeText(CutMusicActivity.this, "Can't pick", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(MediaPlayer mediaPlayer)
				{
					updateProgressBar();

				}
			});
			// The synchronous prepare() above need not call this listener, so the polling starts
			// here too; updateProgressBar keeps a single run going if the listener fires as well.
			updateProgressBar();

			rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener()
			{

				@Override
				public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue)
				{

					// seekTo takes milliseconds, so pin index 12 seeks to 12,000 ms. Only the left
					// pin moves playback; the right pin is just stored and does not stop playback
					// there.
					mediaPlayer.seekTo(leftPinIndex * 1000);
					startAudioSec = leftPinIndex;
					endAudioSec = rightPinIndex;

				}
			});

			// A strip 10% of the screen height at the bottom, holding a background image and the
			// seek bar on top of it.
			FrameLayout layoutSeed = new FrameLayout(CutMusicActivity.this);
			layoutSeed.setBackgroundColor(Color.parseColor("#e5c6b8"));
			FrameLayout.LayoutParams paSeed = new FrameLayout.LayoutParams(MenuActivity.witdhScreen, (int) (MenuActivity.heightScreen * 0.1));
			paSeed.gravity = Gravity.BOTTOM;
			layoutSeed.setLayoutParams(paSeed);
			layoutRoot.addView(layoutSeed);
			FrameLayout layoutBack = Util2.createFrameTop(CutMusicActivity.this, 0, 0, MenuActivity.witdhScreen,
					(int) (MenuActivity.heightScreen * 0.1));
			layoutBack.setBackgroundResource(R.drawable.vuza_music);
			layoutSeed.addView(layoutBack);

			seekBar = new SeekBar(CutMusicActivity.this);
			FrameLayout.LayoutParams paSee = new FrameLayout.LayoutParams(MenuActivity.witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
			paSee.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			seekBar.setLayoutParams(paSee);
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
			seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_drawable));
			layoutSeed.addView(seekBar);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// fromUser keeps the progress that updateTimeTask sets from feeding back into
					// seekTo. Progress is in milliseconds because the max is set to the duration.
					if (mediaPlayer != null && fromUser)
					{
						mediaPlayer.seekTo(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{

				}
			});

		}
	}

	@Override
	protected void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
		if (mediaPlayer != null)
		{
			mediaPlayer.pause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (adView != null)
		{
			adView.resume();
		}
		if (mediaPlayer != null)
		{
			// onResume also runs right after onCreate. Each return to the screen restarts playback
			// at the left pin's second.
			mediaPlayer.start();
			mediaPlayer.seekTo(startAudioSec * 1000);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Releases the player and drops every pending post, which ends the polling loop.
		super.onDestroy();
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void updateProgressBar()
	{
		// Removing before posting keeps at most one pending run, so a second call resets the 10 ms
		// delay instead of starting a second loop.
		mHandler.removeCallbacks(updateTimeTask);
		mHandler.postDelayed(updateTimeTask, 10);
	}

	/**
	 * Each run copies the player position and duration into the seek bar and reposts itself after
	 * 1 ms. Once mediaPlayer is null it clears the queue instead. Once mHandler is null it does
	 * nothing and does not repost, so the loop stops.
	 */
	private Runnable updateTimeTask = new Runnable()
	{
		public void run()
		{
			if (mHandler != null)
			{

				if (mediaPlayer != null)
				{
					seekBar.setProgress(mediaPlayer.getCurrentPosition());
					seekBar.setMax(mediaPlayer.getDuration());
					mHandler.postDelayed(this, 1);
				}
				else if (mHandler != null)
				{
					mHandler.removeCallbacksAndMessages(null);
				}

			}
		}
	};

	/**
	 * Created with the activity, so posts go to the main thread's looper and may touch the views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Builds a top bar 8% of the screen height tall, with back, title and TRIM. It adds to
	 * layoutRoot, so it must run after layoutRoot is found.
	 */
	public void initTitle()
	{
		FrameLayout titleLayout = Util2.createLayerTop(CutMusicActivity.this, 0, 0, witdhScreen, (int) (heightScreen * 0.08));
		titleLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
		layoutRoot.addView(titleLayout);

		ImageView backButton = new ImageView(CutMusicActivity.this);
		backButton.setBackgroundResource(R.drawable.back_change);
		// A square 6.5% of the screen height, inset 1/40 of the width; a 1080 px width gives 27
		// px.
		FrameLayout.LayoutParams pa1 = new FrameLayout.LayoutParams((int) (heightScreen * 0.065), (int) (heightScreen * 0.065));
		pa1.gravity = Gravity.CENTER_VERTICAL;
		pa1.leftMargin = witdhScreen / 40;
		backButton.setLayoutParams(pa1);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes without calling setResult.
				finish();
			}
		});
		titleLayout.addView(backButton);

		TextView title = new TextView(CutMusicActivity.this);
		title.setText("Trim Music");
		// The Context overload is used below API 23; the single-argument form exists from API 23
		// on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			title.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		}
		else
		{
			title.setTextAppearance(android.R.style.TextAppearance_Medium);
		}
		title.setTextColor(Color.parseColor("#4d4d4d"));
		FrameLayout.LayoutParams par32 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		par32.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		par32.leftMargin = (int) (witdhScreen * 0.2);
		title.setLayoutParams(par32);
		titleLayout.addView(title);

		// Right-aligned, with a width of twice the bar height (16% of the screen height).
		FrameLayout bgNext = Util2.createFrameRight(CutMusicActivity.this, 0, 0, (int) (heightScreen * 0.16), (int) (heightScreen * 0.08));
		bgNext.setBackgroundColor(Color.parseColor("#069bad"));
		titleLayout.addView(bgNext);

		TextView trim_text = new TextView(CutMusicActivity.this);
		trim_text.setText("TRIM");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			trim_text.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		}
		else
		{
			trim_text.setTextAppearance(android.R.style.TextAppearance_Medium);
		}
		trim_text.setTextColor(Color.parseColor("#ffffff"));
		FrameLayout.LayoutParams partr = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		partr.gravity = Gravity.CENTER;
		trim_text.setLayoutParams(partr);
		bgNext.addView(trim_text);

		bgNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Returns the source path unchanged with the chosen seconds; the file itself is
				// not cut here.
				Intent intent = new Intent();
				intent.putExtra("trim_link", pahtAudio);
				intent.putExtra("start_sec", startAudioSec);
				intent.putExtra("end_sec", endAudioSec);
				setResult(RESULT_OK, intent);
				finish();

			}
		});

	}

	/**
	 * Created lazily by trimAudioCommand and set to null when the last FFmpeg command finishes, so
	 * the next run builds a new one.
	 */
	ProgressDialog progressStatus;

	public void trimAudioCommand()
	{
		// Releasing the player and nulling mHandler stops the polling, so nothing touches the
		// released player.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		mediaPlayer = null;
		mHandler = null;

		if (progressStatus == null)
		{
			progressStatus = ProgressDialog.show(CutMusicActivity.this, "Trim music..", "", true);
		}
		if (!progressStatus.isShowing())
		{
			progressStatus.show();
		}

		File fileAudioOrginal = new File(pahtAudio);
		String name = fileAudioOrginal.getName();
		// The output goes in the background music folder: a time-based prefix plus the source file
		// name.
		String outAudio = AppUtil.getPath_Music_Background() + "/" + Util2.createNameTime() + name;
		// The seconds go to the command builder as decimal strings.
		String[] listcomEff = CalulatorRender.getTrimAudioCommand(pahtAudio, outAudio, startAudioSec + "", endAudioSec + "");
		ArrayList<String[]> listComae = new ArrayList<String[]>();
		listComae.add(listcomEff);

		execFFmpegBinary(0, listComae, outAudio);

	}

	/**
	 * Runs command[index], then chains from onFinish to the next index. lastIndex counts the
	 * commands done, so with one command index 0 gives lastIndex 1, which equals size 1 and ends
	 * the chain.
	 */
	private void execFFmpegBinary(final int index, final ArrayList<String[]> command, final String nameOutput)
	{
		final int lastIndex = index + 1;
		try
		{

			String[] parts = command.get(lastIndex - 1);

			String commandText = "";
			// The parts are joined without separators; the result is used only in the log line.
			for (int i = 0; i < parts.length; i++)
			{
				commandText += parts[i];
			}
			Log.d("Start Command:", "Started command : ffmpeg " + commandText);

			FFMPEG.getInstance(CutMusicActivity.this);
			FFMPEG.ffmpeg.execute(command.get(lastIndex - 1), new ExecuteBinaryResponseHandler()
			{
				@Override
				public void onFailure(String s)
				{
					Log.d("TAG", "Fail with output " + s);
				}

				@Override
				public void onSuccess(String s)
				{
					Log.d("TAG", "SUCCESS with output" + s);
				}

				@Override
				public void onProgress(String s)
				{
					Log.d("TAG", "Process command : ffmpeg " + s);
					// Shows FFmpeg's latest output line in the dialog.
					progressStatus.setMessage("Processing\n" + s);
				}

				@Override
				public void onStart()
				{

				}

				@Override
				public void onFinish()
				{
					if (lastIndex == command.size())
					{
						// Dismiss errors are ignored, and finally clears the field whether or not
						// the dismiss succeeded.
						try
						{
							if (progressStatus != null && progressStatus.isShowing())
							{
								progressStatus.dismiss();
							}
						}
						catch (IllegalArgumentException e)
						{

						}
						catch (Exception e)
						{

						}
						finally
						{
							progressStatus = null;
						}

						if (mediaPlayer != null)
						{
							mediaPlayer.release();
						}
						mediaPlayer = null;

					}
					else
					{
						execFFmpegBinary(lastIndex, command, nameOutput);
					}
				}
			});
		}
		catch (FFmpegCommandAlreadyRunningException e)
		{

		}
	}

}
