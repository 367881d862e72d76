/*
 * Lazily creates the shared FFmpeg instance on the first call and starts loading its binary. Load
 * failures and unsupported devices are only logged, and the same instance is returned either way.
 */
package com.galvavo.createvideo;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * Holds the app's one FFmpeg, whose binary is loaded once, on first use.
 */
public class FFMPEG {

	public static FFmpeg ffmpeg;

	public static FFmpeg getInstance(Context context) {
		if (ffmpeg == null) {
			// The application context keeps the static field from holding an Activity.
			ffmpeg = FFmpeg.getInstance(context.getApplicationContext());
			try {
				ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
					@Override
					public void onFailure() {
						Log.d("FFMPEG", "ffmpeg binary not loaded");
					}
				});
			} catch (FFmpegNotSupportedException e) {
				Log.d("FFMPEG", "ffmpeg not supported on this device");
			}
		}
		return ffmpeg;
	}
}
