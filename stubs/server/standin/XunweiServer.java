package standin;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the food app's (com.pelneren.xunwei) servers, written from its client code
 * (xunwei.protocol): XW_HOST 127.0.0.1:18090 (home page, flavours, topics, comments, gradings,
 * favourites, likes, follows, history, orders; /xwres/client/ver.txt and the pages under
 * data/xunwei/web), XW_USER_HOST :18091 (codes, tokens, binds, profile, avatar) and XW_RES_HOST
 * :18092 (files under data/xunwei/res, one placeholder for each picture path the seed names, 404
 * for any other path). It starts from the made-up
 * data/xunwei/seed.json and keeps its state for the run. Replies are {error, message, ...}; a
 * list's page is the next page to ask for, 0 at the end. "Authorization: Basic uid:token" is
 * checked: an unknown or expired token gets HTTP 401, another user's private list 403. The code
 * it "sends" to a phone is printed and read by {@link #lastCode(String)}. Error codes are the
 * client's (xunwei.protocol.ServerErrorCode; 8 for following oneself, as FinderHomeActivity reads).
 */
public class XunweiServer implements StandIns.Server {

	static final int PAGE = 5;
	static final int HOME_PAGE = 4;
	/** How long a token lives (ms); a test may shorten it. */
	public static volatile long tokenLife = 7 * 24 * 3600 * 1000L;

	private static XunweiServer current;

	private final File data = new File("stubs/server/data/xunwei");
	private final Gson gson = new Gson();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final Random random = new Random();

	static class Account {
		long uid;
		int sex;
		String nick = "";
		long photo;
		String des = "";
		String city = "";
		String province = "";
		String phone;
		byte[] photoBytes;
		final Map<String, String> binds = new LinkedHashMap<String, String>();
	}

	static class Token {
		long uid;
		long expires;
	}

	static class Flavor {
		long fid;
		long uid;
		long ts;
		int brow;
		JsonObject seed;
		final List<Long> topics = new ArrayList<Long>();
	}

	static class Comment {
		long fid;
		long uid;
		String content;
		long ts;
	}

	static class Order {
		String num;
		long uid;
		long fid;
		long buyid;
		float score;
		long ts;
	}

	private final Map<Long, Account> users = new LinkedHashMap<Long, Account>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<Long, Flavor> flavors = new LinkedHashMap<Long, Flavor>();
	private final Map<Long, JsonObject> topics = new LinkedHashMap<Long, JsonObject>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Order> orders = new ArrayList<Order>();
	/** [who, what, ts] rows: favourites (uid, fid), likes (uid, fid), follows (fan, uid), views. */
	private final List<long[]> favorites = new ArrayList<long[]>();
	private final List<long[]> approves = new ArrayList<long[]>();
	private final List<long[]> follows = new ArrayList<long[]>();
	private final List<long[]> browses = new ArrayList<long[]>();
	/** The request paths of the pictures that the seed names (flavours', buy items' and topics' images). */
	private final Set<String> pictures = new HashSet<String>();
	private long nextUid = 2001;
	private int nextOrder = 1;

	public XunweiServer() throws IOException {
		seed();
		servers.add(listen(18090, this::main));
		servers.add(listen(18091, this::user));
		servers.add(listen(18092, this::res));
		current = this;
	}

	/** The last code sent to this phone (null when none), as the phone would show it. */
	public static synchronized String lastCode(String phone) {
		return current == null ? null : current.codes.get(phone);
	}

	@Override
	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	interface Handler {
		Object handle(String method, String path, Map<String, String> query, byte[] body, long me)
				throws Exception;
	}

	/** A reply other than 200. */
	static class Status extends Exception {
		final int code;

		Status(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}

	private HttpServer listen(int port, Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, handler));
		server.start();
		return server;
	}

	private void serve(HttpExchange exchange, Handler handler) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			byte[] body = read(exchange.getRequestBody());
			Object reply;
			synchronized (this) {
				long me = caller(exchange.getRequestHeaders().getFirst("Authorization"));
				reply = handler.handle(exchange.getRequestMethod(), path, query, body, me);
			}
			byte[] bytes;
			String type;
			if (reply instanceof byte[]) {
				bytes = (byte[]) reply;
				type = path.endsWith(".html") ? "text/html; charset=utf-8"
						: path.endsWith(".txt") ? "text/plain; charset=utf-8" : "image/png";
			} else if (reply == null) {
				throw new Status(404);
			} else {
				bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Status e) {
			exchange.sendResponseHeaders(e.code, -1);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The uid of a valid token, -1 for "-1:" (logged out); 401 for any other token. */
	private long caller(String authorization) throws Status {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return -1;
		}
		String pair = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()),
				StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		if (colon < 0) {
			throw new Status(401);
		}
		String uid = pair.substring(0, colon);
		String token = pair.substring(colon + 1);
		if ("-1".equals(uid) && token.isEmpty()) {
			return -1;
		}
		Token t = tokens.get(token);
		if (t == null || t.expires < System.currentTimeMillis() || !uid.equals(String.valueOf(t.uid))) {
			throw new Status(401);
		}
		return t.uid;
	}

	/* ------------------------------------------------------------------ XW_USER_HOST */

	private Object user(String method, String path, Map<String, String> q, byte[] body, long me)
			throws Exception {
		Matcher m;
		JsonObject in = json(body);
		if ((m = match("/xunwei/v1/c/user/vcode", path)) != null && post(method)) {
			String phone = str(in, "phone");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return error(3, "param");
			}
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(phone, code);
			System.out.println("XunweiServer: code " + code + " to " + phone + " ("
					+ (in.has("type") && in.get("type").getAsInt() == 2 ? "voice" : "sms") + ")");
			return ok();
		}
		if ((m = match("/xunwei/v1/c/user/token/(phone|sinawb|wx|qq)", path)) != null && post(method)) {
			String type = m.group(1);
			Account account;
			if ("phone".equals(type)) {
				String phone = str(in, "phone");
				if (phone == null || !String.valueOf(codes.get(phone)).equals(str(in, "vcode"))) {
					return error(11, "验证码错误");
				}
				codes.remove(phone);
				account = byPhone(phone);
				if (account == null) {
					account = newAccount("手机用户" + phone.substring(7));
					account.phone = phone;
				}
			} else {
				String openId = str(in, "sinawb".equals(type) ? "uid" : "openid");
				String token = str(in, "qq".equals(type) ? "openkey" : "access_token");
				if (openId == null || openId.isEmpty() || token == null || token.isEmpty()) {
					return error(3, "param");
				}
				account = byBind(type, openId);
				if (account == null) {
					account = newAccount(type + "用户" + openId.substring(Math.max(0, openId.length() - 4)));
					account.binds.put(type, openId);
				}
			}
			return login(account.uid);
		}
		if ((m = match("/xunwei/v1/c/user/(\\d+)/token/([^/]+)", path)) != null && post(method)) {
			Token old = tokens.get(m.group(2));
			if (old == null || old.uid != Long.parseLong(m.group(1)) || old.expires < System.currentTimeMillis()) {
				throw new Status(401);
			}
			tokens.remove(m.group(2));
			return login(old.uid);
		}
		if ((m = match("/xunwei/v1/c/user/(\\d+)/photo", path)) != null) {
			Account account = users.get(Long.parseLong(m.group(1)));
			if (post(method)) {
				self(account, me);
				if (body.length == 0) {
					return error(3, "param");
				}
				account.photoBytes = body;
				account.photo = System.currentTimeMillis();
				return ok();
			}
			return account != null && account.photoBytes != null ? account.photoBytes : placeholder();
		}
		if ((m = match("/xunwei/v1/c/user/(\\d+)/bind/(phone|sinawb|wx|qq)", path)) != null) {
			Account account = users.get(Long.parseLong(m.group(1)));
			self(account, me);
			String type = m.group(2);
			if ("phone".equals(type)) {
				String phone = str(in, "phone");
				if (phone == null || !String.valueOf(codes.get(phone)).equals(str(in, "vcode"))) {
					return error(11, "验证码错误");
				}
				codes.remove(phone);
				if (post(method)) {
					Account other = byPhone(phone);
					if (other != null && other != account) {
						return error(10, "该账号已绑定其他寻味账户");
					}
					account.phone = phone;
				} else if (phone.equals(account.phone)) {
					account.phone = null;
				}
				return ok();
			}
			if (post(method)) {
				String openId = str(in, "sinawb".equals(type) ? "uid" : "openid");
				if (openId == null || openId.isEmpty()) {
					return error(3, "param");
				}
				Account other = byBind(type, openId);
				if (other != null && other != account) {
					return error(10, "该账号已绑定其他寻味账户");
				}
				account.binds.put(type, openId);
			} else {
				account.binds.remove(type);
			}
			return ok();
		}
		if ((m = match("/xunwei/v1/c/user/(\\d+)", path)) != null && post(method)) {
			Account account = users.get(Long.parseLong(m.group(1)));
			self(account, me);
			for (JsonElement e : in.getAsJsonArray("infos")) {
				JsonObject info = e.getAsJsonObject();
				String key = info.get("key").getAsString();
				String value = info.get("value").getAsString();
				if ("sex".equals(key)) {
					account.sex = Integer.parseInt(value);
				} else if ("nick".equals(key)) {
					account.nick = value;
				} else if ("des".equals(key)) {
					account.des = value;
				} else if ("province".equals(key)) {
					account.province = value;
				} else if ("city".equals(key)) {
					account.city = value;
				} else {
					return error(3, "param");
				}
			}
			return ok();
		}
		return null;
	}

	private Map<String, Object> login(long uid) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		Token t = new Token();
		t.uid = uid;
		t.expires = System.currentTimeMillis() + tokenLife;
		tokens.put(token, t);
		Map<String, Object> reply = ok();
		reply.put("token", token);
		reply.put("user_id", uid);
		reply.put("expired", tokenLife);
		return reply;
	}

	private Account newAccount(String nick) {
		Account account = new Account();
		account.uid = nextUid++;
		account.nick = nick;
		users.put(account.uid, account);
		return account;
	}

	private Account byPhone(String phone) {
		for (Account a : users.values()) {
			if (phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	private Account byBind(String type, String openId) {
		for (Account a : users.values()) {
			if (openId.equals(a.binds.get(type))) {
				return a;
			}
		}
		return null;
	}

	/** A user's own resource: 401 logged out, 403 someone else's. */
	private static void self(Account account, long me) throws Status {
		if (me < 0) {
			throw new Status(401);
		}
		if (account == null || account.uid != me) {
			throw new Status(403);
		}
	}

	private static void self(long uid, long me) throws Status {
		if (me < 0) {
			throw new Status(401);
		}
		if (uid != me) {
			throw new Status(403);
		}
	}

	/* ------------------------------------------------------------------ XW_HOST */

	private Object main(String method, String path, Map<String, String> q, byte[] body, long me)
			throws Exception {
		Matcher m;
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
		if (match("/xunwei/v1/homepage", path) != null) {
			List<Flavor> all = new ArrayList<Flavor>(flavors.values());
			all.sort((a, b) -> Long.compare(b.ts, a.ts));
			List<Object> list = new ArrayList<Object>();
			for (Flavor f : slice(all, page, HOME_PAGE)) {
				list.add(flavor(f, me));
			}
			List<Object> topicList = new ArrayList<Object>();
			List<JsonObject> allTopics = new ArrayList<JsonObject>(topics.values());
			if (page < allTopics.size()) {
				topicList.add(allTopics.get(page));
			}
			Map<String, Object> reply = ok();
			reply.put("flavor_list", list);
			reply.put("topic_list", topicList);
			boolean more = (page + 1) * HOME_PAGE < all.size() || page + 1 < allTopics.size();
			reply.put("page", more ? page + 1 : 0);
			return reply;
		}
		if ((m = match("/xunwei/v1/flavor/(\\d+)", path)) != null) {
			Flavor f = flavors.get(Long.parseLong(m.group(1)));
			if (f == null) {
				return error(3, "no flavor");
			}
			f.brow++;
			if (me > 0) {
				browses.removeIf(r -> r[0] == me && r[1] == f.fid);
				browses.add(new long[] { me, f.fid, System.currentTimeMillis() });
			}
			Map<String, Object> reply = flavor(f, me);
			reply.putAll(ok());
			int graded = 0;
			for (Order o : orders) {
				if (o.uid == me && o.fid == f.fid && o.score > 0) {
					graded = 1;
				}
			}
			reply.put("is_grad", graded);
			return reply;
		}
		if ((m = match("/xunwei/v1/topic/(\\d+)", path)) != null) {
			JsonObject topic = topics.get(Long.parseLong(m.group(1)));
			if (topic == null) {
				return error(3, "no topic");
			}
			Map<String, Object> reply = ok();
			reply.put("topic", topic);
			return reply;
		}
		if (match("/xunwei/v1/topic", path) != null) {
			List<Object> list = new ArrayList<Object>();
			for (JsonObject topic : topics.values()) {
				if (String.valueOf(topic.get("type").getAsInt()).equals(q.get("type"))) {
					list.add(topic);
				}
			}
			Map<String, Object> reply = ok();
			reply.put("list", list);
			return reply;
		}
		if ((m = match("/xunwei/v1/flavor/topic/(\\d+)", path)) != null) {
			long tid = Long.parseLong(m.group(1));
			List<Flavor> list = new ArrayList<Flavor>();
			for (Flavor f : flavors.values()) {
				if (f.topics.contains(tid)) {
					list.add(f);
				}
			}
			return flavorList(list, page, me);
		}
		if ((m = match("/xunwei/v1/flavor/(\\d+)/comment", path)) != null) {
			long fid = Long.parseLong(m.group(1));
			if (!flavors.containsKey(fid)) {
				return error(3, "no flavor");
			}
			if (post(method)) {
				if (me < 0) {
					throw new Status(401);
				}
				String content = str(json(body), "content");
				if (content == null || content.trim().isEmpty()) {
					return error(3, "empty");
				}
				Comment c = new Comment();
				c.fid = fid;
				c.uid = me;
				c.content = content;
				c.ts = System.currentTimeMillis();
				comments.add(c);
				return ok();
			}
			List<Object> list = new ArrayList<Object>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				Comment c = comments.get(i);
				if (c.fid == fid) {
					Map<String, Object> info = new LinkedHashMap<String, Object>();
					info.put("user", user(users.get(c.uid)));
					Map<String, Object> comment = new LinkedHashMap<String, Object>();
					comment.put("content", c.content);
					comment.put("ts", c.ts);
					info.put("comment", comment);
					list.add(info);
				}
			}
			return paged(list, page);
		}
		if ((m = match("/xunwei/v1/flavor/(\\d+)/grading", path)) != null) {
			long fid = Long.parseLong(m.group(1));
			List<Object> list = new ArrayList<Object>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				if (o.fid == fid && o.score > 0) {
					Map<String, Object> info = new LinkedHashMap<String, Object>();
					info.put("user", user(users.get(o.uid)));
					info.put("score", o.score);
					info.put("ts", o.ts);
					list.add(info);
				}
			}
			return paged(list, page);
		}
		if ((m = match("/xunwei/v1/user/(\\d+)/order/([^/]+)/grading", path)) != null && post(method)) {
			self(Long.parseLong(m.group(1)), me);
			float score = json(body).get("score").getAsFloat();
			for (Order o : orders) {
				if (o.num.equals(m.group(2)) && o.uid == me) {
					if (score <= 0 || score > 10) {
						return error(3, "score");
					}
					o.score = score;
					return ok();
				}
			}
			return error(3, "no order");
		}
		if ((m = match("/xunwei/v1/user/(\\d+)/(favorite|approve)/(\\d+)", path)) != null) {
			self(Long.parseLong(m.group(1)), me);
			long fid = Long.parseLong(m.group(3));
			if (!flavors.containsKey(fid)) {
				return error(3, "no flavor");
			}
			List<long[]> rows = "favorite".equals(m.group(2)) ? favorites : approves;
			rows.removeIf(r -> r[0] == me && r[1] == fid);
			if (post(method)) {
				rows.add(new long[] { me, fid, System.currentTimeMillis() });
			}
			return ok();
		}
		if ((m = match("/xunwei/v1/user/(\\d+)/(favorite|browse)", path)) != null) {
			self(Long.parseLong(m.group(1)), me);
			List<Flavor> list = new ArrayList<Flavor>();
			List<long[]> rows = "favorite".equals(m.group(2)) ? favorites : browses;
			for (int i = rows.size() - 1; i >= 0; i--) {
				if (rows.get(i)[0] == me) {
					list.add(flavors.get(rows.get(i)[1]));
				}
			}
			return flavorList(list, page, me);
		}
		if ((m = match("/xunwei/v1/user/(\\d+)/flavor", path)) != null) {
			long uid = Long.parseLong(m.group(1));
			List<Flavor> list = new ArrayList<Flavor>();
			for (Flavor f : flavors.values()) {
				if (f.uid == uid) {
					list.add(f);
				}
			}
			list.sort((a, b) -> Long.compare(b.ts, a.ts));
			return flavorList(list, page, me);
		}
		if ((m = match("/xunwei/v1/user/(\\d+)/order/flavor/(\\d+)/buy/(\\d+)", path)) != null && post(method)) {
			self(Long.parseLong(m.group(1)), me);
			Flavor f = flavors.get(Long.parseLong(m.group(2)));
			if (f == null || buy(f, Long.parseLong(m.group(3))) == null) {
				return error(3, "no buy item");
			}
			Order o = new Order();
			o.num = String.format("XW%06d", nextOrder++);
			o.uid = me;
			o.fid = f.fid;
			o.buyid = Long.parseLong(m.group(3));
			o.ts = System.currentTimeMillis();
			orders.add(o);
			return ok();
		}
		if ((m = match("/xunwei/v2/user/(\\d+)/order", path)) != null) {
			self(Long.parseLong(m.group(1)), me);
			List<Object> list = new ArrayList<Object>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				if (o.uid == me) {
					Flavor f = flavors.get(o.fid);
					JsonObject buy = buy(f, o.buyid);
					Map<String, Object> info = new LinkedHashMap<String, Object>();
					info.put("order_num", o.num);
					info.put("ts", o.ts);
					info.put("score", o.score);
					info.put("image", buy.get("image").getAsString());
					info.put("name", buy.get("name").getAsString());
					info.put("username", users.get(f.uid).nick);
					info.put("price", buy.get("price").getAsInt());
					info.put("fid", o.fid);
					info.put("buyid", o.buyid);
					list.add(info);
				}
			}
			return paged(list, page);
		}
		if ((m = match("/xunwei/v1/user/attention/(\\d+)", path)) != null) {
			long uid = Long.parseLong(m.group(1));
			if (me < 0) {
				throw new Status(401);
			}
			if (uid == me) {
				return error(8, "不能关注自己");
			}
			if (!users.containsKey(uid)) {
				return error(3, "param");
			}
			follows.removeIf(r -> r[0] == me && r[1] == uid);
			if (post(method)) {
				follows.add(new long[] { me, uid, System.currentTimeMillis() });
			}
			return ok();
		}
		if ((m = match("/xunwei/v1/user/(\\d+)/(attention|fans)", path)) != null) {
			long uid = Long.parseLong(m.group(1));
			boolean attention = "attention".equals(m.group(2));
			List<Object> list = new ArrayList<Object>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				long[] r = follows.get(i);
				if ((attention ? r[0] : r[1]) == uid) {
					long other = attention ? r[1] : r[0];
					Map<String, Object> info = new LinkedHashMap<String, Object>();
					info.put("user", user(users.get(other)));
					Flavor least = null;
					for (Flavor f : flavors.values()) {
						if (f.uid == other && (least == null || f.ts > least.ts)) {
							least = f;
						}
					}
					Object flavor = least == null ? null : flavor(least, me);
					if (attention) {
						info.put("least_flavor", flavor);
					} else {
						info.put("flavorInfo", flavor);
						info.put("is_attention", following(uid, other) ? 1 : 0);
					}
					list.add(info);
				}
			}
			return paged(list, page);
		}
		if ((m = match("/xunwei/v1/user/(\\d+)/update", path)) != null) {
			long uid = Long.parseLong(m.group(1));
			self(uid, me);
			long last = q.containsKey("last_time") ? Long.parseLong(q.get("last_time")) : 0;
			int attention = 0;
			int fans = 0;
			for (long[] r : follows) {
				if (r[1] == uid && r[2] > last) {
					fans = 1;
				}
			}
			for (Flavor f : flavors.values()) {
				if (f.ts > last && following(uid, f.uid)) {
					attention = 1;
				}
			}
			Map<String, Object> reply = ok();
			reply.put("attention", attention);
			reply.put("fans", fans);
			return reply;
		}
		if ((m = match("/xunwei/v1/user/(self|\\d+)", path)) != null) {
			long uid;
			if ("self".equals(m.group(1))) {
				if (me < 0) {
					throw new Status(401);
				}
				uid = me;
			} else {
				uid = Long.parseLong(m.group(1));
			}
			Account account = users.get(uid);
			if (account == null) {
				return error(3, "no user");
			}
			Map<String, Object> reply = ok();
			reply.put("user", user(account));
			List<Object> binds = new ArrayList<Object>();
			if (account.phone != null) {
				binds.add(bind("phone", account.phone));
			}
			for (Map.Entry<String, String> e : account.binds.entrySet()) {
				binds.add(bind(e.getKey(), e.getValue()));
			}
			reply.put("bind_types", binds);
			int attention = 0;
			int fans = 0;
			for (long[] r : follows) {
				attention += r[0] == uid ? 1 : 0;
				fans += r[1] == uid ? 1 : 0;
			}
			int favorite = 0;
			for (long[] r : favorites) {
				favorite += r[0] == uid ? 1 : 0;
			}
			int own = 0;
			for (Flavor f : flavors.values()) {
				own += f.uid == uid ? 1 : 0;
			}
			reply.put("attention", attention);
			reply.put("fans", fans);
			reply.put("favorite", favorite);
			reply.put("flavor", own);
			reply.put("flavor_count", own);
			reply.put("total", own);
			reply.put("is_attention", following(me, uid) ? 1 : 0);
			return reply;
		}
		if (path.startsWith("/xunwei/")) {
			return error(2, "no method");
		}
		return file(new File(data, "web"), path);
	}

	private boolean following(long fan, long uid) {
		for (long[] r : follows) {
			if (r[0] == fan && r[1] == uid) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> bind(String type, String openId) {
		Map<String, Object> bind = new LinkedHashMap<String, Object>();
		bind.put("type", type);
		bind.put("open_id", openId);
		return bind;
	}

	private JsonObject buy(Flavor f, long id) {
		for (JsonElement e : f.seed.getAsJsonArray("buy")) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** FlavorInfo as the viewer sees it, its stat counted from the state. */
	private Map<String, Object> flavor(Flavor f, long me) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		Map<String, Object> base = new LinkedHashMap<String, Object>();
		base.put("fid", f.fid);
		base.put("name", f.seed.get("name").getAsString());
		base.put("des", f.seed.get("des").getAsString());
		base.put("price", f.seed.get("price").getAsInt());
		base.put("ts", f.ts);
		base.put("imgs", f.seed.get("imgs"));
		info.put("base", base);
		Map<String, Object> stat = new LinkedHashMap<String, Object>();
		stat.put("favorite", count(favorites, f.fid));
		int comment = 0;
		for (Comment c : comments) {
			comment += c.fid == f.fid ? 1 : 0;
		}
		stat.put("comment", comment);
		stat.put("approve", count(approves, f.fid));
		float sum = 0;
		int graded = 0;
		int buy = 0;
		for (Order o : orders) {
			if (o.fid == f.fid) {
				buy++;
				if (o.score > 0) {
					sum += o.score;
					graded++;
				}
			}
		}
		stat.put("grad", graded == 0 ? 0f : sum / graded);
		stat.put("brow", f.brow);
		stat.put("buy", buy);
		info.put("stat", stat);
		info.put("cat", f.seed.get("cat"));
		Map<String, Object> share = new LinkedHashMap<String, Object>();
		share.put("title", f.seed.get("name").getAsString());
		share.put("content", f.seed.get("des").getAsString());
		share.put("image", f.seed.getAsJsonArray("imgs").get(0).getAsJsonObject().get("url_s").getAsString());
		info.put("share", share);
		info.put("buy_list", f.seed.get("buy"));
		info.put("user", user(users.get(f.uid)));
		info.put("is_approve", has(approves, me, f.fid) ? 1 : 0);
		info.put("is_collect", has(favorites, me, f.fid) ? 1 : 0);
		return info;
	}

	private static int count(List<long[]> rows, long fid) {
		int n = 0;
		for (long[] r : rows) {
			n += r[1] == fid ? 1 : 0;
		}
		return n;
	}

	private static boolean has(List<long[]> rows, long uid, long fid) {
		for (long[] r : rows) {
			if (r[0] == uid && r[1] == fid) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> user(Account a) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("uid", a.uid);
		user.put("sex", a.sex);
		user.put("nick", a.nick);
		user.put("photo", a.photo);
		user.put("des", a.des);
		user.put("city", a.city);
		user.put("province", a.province);
		return user;
	}

	private Map<String, Object> flavorList(List<Flavor> flavors, int page, long me) {
		List<Object> list = new ArrayList<Object>();
		for (Flavor f : flavors) {
			list.add(flavor(f, me));
		}
		return paged(list, page);
	}

	/** One page of a list: page is the next page to ask for, 0 when this one is the last. */
	private static Map<String, Object> paged(List<Object> all, int page) {
		Map<String, Object> reply = ok();
		reply.put("list", slice(all, page, PAGE));
		reply.put("page", (page + 1) * PAGE < all.size() ? page + 1 : 0);
		reply.put("total", all.size());
		return reply;
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.min(page * size, all.size());
		return new ArrayList<T>(all.subList(from, Math.min(from + size, all.size())));
	}

	/* ------------------------------------------------------------------ XW_RES_HOST */

	private Object res(String method, String path, Map<String, String> q, byte[] body, long me)
			throws IOException {
		Object file = file(new File(data, "res"), path);
		return file != null ? file : pictures.contains(path) ? placeholder() : null;
	}

	private byte[] placeholder() throws IOException {
		return Files.readAllBytes(new File(data, "res/placeholder.png").toPath());
	}

	private static Object file(File root, String path) throws IOException {
		File file = new File(root, path);
		if (path.contains("..") || !file.isFile()) {
			return null;
		}
		return Files.readAllBytes(file.toPath());
	}

	/* ------------------------------------------------------------------ seed and helpers */

	private void seed() throws IOException {
		JsonObject seed = JsonParser.parseString(new String(
				Files.readAllBytes(new File(data, "seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			Account a = new Account();
			a.uid = u.get("uid").getAsLong();
			a.nick = u.get("nick").getAsString();
			a.sex = u.get("sex").getAsInt();
			a.des = u.get("des").getAsString();
			a.province = u.get("province").getAsString();
			a.city = u.get("city").getAsString();
			a.phone = u.get("phone").getAsString();
			users.put(a.uid, a);
		}
		for (JsonElement e : seed.getAsJsonArray("flavors")) {
			JsonObject s = e.getAsJsonObject();
			Flavor f = new Flavor();
			f.fid = s.get("fid").getAsLong();
			f.uid = s.get("uid").getAsLong();
			f.ts = now - s.get("hours_ago").getAsLong() * 3600000L;
			f.seed = s;
			for (JsonElement i : s.getAsJsonArray("imgs")) {
				pictures.add("/" + i.getAsJsonObject().get("url_s").getAsString());
				pictures.add("/" + i.getAsJsonObject().get("url_l").getAsString());
			}
			for (JsonElement b : s.getAsJsonArray("buy")) {
				pictures.add("/" + b.getAsJsonObject().get("image").getAsString());
			}
			for (JsonElement t : s.getAsJsonArray("topics")) {
				f.topics.add(t.getAsLong());
			}
			flavors.put(f.fid, f);
		}
		for (JsonElement e : seed.getAsJsonArray("topics")) {
			JsonObject t = e.getAsJsonObject().deepCopy();
			t.addProperty("ts", now - t.remove("hours_ago").getAsLong() * 3600000L);
			topics.put(t.get("tid").getAsLong(), t);
			pictures.add("/" + t.get("image").getAsString());
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonObject s = e.getAsJsonObject();
			Comment c = new Comment();
			c.fid = s.get("fid").getAsLong();
			c.uid = s.get("uid").getAsLong();
			c.content = s.get("content").getAsString();
			c.ts = now - s.get("hours_ago").getAsLong() * 3600000L;
			comments.add(0, c);
		}
		rows(seed.getAsJsonArray("follows"), follows, now - 48 * 3600000L);
		rows(seed.getAsJsonArray("favorites"), favorites, now - 48 * 3600000L);
		rows(seed.getAsJsonArray("approves"), approves, now - 48 * 3600000L);
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			JsonObject s = e.getAsJsonObject();
			Order o = new Order();
			o.num = String.format("XW%06d", nextOrder++);
			o.uid = s.get("uid").getAsLong();
			o.fid = s.get("fid").getAsLong();
			o.buyid = s.get("buyid").getAsLong();
			o.score = s.get("score").getAsFloat();
			o.ts = now - s.get("hours_ago").getAsLong() * 3600000L;
			orders.add(o);
		}
	}

	private static void rows(JsonArray pairs, List<long[]> rows, long ts) {
		for (JsonElement e : pairs) {
			JsonArray pair = e.getAsJsonArray();
			rows.add(new long[] { pair.get(0).getAsLong(), pair.get(1).getAsLong(), ts });
		}
	}

	private static Map<String, Object> ok() {
		return error(0, "");
	}

	private static Map<String, Object> error(int error, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", error);
		reply.put("message", message);
		return reply;
	}

	private static boolean post(String method) {
		return "POST".equals(method);
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private static JsonObject json(byte[] body) {
		if (body.length == 0) {
			return new JsonObject();
		}
		try {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException notJson) {
			return new JsonObject();
		}
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
