/*
 * Stand-in for the promotion server (com.dornelio.command.Command's BASE_URL), for runs and tests
 * under Robolectric: a plain in-process HTTP server on 127.0.0.1 (JDK's com.sun.net.httpserver).
 * Not the real service. It answers register/, device/, ads/ and notify/:
 *   GET  ads/?more=N, ads/?interstitial=N, notify/?notify=N  N advertisers of the data file
 *        (stubs/promotion/advertisers.json) as {"ads": [...]}, handed out in turn: each answer of a
 *        kind starts after the last advertiser that kind handed out, wrapping round at the end of
 *        the file; their icon (48x48) and
 *        horizontal (480x320) and vertical (320x480) images served by img/ as solid PNGs in the
 *        advertiser's colour;
 *   POST register/, device/, ads/  kept (path and body) for a run to read through getRequests,
 *        which also gives the query of each GET.
 * Start it, then point the app at getBaseUrl() with the system property dornelio.baseUrl.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionServer {
	public static final File DEFAULT_DATA = new File("stubs/promotion/advertisers.json");

	private final HttpServer server;
	private final JSONArray advertisers;
	private final List<String[]> requests = new ArrayList<String[]>();
	/** Per kind (more, interstitial, notify): where its next answer starts. */
	private final Map<String, Integer> next = new HashMap<String, Integer>();

	public static PromotionServer start() throws IOException, JSONException {
		return new PromotionServer(DEFAULT_DATA);
	}

	public PromotionServer(File data) throws IOException, JSONException {
		advertisers = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray("advertisers");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The bodies posted to a path such as "ads/" and the queries of its GETs, oldest first. */
	public List<String> getRequests(String path) {
		List<String> found = new ArrayList<String>();
		synchronized (requests) {
			for (String[] request : requests) {
				if (request[0].equals(path)) {
					found.add(request[1]);
				}
			}
		}
		return found;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String query = exchange.getRequestURI().getRawQuery();
		boolean post = exchange.getRequestMethod().equals("POST");
		InputStream in = exchange.getRequestBody();
		synchronized (requests) {
			requests.add(new String[] { path, post ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : String.valueOf(query) });
		}
		try {
			if (post) {
				send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("img/")) {
				send(exchange, 200, "image/png", image(path));
			} else if (path.equals("ads/") || path.equals("notify/")) {
				int count = 0;
				String kind = null;
				for (String pair : query == null ? new String[0] : query.split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2 && (kv[0].equals("more") || kv[0].equals("interstitial") || kv[0].equals("notify"))) {
						count = Integer.parseInt(URLDecoder.decode(kv[1], "UTF-8"));
						kind = kv[0];
					}
				}
				send(exchange, 200, "application/json", ads(kind, count).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized String ads(String kind, int count) throws JSONException {
		JSONArray ads = new JSONArray();
		int start = next.getOrDefault(kind, 0);
		for (int n = 0; n < Math.min(count, advertisers.length()); n++) {
			int i = (start + n) % advertisers.length();
			next.put(kind, i + 1);
			JSONObject ad = new JSONObject(advertisers.getJSONObject(i).toString());
			ad.remove("color");
			String img = getBaseUrl() + "img/" + i + "/";
			ad.put("icon", img + "icon.png");
			ad.put("h_image", img + "h.png");
			ad.put("v_image", img + "v.png");
			ads.put(ad);
		}
		return new JSONObject().put("ads", ads).toString();
	}

	/** img/INDEX/icon.png, h.png or v.png: a solid PNG in the advertiser's colour. */
	private byte[] image(String path) throws IOException, JSONException {
		String[] parts = path.split("/");
		Color color = Color.decode(advertisers.getJSONObject(Integer.parseInt(parts[1])).getString("color"));
		int width = parts[2].startsWith("h") ? 480 : parts[2].startsWith("v") ? 320 : 48;
		int height = parts[2].startsWith("h") ? 320 : parts[2].startsWith("v") ? 480 : 48;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
