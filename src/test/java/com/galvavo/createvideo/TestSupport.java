package com.galvavo.createvideo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import contentserver.ContentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the app's runs need around Robolectric: this machine's ffmpeg behind the real FFmpeg
 * library, the content-server stand-in with sample data, media lengths read from the real files,
 * and waiting for background work.
 */
public final class TestSupport {

	public static final int PORT = 8765;
	public static final String SERVER = "http://127.0.0.1:" + PORT + "/";
	private static ContentServer server;
	public static File serverData = new File("target/server-data");
	private static final Map<String, Long> probed = new HashMap<>();

	private TestSupport() {
	}

	/**
	 * Call first in each test, before any activity starts.
	 */
	public static void setUp() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		FFMPEG.ffmpeg = null;
		ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
		AppUtil.rootFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + AppConst.PACKAGE_APP;
		AppConst.URL_SEVER = SERVER;
		probed.clear();
		// The library's debug check clears the app's ApplicationInfo flags (it uses &=), which
		// Robolectric's package manager then reads as "not installed": make the one FFmpeg the app
		// would make on its first start, and put the flags back.
		ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
		int flags = info.flags;
		FFMPEG.getInstance(RuntimeEnvironment.getApplication());
		info.flags = flags;
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			int ms = (int) durationMs(pathOf(dataSource));
			return ms > 0 ? new ShadowMediaPlayer.MediaInfo(ms, 0) : null;
		});
		startServer();
	}

	/**
	 * Loads the library's binary once, as the app does, then puts stubs/ffmpeg where the library
	 * runs it.
	 */
	public static void installFfmpeg(Context context) throws Exception {
		FFMPEG.getInstance(context);
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await(30, TimeUnit.SECONDS);
		idle();
		File binary = new File(context.getFilesDir(), "ffmpeg");
		Files.copy(new File("stubs/ffmpeg").toPath(), binary.toPath(), StandardCopyOption.REPLACE_EXISTING);
		binary.setExecutable(true);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds; media files that appeared in the meantime
	 * get their real length registered first, and those the finished work wrote, before it returns.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			registerMedia(Environment.getExternalStorageDirectory());
			idle();
			if (condition.getAsBoolean()) {
				registerMedia(Environment.getExternalStorageDirectory());
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	private static void registerMedia(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				registerMedia(file);
			} else if (file.getName().matches(".*\\.(mp4|mp3|aac|m4a|wav|ogg)$")) {
				long stamp = file.length() * 31 + file.lastModified();
				if (Long.valueOf(stamp).equals(probed.get(file.getPath()))) {
					continue;
				}
				probed.put(file.getPath(), stamp);
				long ms = durationMs(file.getPath());
				if (ms > 0) {
					ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
					ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
							Uri.parse(file.getPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
				}
			}
		}
	}

	private static String pathOf(DataSource dataSource) {
		String source = ReflectionHelpers.getField(dataSource, "dataSource");
		return source.startsWith("file://") ? source.substring(7) : source;
	}

	/**
	 * The file's length in ms by ffprobe, or 0 when it is no readable media file.
	 */
	public static long durationMs(String path) {
		try {
			String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim();
			return out.isEmpty() || out.equals("N/A") ? 0 : (long) (Double.parseDouble(out) * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The first video stream's "width x height", e.g. "480x480".
	 */
	public static String videoSize(String path) throws IOException, InterruptedException {
		return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
				"-of", "csv=s=x:p=0", path).trim();
	}

	public static boolean hasAudio(String path) throws IOException, InterruptedException {
		return !run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of",
				"csv=p=0", path).trim().isEmpty();
	}

	public static String run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
		process.getOutputStream().close();
		byte[] out = process.getInputStream().readAllBytes();
		process.getErrorStream().readAllBytes();
		if (process.waitFor() != 0) {
			throw new IOException("failed: " + Arrays.toString(command));
		}
		return new String(out);
	}

	public static void ffmpeg(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
		command.addAll(Arrays.asList(args));
		run(command.toArray(new String[0]));
	}

	/**
	 * A picture of one colour, as a camera folder would hold.
	 */
	public static File picture(File folder, String name, String colour) throws IOException, InterruptedException {
		folder.mkdirs();
		File file = new File(folder, name);
		ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=320x240", "-frames:v", "1", file.getPath());
		return file;
	}

	/**
	 * The content server on this machine, with a few tracks, effect clips (one of 2 s, one of
	 * 12 s) and one border, made once.
	 */
	private static synchronized void startServer() throws IOException, InterruptedException {
		if (server != null) {
			return;
		}
		File sound = new File(serverData, "sound");
		File effects = new File(serverData, "Effect_Video");
		File borders = new File(serverData, "Border_THEME");
		if (!new File(borders, "icon_gold.png").exists()) {
			sound.mkdirs();
			effects.mkdirs();
			borders.mkdirs();
			ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=6", new File(sound, "track_one.mp3").getPath());
			ffmpeg("-f", "lavfi", "-i", "sine=frequency=660:duration=4", new File(sound, "track_two.mp3").getPath());
			effect(effects, "sparkle", 2, "#ff00ff");
			effect(effects, "rain", 12, "#00ffff");
			ffmpeg("-f", "lavfi", "-i", "color=c=#d4af37:s=480x480", "-frames:v", "1", "-vf",
					"format=rgba,geq=r='r(X,Y)':g='g(X,Y)':b='b(X,Y)':a='if(between(X,40,439)*between(Y,40,439),0,255)'",
					new File(borders, "gold.png").getPath());
			ffmpeg("-f", "lavfi", "-i", "color=c=#d4af37:s=96x96", "-frames:v", "1", new File(borders, "icon_gold.png").getPath());
		}
		try {
			server = ContentServer.start(serverData, PORT);
		} catch (BindException e) {
			// Another run on this machine serves the same sample data on the port name_vps names.
		}
	}

	private static void effect(File folder, String name, int seconds, String colour) throws IOException, InterruptedException {
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=480x480:rate=13:duration=" + seconds, "-c:v", "libx264", "-pix_fmt",
				"yuv420p", new File(folder, name + ".mp4").getPath());
		ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=96x96", "-frames:v", "1",
				new File(folder, "icon_" + name + ".png").getPath());
	}

	/**
	 * A tap as a finger gives it: down, then up.
	 */
	public static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	public static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/**
	 * The first view under root showing the text.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return (T) found;
				}
			}
		}
		return null;
	}

	/**
	 * The first view under root whose background is the drawable res.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T withBackground(View root, int res) {
		if (root.getBackground() != null && shadowOf(root.getBackground()).getCreatedFromResId() == res) {
			return (T) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withBackground(((ViewGroup) root).getChildAt(i), res);
			if (found != null) {
				return (T) found;
			}
		}
		return null;
	}

	/**
	 * The colour of the video's first frame at (x, y).
	 */
	public static int pixel(String video, int x, int y) throws IOException, InterruptedException {
		Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video, "-vf", "format=rgb24,crop=1:1:" + x + ":" + y,
				"-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
		byte[] rgb = process.getInputStream().readAllBytes();
		process.waitFor();
		return Color.rgb(rgb[0] & 255, rgb[1] & 255, rgb[2] & 255);
	}
}
