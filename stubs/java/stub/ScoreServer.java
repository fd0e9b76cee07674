package stub;

import com.bravorio.fruitslice.api.scoreclient.util.ChecksumHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Plain stand-in for the global score server, not the real service: an in-process HTTP server on
 * 127.0.0.1 that keeps submitted scores in memory and answers the daily and all-time boards
 * (JSON: POST /submit and /query). start() points the system property "scoreclient.server" at it.
 */
public class ScoreServer {
	
	private static class Entry {
		String user;
		String name;
		int mode;
		double score;
		long day;
	}
	
	private final HttpServer _server;
	private final List<Entry> _entries = new ArrayList<Entry>();
	
	private ScoreServer() throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/submit", handler(true));
		_server.createContext("/query", handler(false));
		_server.start();
	}
	
	public static ScoreServer start() throws IOException {
		ScoreServer server = new ScoreServer();
		System.setProperty("scoreclient.server", server.url());
		return server;
	}
	
	public String url() {
		return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
	}
	
	public void stop() {
		_server.stop(0);
	}
	
	private HttpHandler handler(final boolean submit) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				String body;
				try {
					JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
					synchronized (_entries) {
						body = (submit ? submit(request) : page(request, "ok")).toString();
					}
				} catch (Exception e) {
					status = 400;
					body = "{\"result\":\"" + e.getMessage() + "\"}";
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		};
	}
	
	private JSONObject submit(JSONObject request) throws Exception {
		Entry entry = new Entry();
		entry.user = request.getString("user");
		entry.name = request.getString("name");
		entry.mode = request.getInt("mode");
		entry.score = request.getDouble("score");
		entry.day = LocalDate.now().toEpochDay();
		if (!ChecksumHelper.checksum(request.getString("app"), entry.user, entry.score).equals(request.getString("checksum"))) {
			throw new IllegalArgumentException("bad checksum");
		}
		for (Entry e : _entries) {
			if (e.user.equals(entry.user) && e.mode == entry.mode && e.score == entry.score && e.day == entry.day) {
				return page(request, "duplicated");
			}
		}
		_entries.add(entry);
		return page(request, "ok");
	}
	
	/**
	 * Board of one mode, type 0 today's entries, 1 all of them, best first; equal scores keep
	 * submission order. showme moves to the page holding the player's best entry.
	 */
	private JSONObject page(JSONObject request, String result) throws Exception {
		final int mode = request.getInt("mode");
		final boolean asc = request.optBoolean("asc");
		long today = LocalDate.now().toEpochDay();
		List<Entry> board = new ArrayList<Entry>();
		for (Entry e : _entries) {
			if (e.mode == mode && (request.getInt("type") == 1 || e.day == today)) {
				board.add(e);
			}
		}
		board.sort(new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return asc ? Double.compare(a.score, b.score) : Double.compare(b.score, a.score);
			}
		});
		int count = request.getInt("count");
		int offset = request.getInt("offset");
		JSONObject me = null;
		for (int i = 0; i < board.size() && me == null; i++) {
			if (board.get(i).user.equals(request.getString("user"))) {
				me = entry(board.get(i), i);
				if (request.getBoolean("showme")) {
					offset = i / count * count;
				}
			}
		}
		JSONArray scores = new JSONArray();
		for (int i = offset; i < Math.min(offset + count, board.size()); i++) {
			scores.put(entry(board.get(i), i));
		}
		return new JSONObject().put("result", result).put("mode", mode).put("offset", offset)
				.put("total", board.size()).put("scores", scores).put("me", me);
	}
	
	private static JSONObject entry(Entry e, int index) throws Exception {
		return new JSONObject().put("rank", index + 1).put("name", e.name).put("score", e.score);
	}
}
