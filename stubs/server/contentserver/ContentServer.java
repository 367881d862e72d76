// Stand-in for the app's content server: lists and serves files from a local data folder.

package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class ContentServer
{
	private static final String PREFIX = "/public_html/android_ads/";

	private final File dataDir;
	private final HttpServer server;

	private ContentServer(File dataDir, int port) throws IOException
	{
		this.dataDir = dataDir.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", this::handle);
	}

	public static ContentServer start(File dataDir, int port) throws IOException
	{
		ContentServer s = new ContentServer(dataDir, port);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("usage: java ContentServer.java <dataDir> <port>");
			System.exit(2);
		}
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("ContentServer on http://127.0.0.1:" + args[1] + "/ serving " + args[0]);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			// A path like "//public_html/..." would parse as an authority, so take the raw text.
			URI uri = ex.getRequestURI();
			String path = uri.getScheme() != null ? uri.getRawPath() : uri.toString();
			path = path.replaceAll("[?#].*", "").replaceAll("/+", "/");
			if (!path.startsWith(PREFIX))
			{
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String rest = path.substring(PREFIX.length());
			if (rest.equals("get_all_music.php"))
			{
				sendJson(ex, musicJson());
			}
			else if (rest.equals("get_all_theme.php"))
			{
				sendJson(ex, themeJson());
			}
			else if (rest.equals("get_all_effect_video.php"))
			{
				sendJson(ex, effectJson());
			}
			else
			{
				serveFile(ex, URLDecoder.decode(rest.replace("+", "%2B"), StandardCharsets.UTF_8));
			}
		}
		catch (Exception e)
		{
			try
			{
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			catch (IOException ignored)
			{
				// The response was already under way.
			}
		}
		finally
		{
			ex.close();
		}
	}

	private String musicJson()
	{
		StringBuilder sb = new StringBuilder("{\"success\":1,\"table_music\":[");
		int id = 0;
		for (File f : list("sound"))
		{
			if (!f.isFile())
			{
				continue;
			}
			sb.append(id == 0 ? "" : ",");
			id++;
			sb.append("{\"id\":").append(q(String.valueOf(id))).append(",\"link\":").append(q(f.getName())).append('}');
		}
		return sb.append("]}").toString();
	}

	private String themeJson()
	{
		StringBuilder sb = new StringBuilder("{\"success\":1,\"table_theme\":[");
		int id = 0;
		for (File f : list("Border_THEME"))
		{
			String name = f.getName();
			if (!f.isFile() || !name.endsWith(".png") || name.startsWith("icon_"))
			{
				continue;
			}
			String base = name.substring(0, name.length() - 4);
			sb.append(id == 0 ? "" : ",");
			id++;
			sb.append("{\"id\":").append(q(String.valueOf(id)));
			sb.append(",\"icon\":").append(q("icon_" + name));
			sb.append(",\"des\":").append(q(base));
			sb.append(",\"link\":").append(q(name)).append('}');
		}
		return sb.append("]}").toString();
	}

	private String effectJson() throws IOException, InterruptedException
	{
		StringBuilder sb = new StringBuilder("{\"success\":1,\"table_effect_video\":[");
		int id = 0;
		for (File f : list("Effect_Video"))
		{
			String name = f.getName();
			if (!f.isFile() || !name.endsWith(".mp4"))
			{
				continue;
			}
			String base = name.substring(0, name.length() - 4);
			sb.append(id == 0 ? "" : ",");
			id++;
			sb.append("{\"id\":").append(q(String.valueOf(id)));
			sb.append(",\"icon\":").append(q("icon_" + base + ".png"));
			sb.append(",\"lenght\":").append(seconds(f));
			sb.append(",\"link\":").append(q(name)).append('}');
		}
		return sb.append("]}").toString();
	}

	private File[] list(String folder)
	{
		File[] files = new File(dataDir, folder).listFiles();
		if (files == null)
		{
			return new File[0];
		}
		Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
		return files;
	}

	private static long seconds(File f) throws IOException, InterruptedException
	{
		List<String> cmd = new ArrayList<>(List.of("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
				"csv=p=0", f.getPath()));
		Process p = new ProcessBuilder(cmd).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		p.waitFor();
		try
		{
			return (long) Math.floor(Double.parseDouble(out));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private void serveFile(HttpExchange ex, String rest) throws IOException
	{
		File f = new File(dataDir, rest).getCanonicalFile();
		if (!f.toPath().startsWith(dataDir.toPath()) || !f.isFile())
		{
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
		// A length of 0 would mean chunked, so an empty file is sent as "no body".
		ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
		try (InputStream in = Files.newInputStream(f.toPath()); OutputStream out = ex.getResponseBody())
		{
			in.transferTo(out);
		}
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException
	{
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private static String q(String s)
	{
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			}
			else if (c < 0x20)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
