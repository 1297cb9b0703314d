package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the two fixed web APIs on port 80, told apart by the Host header (the tests'
 * hosts file makes both names 127.0.0.1):
 * - api.12308.com, the coach-ticket API: partner/baseData/allStartCitys, endCitysByStartCity and
 *   partner/schedule/schedules (trips by date, the days counted from today). It checks merchantId
 *   and sign (MD5 of the sorted "k=v" joined by "&" plus the merchant key, as HttpUtils signs) and
 *   answers retcode "3" (签名认证失败) to a wrong one, "2" (参数错误) to a missing parameter.
 * - api.dianping.com, the DianPing open API: v1/business/find_businesses and v1/deal/find_deals,
 *   by city, category, keyword and has_deal. It checks appkey and sign (SHA-1 upper hex of appkey,
 *   the sorted keys and values, and the secret, as DianPingUtils signs) and answers
 *   status "ERROR" to a wrong one. /h5/shop/ID and /h5/deal/ID are the pages the replies link to.
 * The data is made up, in stubs/server/data/api/*.sql, loaded into an in-memory SQLite at start.
 */
public final class ApiServer implements StandIns.Server {

	static final String TICKET_HOST = "api.12308.com";
	static final String DIANPING_HOST = "api.dianping.com";
	/** The keys the client holds (ProtocolManager.MERCHANTID/KEY, DianPingUtils.APPKEY/SECRET). */
	static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
	static final String TICKET_KEY = "YOUR_TICKET_KEY";
	static final String APPKEY = "YOUR_APP_KEY";
	static final String SECRET = "YOUR_APP_SECRET";
	static final String CDN = "http://127.0.0.1:18082/qkmedia/dianping/";
	static final File DATA = new File("stubs/server/data/api");

	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Connection ticketDb;
	private final Connection dianpingDb;

	public ApiServer() throws Exception {
		ticketDb = load("12308.sql");
		dianpingDb = load("dianping.sql");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	@Override
	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		try {
			ticketDb.close();
			dianpingDb.close();
		} catch (SQLException e) {
			// the run ends
		}
	}

	private static Connection load(String seed) throws Exception {
		Connection db = DriverManager.getConnection("jdbc:sqlite::memory:");
		String sql = new String(Files.readAllBytes(new File(DATA, seed).toPath()), StandardCharsets.UTF_8);
		try (Statement statement = db.createStatement()) {
			for (String line : sql.split(";\\s*\n")) {
				String text = line.replaceAll("(?m)^--.*$", "").trim();
				if (!text.isEmpty()) {
					statement.executeUpdate(text);
				}
			}
		}
		return db;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body;
		try {
			if (TICKET_HOST.equals(host)) {
				synchronized (ticketDb) {
					body = ticket(path, params);
				}
			} else if (DIANPING_HOST.equals(host) && path.startsWith("/h5/")) {
				synchronized (dianpingDb) {
					body = page(path);
				}
				type = "text/html; charset=utf-8";
			} else if (DIANPING_HOST.equals(host)) {
				synchronized (dianpingDb) {
					body = dianping(path, params);
				}
			} else {
				body = null;
			}
			if (body == null) {
				status = 404;
				body = "not found";
				type = "text/plain";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
			type = "text/plain";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---- api.12308.com ----

	private String ticket(String path, Map<String, String> params) throws Exception {
		String sign = params.remove("sign");
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			signed.append(signed.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		}
		signed.append(TICKET_KEY);
		if (!MERCHANT_ID.equals(params.get("merchantId")) || !hex(digest("MD5", signed.toString())).equals(sign)) {
			return ticketReply("3", "签名认证失败", null);
		}
		if (path.equals("/partner/baseData/allStartCitys")) {
			return ticketReply("0", "成功", rows(ticketDb, "SELECT cityName, cityFullPinyin, cityShortPinyin, province,"
					+ " presell, status FROM start_city", true));
		}
		if (path.equals("/partner/baseData/endCitysByStartCity")) {
			String start = params.get("startCityName");
			if (start == null || start.isEmpty()) {
				return ticketReply("2", "参数错误", null);
			}
			return ticketReply("0", "成功", rows(ticketDb, "SELECT lastPlaceName, lastPlaceFullPinyin, lastPlaceShortPinyin,"
					+ " province FROM end_city WHERE startCityName = ?", true, start));
		}
		if (path.equals("/partner/schedule/schedules")) {
			return schedules(params);
		}
		return null;
	}

	/** The trips of one day (startTimeDate, yyyy-MM-dd, not before today) from a start city. */
	private String schedules(Map<String, String> params) throws Exception {
		String start = params.get("startCityName");
		String date = params.get("startTimeDate");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setLenient(false);
		Date day;
		try {
			day = df.parse(date == null ? "" : date);
		} catch (ParseException e) {
			day = null;
		}
		long offset = day == null ? -1 : Math.round((day.getTime() - df.parse(df.format(new Date())).getTime()) / 86400000.0);
		if (start == null || start.isEmpty() || offset < 0) {
			return ticketReply("2", "参数错误", null);
		}
		String last = params.get("lastPlaceName");
		String station = params.get("startStationName");
		List<Map<String, Object>> trips = rows(ticketDb, "SELECT * FROM schedule WHERE startCityName = ?"
				+ " AND (? IS NULL OR lastPlaceName = ?) AND (? IS NULL OR startStationName = ?)"
				+ " AND from_day <= ? AND to_day >= ? ORDER BY start_time", true, start, last, last, station, station,
				offset, offset);
		for (Map<String, Object> trip : trips) {
			String[] time = ((String) trip.remove("start_time")).split(":");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(day);
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
			calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
			long startSeconds = calendar.getTimeInMillis() / 1000;
			trip.put("startTimestamp", String.valueOf(startSeconds));
			trip.put("lastTimestamp", String.valueOf(startSeconds + 60 * Long.parseLong((String) trip.remove("minutes"))));
			trip.remove("from_day");
			trip.remove("to_day");
		}
		List<Object> list = new ArrayList<Object>();
		if (!trips.isEmpty()) {
			Map<String, Object> train = new LinkedHashMap<String, Object>();
			train.put("preshellDate", date);
			train.put("preshellList", trips);
			list.add(train);
		}
		return ticketReply("0", "成功", list);
	}

	private static String ticketReply(String retcode, String retdesc, List<?> list) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("retcode", retcode);
		reply.put("retdesc", retdesc);
		if (list != null) {
			reply.put("list", list);
		}
		return json(reply);
	}

	// ---- api.dianping.com ----

	private String dianping(String path, Map<String, String> params) throws Exception {
		String appkey = params.remove("appkey");
		String sign = params.remove("sign");
		StringBuilder signed = new StringBuilder(APPKEY);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			signed.append(entry.getKey()).append(entry.getValue());
		}
		signed.append(SECRET);
		if (!APPKEY.equals(appkey)) {
			return dianpingError(10002, "Invalid appkey");
		}
		if (!hex(digest("SHA-1", signed.toString())).toUpperCase().equals(sign)) {
			return dianpingError(10004, "Invalid signature");
		}
		String city = params.get("city");
		if (city == null || city.isEmpty()) {
			return dianpingError(10012, "Missing required parameter: city");
		}
		String category = emptyToNull(params.get("category"));
		String keyword = emptyToNull(params.get("keyword"));
		int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 20;
		String order = "2".equals(params.get("sort")) ? "avg_rating DESC, " : "3".equals(params.get("sort"))
				? "product_score DESC, " : "";
		if (path.equals("/v1/business/find_businesses")) {
			List<Map<String, Object>> found = rows(dianpingDb, "SELECT * FROM business WHERE city = ?"
					+ " AND (? IS NULL OR category = ?) AND (? IS NULL OR (name || categories || regions) LIKE ?)"
					+ " AND (? IS NULL OR has_deal = ?) ORDER BY " + order + "business_id", false, city, category,
					category, keyword, "%" + keyword + "%", params.get("has_deal"), params.get("has_deal"));
			List<Map<String, Object>> businesses = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> business : found.subList(0, Math.min(limit, found.size()))) {
				Object id = business.get("business_id");
				business.put("categories", Arrays.asList(((String) business.get("categories")).split(",")));
				business.put("regions", Arrays.asList(business.get("regions")));
				business.put("business_url", "http://" + DIANPING_HOST + "/h5/shop/" + id);
				business.put("photo_url", CDN + "shop.jpg");
				business.put("s_photo_url", CDN + "shop.jpg");
				business.put("deals", rows(dianpingDb, "SELECT deal_id AS id, description FROM deal WHERE business_id = ?",
						false, id));
				businesses.add(business);
			}
			return dianpingReply("businesses", businesses, found.size());
		}
		if (path.equals("/v1/deal/find_deals")) {
			List<Map<String, Object>> found = rows(dianpingDb, "SELECT deal.* FROM deal JOIN business USING (business_id)"
					+ " WHERE deal.city = ? AND (? IS NULL OR deal.category = ?) AND (? IS NULL OR (title || name) LIKE ?)"
					+ " ORDER BY " + order + "deal_id", false, city, category, category, keyword, "%" + keyword + "%");
			List<Map<String, Object>> deals = found.subList(0, Math.min(limit, found.size()));
			for (Map<String, Object> deal : deals) {
				deal.put("image_url", CDN + "deal.jpg");
				deal.put("s_image_url", CDN + "deal.jpg");
				deal.put("deal_url", "http://" + DIANPING_HOST + "/h5/deal/" + deal.get("deal_id"));
				deal.put("deal_h5_url", "http://" + DIANPING_HOST + "/h5/deal/" + deal.get("deal_id"));
			}
			return dianpingReply("deals", deals, found.size());
		}
		return null;
	}

	/** A plain page of a business or a deal, from the same rows. */
	private String page(String path) throws Exception {
		String[] parts = path.split("/");
		if (parts.length != 4) {
			return null;
		}
		List<Map<String, Object>> found = parts[2].equals("shop")
				? rows(dianpingDb, "SELECT name AS title, address AS description FROM business WHERE business_id = ?",
						false, parts[3])
				: rows(dianpingDb, "SELECT title, description FROM deal WHERE deal_id = ?", false, parts[3]);
		if (found.isEmpty()) {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + found.get(0).get("title")
				+ "</title></head><body><h1>" + found.get(0).get("title") + "</h1><p>" + found.get(0).get("description")
				+ "</p></body></html>";
	}

	private static String dianpingReply(String key, List<?> list, int total) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", "OK");
		reply.put("total_count", total);
		reply.put("count", list.size());
		reply.put(key, list);
		return json(reply);
	}

	private static String dianpingError(int code, String message) {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("errorCode", code);
		error.put("errorMessage", message);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", "ERROR");
		reply.put("error", error);
		return json(reply);
	}

	// ---- helpers ----

	/** The rows of a query with its parameters; asText gives every value as a string (as 12308 does). */
	private static List<Map<String, Object>> rows(Connection db, String sql, boolean asText, Object... args)
			throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (PreparedStatement statement = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				statement.setObject(i + 1, args[i]);
			}
			try (ResultSet result = statement.executeQuery()) {
				ResultSetMetaData meta = result.getMetaData();
				while (result.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						Object value = asText ? result.getString(i) : result.getObject(i);
						if (value != null) {
							row.put(meta.getColumnLabel(i), value);
						}
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The query's parameters, sorted by key, decoded as UTF-8. */
	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> params = new TreeMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static String emptyToNull(String value) {
		return value == null || value.isEmpty() ? null : value;
	}

	private static byte[] digest(String algorithm, String text) throws Exception {
		return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static String json(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			return sb.append(']').toString();
		}
		return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
