/*
 * Stand-in for the site's mobile API (the real server can't be had here): a small HTTP server on
 * 127.0.0.1 answering every call the app makes, from stubs/data.json. Submitted complaints,
 * ratings and uploads are kept in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubServer {
	public static final File DIR = new File("stubs");
	private final HttpServer server;
	private final String key;
	private final int pagesize;
	private final String vercode;
	private final JsonArray items;
	private final List<JsonObject> complaints = new ArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Random random = new Random();

	/**
	 * Starts on the given port (0: a free one), announcing vercode as the newest version.
	 */
	public StubServer(int port, String vercode) throws IOException {
		this.vercode = vercode;
		JsonObject data;
		try (Reader r = Files.newBufferedReader(new File(DIR, "data.json").toPath(), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		key = data.get("key").getAsString();
		pagesize = data.get("pagesize").getAsInt();
		items = data.getAsJsonArray("items");
		for (JsonElement c : data.getAsJsonArray("complaints")) {
			complaints.add(c.getAsJsonObject());
		}
		files.put("uploadfile/thumb.png", Files.readAllBytes(new File(DIR, "thumb.png").toPath()));
		files.put("jn12345.apk", ("update apk, version " + vercode).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The site root, ending in "/", for MyConstants.Config.baseurl. */
	public String baseurl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = readAll(ex.getRequestBody());
			if (files.containsKey(path)) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", files.get(path));
			} else if (path.equals("versionCode.html")) {
				sendJson(ex, obj("vercode", vercode));
			} else if (path.equals("index.php")) {
				Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
				String ctype = ex.getRequestHeaders().getFirst("Content-Type");
				if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
					q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
				}
				action(ex, q, ctype, body);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized void action(HttpExchange ex, Map<String, String> q, String ctype, byte[] body) throws IOException {
		String a = q.getOrDefault("a", "");
		switch (a) {
		case "news_mobile":
		case "lists_mobile":
			sendJson(ex, page(q.get("catid"), Integer.parseInt(q.getOrDefault("page", "1"))));
			break;
		case "show_mobile": {
			JsonObject item = find(q.get("catid"), q.get("id"));
			if (item == null) {
				send(ex, 404, "text/plain", "no such item".getBytes(StandardCharsets.UTF_8));
			} else {
				sendHtml(ex, str(item, "title"), item.has("content") ? str(item, "content") : str(item, "description"));
			}
			break;
		}
		case "search_mobile": {
			JsonObject c = complaint(q.get("number"), q.get("pass"));
			sendJson(ex, c == null ? obj("id", "") : obj("id", str(c, "id"), "attitude", str(c, "attitude"), "isreply", str(c, "isreply")));
			break;
		}
		case "search_mobile_get": {
			JsonObject c = complaint(q.get("number"), q.get("pass"));
			if (c == null) {
				send(ex, 404, "text/plain", "no such complaint".getBytes(StandardCharsets.UTF_8));
			} else {
				sendHtml(ex, str(c, "title"), str(c, "content") + "<p>回复：" + (c.has("reply") ? str(c, "reply") : "") + "</p>");
			}
			break;
		}
		case "reason_mobile": {
			JsonObject c = null;
			for (JsonObject o : complaints) {
				if (str(o, "id").equals(q.get("id"))) {
					c = o;
				}
			}
			if (c == null || !key.equals(q.get("key"))) {
				sendJson(ex, obj("msg", "0"));
			} else {
				c.addProperty("attitude", q.get("attitude"));
				c.addProperty("reason", q.get("reason"));
				sendJson(ex, obj("msg", "1"));
			}
			break;
		}
		case "sendsms": {
			String tel = q.getOrDefault("tel", "");
			boolean ok = tel.matches("1\\d{10}");
			System.out.println("stub server: SMS code " + q.get("code") + " to " + tel + (ok ? "" : " refused"));
			sendJson(ex, obj("status", ok ? "200" : "400"));
			break;
		}
		case "submit_mobile":
			sendJson(ex, submit(q));
			break;
		case "upimg_mobile": {
			String name = "uploadfile/" + System.nanoTime() + ".jpg";
			files.put(name, multipartFile(ctype, body));
			sendJson(ex, obj("imgurl", baseurl() + name));
			break;
		}
		default:
			send(ex, 404, "text/plain", ("unknown action " + a).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonArray page(String catid, int page) {
		JsonArray all = new JsonArray();
		for (JsonElement e : items) {
			if (str(e.getAsJsonObject(), "catid").equals(catid)) {
				JsonObject item = e.getAsJsonObject().deepCopy();
				// thumbs are images on this server
				if (!str(item, "thumb").isEmpty()) {
					item.addProperty("thumb", baseurl() + str(item, "thumb"));
				}
				all.add(item);
			}
		}
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * pagesize; i >= 0 && i < all.size() && i < page * pagesize; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private JsonObject submit(Map<String, String> q) {
		if (!key.equals(q.get("key"))) {
			return obj("msg", "key错误");
		}
		for (String f : new String[] { "title", "content", "tel" }) {
			if (q.getOrDefault(f, "").trim().isEmpty()) {
				return obj("msg", "缺少" + f);
			}
		}
		JsonObject c = new JsonObject();
		for (String f : new String[] { "title", "content", "name", "tel", "open", "attachment" }) {
			c.addProperty(f, q.getOrDefault(f, ""));
		}
		c.addProperty("wantreply", q.getOrDefault("isreply", ""));
		c.addProperty("id", String.valueOf(10000 + complaints.size()));
		c.addProperty("number", String.valueOf(20261200000L + complaints.size()));
		c.addProperty("pass", String.format("%04d", random.nextInt(10000)));
		c.addProperty("isreply", "0");
		c.addProperty("attitude", "0");
		complaints.add(c);
		return obj("number", str(c, "number"), "pass", str(c, "pass"));
	}

	/** The stored complaint with this number and pass, or null. */
	public synchronized JsonObject complaint(String number, String pass) {
		for (JsonObject c : complaints) {
			if (str(c, "number").equals(number) && str(c, "pass").equals(pass)) {
				return c;
			}
		}
		return null;
	}

	private JsonObject find(String catid, String id) {
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "catid").equals(catid) && str(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The bytes of the first file part of a multipart/form-data body. */
	private static byte[] multipartFile(String ctype, byte[] body) {
		String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		byte[] out = new byte[end - start];
		System.arraycopy(body, start, out, 0, out.length);
		return out;
	}

	private static String str(JsonObject o, String f) {
		return o.has(f) ? o.get(f).getAsString() : "";
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> m = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}
		return m;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void sendHtml(HttpExchange ex, String title, String body) throws IOException {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
		ex.close();
	}
}
