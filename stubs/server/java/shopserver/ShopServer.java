// Replaces the shop's HTTP servers (api, play info, parser library, images, streams): answers computed from shop.json beside it.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The replacement shop server: a JDK HttpServer on a free loopback port. {@link #start()} starts it
 * once per JVM (the port is kept in the system property shopping.server.port, so a second class
 * loader, such as another Robolectric sandbox, finds it running) and points the app at it through
 * the system property shopping.server, which HttpConfig reads when it loads.
 * <p>
 * Every path is answered by one {@link Route} in {@link #routes}; a key ending in "/" serves all
 * paths below it. A route returns a JsonElement (sent as JSON), a byte[] (sent as is) or null (404);
 * an exception gives 400. Calls to the JSON routes must carry source and version.
 */
public class ShopServer {

	public static final String SERVER = "shopping.server";
	private static final String PORT = "shopping.server.port";
	private static final String DOWN = "shopping.server.down";
	private static final List<String> COMMON = Arrays.asList("source", "version", "channel", "page", "count");

	interface Route {
		Object answer(String path, Map<String, String> params) throws Exception;
	}

	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private final JsonObject data;
	private final String base;

	/** Starts the server unless it runs in this JVM, sets shopping.server and returns its URL. */
	public static String start() {
		synchronized (System.getProperties()) {
			String port = System.getProperty(PORT);
			if (port == null) {
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
					port = String.valueOf(server.getAddress().getPort());
					final ShopServer shop = new ShopServer("http://127.0.0.1:" + port);
					server.createContext("/", ex -> shop.handle(ex));
					server.setExecutor(Executors.newCachedThreadPool());
					server.start();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				System.setProperty(PORT, port);
			}
			System.setProperty(SERVER, "http://127.0.0.1:" + port);
			return System.getProperty(SERVER);
		}
	}

	/** For tests: path answers 503 (service unavailable), as in an outage, until down(null). */
	public static void down(String path) {
		if (path == null) {
			System.clearProperty(DOWN);
		} else {
			System.setProperty(DOWN, path);
		}
	}

	/** Starts the server before any test class loads HttpConfig (surefire's listener setting). */
	public static class Listener extends org.junit.runner.notification.RunListener {
		@Override
		public void testRunStarted(org.junit.runner.Description description) {
			start();
		}
	}

	private ShopServer(String base) throws Exception {
		this.base = base;
		data = JsonParser.parseReader(new InputStreamReader(ShopServer.class.getResourceAsStream("shop.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		routes.put("/v1/kankan_buy/config", (p, q) -> config());
		routes.put("/v1/kankan_buy/index", (p, q) -> index());
		routes.put("/v1/kankan_buy/event", (p, q) -> event(find("events", q.get("event_id")), "1".equals(q.get("show_list"))));
		routes.put("/v1/kankan_buy/item", (p, q) -> item(find("items", q.get("item_id"))));
		routes.put("/v1/kankan_buy/list", (p, q) -> list(q));
		routes.put("/v1/patch", (p, q) -> patch());
		routes.put("/v2/base/playlink/get_playinfo", (p, q) -> playInfo(q.get("url")));
		routes.put("/v2/base/playlink/error_report", (p, q) -> new JsonObject());
		routes.put("/img/", (p, q) -> png(p.substring(5)));
		routes.put("/files/", (p, q) -> file(p.substring(7)));
		routes.put("/stream/", (p, q) -> new byte[0]);
		routes.put("/stat/", (p, q) -> new byte[0]);
		routes.put("/v1/splash", (p, q) -> splash(q.get("channel")));
		routes.put("/api/version/", (p, q) -> newest(q.get("channel")));
		routes.put("/v1/promotion", (p, q) -> promotion());
		routes.put("/pkg/", (p, q) -> pkg(p.substring(5)));
	}

	private void handle(HttpExchange ex) {
		int code = 404;
		byte[] body = new byte[0];
		String path = ex.getRequestURI().getPath();
		try {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			for (Map.Entry<String, Route> r : routes.entrySet()) {
				String key = r.getKey();
				if (key.endsWith("/") ? path.startsWith(key) : path.equals(key)) {
					if (path.equals(System.getProperty(DOWN))) {
						code = 503;
						break;
					}
					if (!key.endsWith("/") && !(q.containsKey("source") && q.containsKey("version"))) {
						throw new IllegalArgumentException("source and version required");
					}
					Object a = r.getValue().answer(path, q);
					if (a != null) {
						code = 200;
						body = a instanceof byte[] ? (byte[]) a : a.toString().getBytes(StandardCharsets.UTF_8);
						ex.getResponseHeaders().set("Content-Type", !(a instanceof byte[]) ? "application/json; charset=utf-8"
								: path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
					}
					break;
				}
			}
		} catch (Exception e) {
			code = 400;
		}
		try {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && s.length() > 0) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private JsonObject find(String kind, String id) {
		for (JsonElement e : data.getAsJsonArray(kind)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private String img(JsonElement color, int w, int h) {
		return base + "/img/" + w + "x" + h + "/" + color.getAsString() + ".png";
	}

	private JsonArray imgs(JsonArray colors, int w, int h) {
		JsonArray a = new JsonArray();
		for (JsonElement c : colors) {
			a.add(img(c, w, h));
		}
		return a;
	}

	private JsonObject config() {
		JsonObject o = new JsonObject();
		JsonArray groups = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("groups")) {
			JsonObject d = e.getAsJsonObject(), g = new JsonObject();
			g.add("cname", d.get("cname"));
			g.add("icon", imgs(d.getAsJsonArray("icon"), 200, 60));
			g.add("params", d.get("params"));
			groups.add(g);
		}
		o.add("list_groups", groups);
		o.add("list_item_tips", imgs(data.getAsJsonArray("list_item_tips"), 60, 30));
		o.add("index_event_tips", imgs(data.getAsJsonArray("index_event_tips"), 60, 30));
		return o;
	}

	/** An event as a tile of the index or of an event's related list. */
	private JsonObject tile(JsonObject d) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "event");
		o.add("id", d.get("id"));
		o.add("title", d.get("title"));
		o.addProperty("thumbnail", img(d.get("color"), 320, 180));
		o.addProperty("background_image", img(d.get("color"), 1280, 720));
		if (d.has("tips_type")) {
			o.add("tips_type", d.get("tips_type"));
		}
		return o;
	}

	private JsonArray tiles(JsonArray ids) {
		JsonArray a = new JsonArray();
		for (JsonElement id : ids) {
			a.add(tile(find("events", id.getAsString())));
		}
		return a;
	}

	private JsonObject index() {
		JsonObject ix = data.getAsJsonObject("index"), o = new JsonObject();
		o.add("channel", tile(find("events", ix.get("channel").getAsString())));
		o.add("list", tiles(ix.getAsJsonArray("list")));
		o.add("big_list", tiles(ix.getAsJsonArray("big_list")));
		return o;
	}

	private JsonObject event(JsonObject d, boolean showList) {
		if (d == null) {
			return null;
		}
		JsonObject o = tile(d);
		JsonArray items = new JsonArray();
		for (JsonElement id : d.getAsJsonArray("items")) {
			items.add(item(find("items", id.getAsString())));
		}
		o.add("items", items);
		if (showList) {
			o.add("event_list", tiles(d.getAsJsonArray("related")));
		}
		return o;
	}

	private String page(JsonObject d) {
		return base + "/video/" + d.get("id").getAsString() + ".html";
	}

	private JsonObject item(JsonObject d) {
		if (d == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		String id = d.get("id").getAsString();
		o.add("id", d.get("id"));
		o.add("title", d.get("title"));
		o.add("contents", d.get("contents"));
		o.add("price", d.get("price"));
		o.addProperty("url", base + "/buy/" + id);
		o.addProperty("thumbnail", img(d.get("color"), 320, 180));
		o.addProperty("video_url", page(d));
		o.addProperty("play_stat_url", base + "/stat/play?item_id=" + id);
		if (d.has("tips_type")) {
			o.add("tips_type", d.get("tips_type"));
		}
		return o;
	}

	/** One page of the items that match every parameter besides the common ones. */
	private JsonObject list(Map<String, String> q) {
		int page = Integer.parseInt(q.get("page")), count = Integer.parseInt(q.get("count"));
		JsonArray hits = new JsonArray(), results = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("items")) {
			boolean match = true;
			for (Map.Entry<String, String> p : q.entrySet()) {
				JsonElement v = e.getAsJsonObject().get(p.getKey());
				// an item matches a parameter with that value, or with an array holding it
				match &= COMMON.contains(p.getKey()) || v != null && (v.isJsonArray()
						? v.getAsJsonArray().contains(new JsonPrimitive(p.getValue())) : v.getAsString().equals(p.getValue()));
			}
			if (match) {
				hits.add(e);
			}
		}
		for (int i = (page - 1) * count; i >= 0 && i < hits.size() && i < page * count; i++) {
			results.add(item(hits.get(i).getAsJsonObject()));
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", hits.size());
		o.add("results", results);
		return o;
	}

	private JsonArray patch() throws Exception {
		JsonArray a = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("patch")) {
			JsonObject d = e.getAsJsonObject(), o = new JsonObject();
			// An entry may carry a stale md5 of its own: the list then disagrees with the file.
			o.addProperty("md5", d.has("md5") ? d.get("md5").getAsString() : md5(file(d.get("name").getAsString())));
			o.addProperty("url", base + "/files/" + d.get("name").getAsString());
			o.add("name", d.get("name"));
			a.add(o);
		}
		return a;
	}

	private byte[] file(String name) {
		for (JsonElement e : data.getAsJsonArray("patch")) {
			if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
				return e.getAsJsonObject().get("text").getAsString().getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** The play info of the item whose video page is url: one stream, or its segments. */
	private JsonObject playInfo(String url) {
		for (JsonElement e : data.getAsJsonArray("items")) {
			JsonObject d = e.getAsJsonObject(), o = new JsonObject();
			if (!page(d).equals(url)) {
				continue;
			}
			String stream = base + "/stream/" + d.get("id").getAsString();
			o.addProperty("page_url", url);
			o.addProperty("video_url", stream + ".mp4");
			o.addProperty("platform", "shop");
			o.addProperty("stat_url", base + "/stat/play?item_id=" + d.get("id").getAsString());
			if (d.has("segments")) {
				JsonArray list = new JsonArray();
				double duration = 0;
				for (JsonElement dur : d.getAsJsonArray("segments")) {
					JsonObject s = new JsonObject();
					s.addProperty("url", stream + "-" + (list.size() + 1) + ".mp4");
					s.add("dur", dur);
					list.add(s);
					duration += dur.getAsDouble();
				}
				JsonObject extra = new JsonObject();
				extra.add("playlist", list);
				extra.addProperty("duration", duration);
				o.add("extra", extra);
			}
			if (d.has("skip")) {
				JsonObject skip = new JsonObject();
				skip.add("head", d.getAsJsonArray("skip").get(0));
				skip.add("tail", d.getAsJsonArray("skip").get(1));
				o.add("skip", skip);
			}
			return o;
		}
		return null;
	}

	/** This channel's splash image, drawn at screen size. */
	private JsonObject splash(String channel) {
		JsonElement color = data.getAsJsonObject("splash").get(channel);
		if (color == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("image", img(color, 1280, 720));
		return o;
	}

	/** The newest version offered to this channel, with its package. */
	private JsonObject newest(String channel) throws Exception {
		JsonObject d = data.getAsJsonObject("update").getAsJsonObject(channel), o = new JsonObject();
		o.add("version_code", d.get("version_code"));
		o.add("version_name", d.get("version_name"));
		return pkg(o, d);
	}

	/** The current promotion: texts, icon and package. */
	private JsonObject promotion() throws Exception {
		JsonObject d = data.getAsJsonObject("promotion"), o = new JsonObject();
		for (String k : new String[] { "sn", "title", "app_name", "content" }) {
			o.add(k, d.get(k));
		}
		o.addProperty("icon", img(d.get("icon"), 96, 96));
		return pkg(o, d);
	}

	/** Adds the url and md5 of the package that d names by "package" and "size". */
	private JsonObject pkg(JsonObject o, JsonObject d) throws Exception {
		String spec = d.get("size").getAsString() + "/" + d.get("package").getAsString();
		o.addProperty("url", base + "/pkg/" + spec);
		o.addProperty("md5", md5(pkg(spec)));
		return o;
	}

	private static String md5(byte[] b) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	/** "size/name": a package of that many bytes, its name repeated. */
	private static byte[] pkg(String spec) {
		int i = spec.indexOf('/');
		byte[] name = spec.substring(i + 1).getBytes(StandardCharsets.UTF_8), b = new byte[Integer.parseInt(spec.substring(0, i))];
		for (int j = 0; j < b.length; j++) {
			b[j] = name[j % name.length];
		}
		return b;
	}

	/** "WxH/rrggbb.png": a solid PNG of that size and colour. */
	private static byte[] png(String spec) throws Exception {
		String[] p = spec.replace(".png", "").split("[x/]");
		BufferedImage image = new BufferedImage(Integer.parseInt(p[0]), Integer.parseInt(p[1]), BufferedImage.TYPE_INT_RGB);
		int[] row = new int[image.getWidth()];
		Arrays.fill(row, new Color(Integer.parseInt(p[2], 16)).getRGB());
		for (int y = 0; y < image.getHeight(); y++) {
			image.setRGB(0, y, row.length, 1, row, 0, row.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
