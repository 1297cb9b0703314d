package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Stands in for the bus Wi-Fi resource server ("Difi"): DIFI_HOST (http 127.0.0.1:18080),
 * DIFI_RES_HOST (:18081) and the CDN DIFI_RES_CDN_HOST (:18082). Each port serves the files under
 * stubs/server/data/difi, data/res and data/cdn at the same path, with Range. A seed file X.sql
 * there is built at start into a SQLite file served as X.su2db, with a numeric Last-Modified (the
 * clients compare it as a number) and a 304 for an If-Modified-Since while it is unchanged.
 * Also: portal/getRes.php?action=A ({"filelist":[ids]} from the lines of data/res/portal/getRes.txt,
 * "A TAB db path TAB SQL whose first column gives the ids"), action=mac (one device id per client
 * address) and /ping.php (the server time, yyyy-MM-dd HH:mm:ss). /getmac.php (the bus gateway's
 * page, DIFI_GATEWAY_HOST) answers the same device id as action=mac.
 */
public final class ResourceServer implements StandIns.Server {

	static final int[] PORTS = { 18080, 18081, 18082 };
	static final String[] ROOTS = { "difi", "res", "cdn" };
	static final File DATA = new File("stubs/server/data");
	static final File BUILT = new File("target/standin");

	private static ResourceServer current;

	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ResourceServer");
		t.setDaemon(true);
		return t;
	});
	/** "root/path" (without .sql) -> Last-Modified in seconds */
	private final Map<String, Long> modified = new ConcurrentHashMap<String, Long>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Set<String> removed = Collections.synchronizedSet(new HashSet<String>());
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public ResourceServer() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		if (BUILT.exists()) {
			try (Stream<Path> old = Files.walk(BUILT.toPath())) {
				old.sorted(Collections.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		for (String root : ROOTS) {
			build(new File(DATA, root), root, "", now);
		}
		for (int i = 0; i < PORTS.length; i++) {
			final String root = ROOTS[i];
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORTS[i]), 16);
			server.createContext("/", exchange -> {
				try {
					handle(root, exchange);
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain", e.toString());
				} finally {
					exchange.close();
				}
			});
			server.setExecutor(executor);
			server.start();
			servers.add(server);
		}
		current = this;
	}

	@Override
	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		executor.shutdownNow();
	}

	/** Builds every .sql under dir into target/standin/root/... .su2db. */
	private void build(File dir, String root, String rel, long now) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String path = rel.isEmpty() ? file.getName() : rel + "/" + file.getName();
			if (file.isDirectory()) {
				build(file, root, path, now);
			} else if (path.endsWith(".sql")) {
				String db = path.substring(0, path.length() - 4);
				File out = db(root, db);
				out.getParentFile().mkdirs();
				out.delete();
				try (Connection c = connect(out);
						Statement s = c.createStatement()) {
					s.executeUpdate(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				}
				modified.put(root + "/" + db, now);
			}
		}
	}

	/** sqlite-jdbc's driver itself: DriverManager may hold the one of another class loader. */
	private static Connection connect(File file) throws Exception {
		return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getPath(), new Properties());
	}

	private static File db(String root, String db) {
		return new File(BUILT, root + "/" + db + ".su2db");
	}

	private void handle(String root, HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		if (path.equals("/ping.php")) {
			reply(exchange, 200, "text/plain", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		} else if (path.equals("/getmac.php")) {
			// the bus gateway's device id page (TestHelper): the same id as action=mac
			reply(exchange, 200, "application/json", "{\"deviceid\":\"" + device(exchange) + "\"}");
		} else if (path.equals("/portal/getRes.php")) {
			String action = query == null ? "" : param(query, "action");
			if ("mac".equals(action)) {
				reply(exchange, 200, "application/json", "{\"deviceid\":\"" + device(exchange) + "\"}");
			} else {
				List<String> ids = filelist(action);
				if (ids == null) {
					reply(exchange, 404, "text/plain", "no action " + action);
					return;
				}
				StringBuilder json = new StringBuilder("{\"filelist\":[");
				for (int i = 0; i < ids.size(); i++) {
					json.append(i > 0 ? "," : "").append('"').append(ids.get(i).replace("\"", "\\\"")).append('"');
				}
				reply(exchange, 200, "application/json", json.append("]}").toString());
			}
		} else if (path.endsWith(".su2db") && modified.containsKey(root + "/" + path.substring(1, path.length() - 6))) {
			String db = path.substring(1, path.length() - 6);
			long lastModified;
			synchronized (this) {
				lastModified = modified.get(root + "/" + db);
			}
			exchange.getResponseHeaders().set("Last-Modified", String.valueOf(lastModified));
			String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
			if (since != null && since.trim().matches("\\d+") && Long.parseLong(since.trim()) >= lastModified) {
				log(exchange, 304);
				exchange.sendResponseHeaders(304, -1);
			} else {
				file(exchange, db(root, db));
			}
		} else {
			File put = new File(new File(BUILT, root), path);
			File file = put.isFile() ? put : new File(new File(DATA, root), path).getCanonicalFile();
			if (!file.getPath().startsWith(new File(DATA, root).getCanonicalPath()) && file != put
					|| !file.isFile() || removed.contains(root + path)) {
				reply(exchange, 404, "text/plain", "not found");
			} else {
				file(exchange, file);
			}
		}
	}

	/** Sends the file, or the part a "Range: bytes=N-[M]" asks for (206). */
	private void file(HttpExchange exchange, File file) throws IOException {
		long size = file.length();
		long start = 0, end = size - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] part = range.substring(6).trim().split("-", -1);
			start = Long.parseLong(part[0].trim());
			if (part.length > 1 && !part[1].trim().isEmpty()) {
				end = Math.min(end, Long.parseLong(part[1].trim()));
			}
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
				log(exchange, 416);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
			code = 206;
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("Content-Type", type(file.getName()));
		log(exchange, code);
		long length = end - start + 1;
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[8192];
			while (length > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				length -= n;
			}
		}
	}

	/** The ids of the rows that getRes.txt names for the action, or null for an unknown action. */
	private List<String> filelist(String action) throws Exception {
		File txt = new File(DATA, "res/portal/getRes.txt");
		for (String line : Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8)) {
			String[] cols = line.split("\t", 3);
			if (cols.length == 3 && cols[0].equals(action)) {
				List<String> ids = new ArrayList<String>();
				synchronized (this) {
					try (Connection c = connect(db(dbRoot(cols[1]), cols[1]));
							Statement s = c.createStatement(); ResultSet rs = s.executeQuery(cols[2])) {
						while (rs.next()) {
							ids.add(rs.getString(1));
						}
					}
				}
				return ids;
			}
		}
		return null;
	}

	/** The root whose data holds the db (res first). */
	private String dbRoot(String db) {
		for (String root : new String[] { "res", "difi", "cdn" }) {
			if (modified.containsKey(root + "/" + db)) {
				return root;
			}
		}
		return "res";
	}

	private synchronized String device(HttpExchange exchange) {
		String client = exchange.getRemoteAddress().getAddress().getHostAddress();
		String id = devices.get(client);
		if (id == null) {
			id = String.format("02:00:00:00:00:%02x", devices.size() + 1);
			devices.put(client, id);
		}
		return id;
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static String type(String name) {
		Map<String, String> types = new LinkedHashMap<String, String>();
		types.put(".html", "text/html; charset=utf-8");
		types.put(".txt", "text/plain; charset=utf-8");
		types.put(".json", "application/json");
		types.put(".png", "image/png");
		types.put(".jpg", "image/jpeg");
		types.put(".gif", "image/gif");
		types.put(".mp4", "video/mp4");
		types.put(".apk", "application/vnd.android.package-archive");
		for (Map.Entry<String, String> e : types.entrySet()) {
			if (name.endsWith(e.getKey())) {
				return e.getValue();
			}
		}
		return "application/octet-stream";
	}

	private void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		log(exchange, code);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private void log(HttpExchange exchange, int code) {
		log.add(exchange.getRequestURI() + " " + code);
	}

	/**
	 * Changes a db of the running server with one parameterised statement (db as in getRes.txt,
	 * e.g. "qkmedia/notices/v1") and gives it a later Last-Modified, as an edit on the real server.
	 */
	public static void update(String db, String sql, Object... args) throws Exception {
		ResourceServer server = current;
		synchronized (server) {
			String root = server.dbRoot(db);
			try (Connection c = connect(db(root, db));
					PreparedStatement s = c.prepareStatement(sql)) {
				for (int i = 0; i < args.length; i++) {
					s.setObject(i + 1, args[i]);
				}
				s.executeUpdate();
			}
			long last = server.modified.get(root + "/" + db);
			server.modified.put(root + "/" + db, Math.max(last + 1, System.currentTimeMillis() / 1000));
		}
	}

	/**
	 * Replaces a static file of the running server (root "difi", "res" or "cdn", path as in the
	 * URL, e.g. "/qkmedia/client/ver.txt"), as an upload to the real server; null removes it (404).
	 */
	public static void put(String root, String path, String body) throws IOException {
		ResourceServer server = current;
		File file = new File(new File(BUILT, root), path);
		if (body == null) {
			server.removed.add(root + path);
			file.delete();
		} else {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
			server.removed.remove(root + path);
		}
	}

	/** The requests served so far, each "uri status" (e.g. "/qkmedia/videos/v2.su2db 304"). */
	public static List<String> served() {
		synchronized (current.log) {
			return new ArrayList<String>(current.log);
		}
	}
}
