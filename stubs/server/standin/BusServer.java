package standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stands in for the bus Wi-Fi server ("Difi") that the bus app talks to over its own UDP protocol
 * (com.pelneren.qkmedia.protocol): the lookup on UDP 8500 of the host that
 * ProtocolConsts.CDN_HOST_NAME names, which hands out the main channel (127.0.0.1:8501) and its
 * key, and the main channel itself with accounts, sessions, the net state of each session and
 * the temporary access of each device.
 *
 * Frame: [0] ctrl (0x80 request, +0x40 resend; a reply clears 0x80), [1] seq, [2..5] key (big
 * endian), [6] cmd, [7] sub, body of NumberZip varints, then one XOR byte making the frame's XOR
 * 0 (a resend's XOR is its 0x40). Every reply echoes ctrl-less cmd, sub and seq, and starts its
 * body with the error code. 1/6 and 1/7 come without the XOR byte. A frame with a wrong key gets
 * error 6; a bad XOR is dropped; a resend of a request already answered gets the same reply.
 *
 * Commands are handled by (cmd, sub): {@link #on(int, int, Handler)}. The account (10/x), net
 * (7/x) and bus (1/6, 1/7) commands are here; other commands register their own handlers on the
 * running server (e.g. from a class of their own, started in {@link #BusServer()}) and keep their
 * state per user in {@link User#part(Class, Supplier)}.
 *
 * The SMS and voice gateway is a host's part: the server prints the code it "sends", and a test
 * reads it with {@link #code(String)}. Seed users: stubs/server/data/bus/users.json.
 */
public class BusServer implements StandIns.Server {

	public static final int LOOKUP_PORT = 8500;
	public static final int MAIN_PORT = 8501;
	static final String HOST = "127.0.0.1";

	// error codes the client handles
	public static final int OK = 0, BAD_CMD = 2, BAD_PARAMS = 3, BAD_KEY = 6, NOT_REGISTERED = 30,
			WRONG_CODE = 50, BAD_PHONE = 51, SESSION_ERROR = 52, NO_PERMISSION = 55;

	/** Net state bits as the client reads them: step (&0x0F) and authed (0x20). */
	public static final int NET_AUTHED = 0x20, STEP_OPEN = 1, STEP_FAST = 2;

	/** A session unheard of for this long is off the bus (the heartbeat comes every 60 s). */
	static final long IDLE_MS = 5 * 60 * 1000L;

	private static volatile BusServer current;

	/** One command's work: read the request from the call, write the reply after the error. */
	public interface Handler {
		void handle(Call call) throws Exception;
	}

	/** A user as the server keeps it. Other commands keep their own state in {@link #part}. */
	public static class User {
		public int id;
		public String phone; // null for an anonymous user
		public String mac; // the device of an anonymous user
		public int points;
		/** the day of the last check-in (PointsCommands' 11/1); a login tells whether it is today */
		public String checkInDay;
		public int vipLevel;
		public int vipExpire;
		private final transient Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();

		@SuppressWarnings("unchecked")
		public synchronized <T> T part(Class<T> type, Supplier<T> create) {
			Object part = parts.get(type);
			if (part == null) {
				part = create.get();
				parts.put(type, part);
			}
			return (T) part;
		}
	}

	/** A session of a user on a device; its net state is the bus router's record of it. */
	public static class Session {
		public final byte[] id;
		public final User user;
		public int netState;
		boolean onBus = true;
		long seen = System.currentTimeMillis();

		Session(byte[] id, User user) {
			this.id = id;
			this.user = user;
		}
	}

	/** A thrown error: the reply carries only the code. */
	public static class Error extends Exception {
		final int code;

		public Error(int code) {
			super("error " + code);
			this.code = code;
		}
	}

	/** One request being answered: reads its body, writes the reply body after the error code. */
	public class Call {
		public final int cmd, sub, seq;
		/** The caller's device: its address on the bus network, as the bus router knows it. */
		public String device;
		final byte[] frame;
		final int end;
		int pos = 8;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Call(byte[] frame, int end) {
			this.frame = frame;
			this.end = end;
			this.cmd = frame[6] & 0xff;
			this.sub = frame[7] & 0xff;
			this.seq = frame[1] & 0xff;
		}

		public long num() throws Error {
			if (pos >= end) {
				throw new Error(BAD_PARAMS);
			}
			int head = frame[pos++] & 0xff;
			int extra = Math.min(8, Integer.numberOfLeadingZeros(~head << 24));
			long n = extra >= 7 ? 0 : head & (0xff >> (extra + 1));
			if (pos + extra > end) {
				throw new Error(BAD_PARAMS);
			}
			for (int i = 0; i < extra; i++) {
				n = n << 8 | (frame[pos++] & 0xff);
			}
			return n;
		}

		public byte[] bytes() throws Error {
			long len = num();
			if (len < 0 || pos + len > end) {
				throw new Error(BAD_PARAMS);
			}
			byte[] b = new byte[(int) len];
			System.arraycopy(frame, pos, b, 0, b.length);
			pos += b.length;
			return b;
		}

		public String str() throws Error {
			return new String(bytes(), StandardCharsets.UTF_8);
		}

		/** The session the request names: 52 if the server never gave it. */
		public Session session() throws Error {
			Session s;
			synchronized (BusServer.this) {
				s = sessions.get(hex(bytes()));
			}
			if (s == null) {
				throw new Error(SESSION_ERROR);
			}
			return s;
		}

		/** A session that is on the bus: 30 if it went idle (the client logs in again). */
		public Session busSession() throws Error {
			Session s = session();
			synchronized (BusServer.this) {
				if (System.currentTimeMillis() - s.seen > IDLE_MS) {
					s.onBus = false;
				}
				if (!s.onBus) {
					throw new Error(NOT_REGISTERED);
				}
				s.seen = System.currentTimeMillis();
			}
			return s;
		}

		public Call num(long n) {
			byte[] b = new byte[9];
			int len = zip(b, n);
			out.write(b, 0, len);
			return this;
		}

		public Call str(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			num(b.length);
			out.write(b, 0, b.length);
			return this;
		}

		public Call raw(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		/** LoginResp: userId, session, points, check-in, VIP level, VIP expiry. */
		public Call login(Session s) {
			num(s.user.id).num(s.id.length).raw(s.id);
			int checkIn = PointsCommands.today().equals(s.user.checkInDay) ? 1 : 0;
			return num(s.user.points).num(checkIn).num(s.user.vipLevel).num(s.user.vipExpire);
		}
	}

	private final DatagramSocket lookup;
	private final DatagramSocket main;
	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, User> phones = new HashMap<String, User>();
	private final Map<String, User> devices = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> temporary = new HashMap<String, Long>();
	private final Map<String, byte[]> answered = new LinkedHashMap<String, byte[]>(64, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
			return size() > 256;
		}
	};
	private final SecureRandom random = new SecureRandom();
	private volatile int key;
	private int nextUser = 10001;
	private volatile boolean garble; // test's bad frame: the next reply goes with a wrong XOR
	volatile int lookups;
	volatile int resends;
	volatile int signal = 4;
	volatile String line = "深圳-南山-科技园:广州-天河-体育中心";

	public BusServer() throws Exception {
		key = random.nextInt() & 0x7fffffff;
		InetAddress host = InetAddress.getByName(HOST);
		lookup = new DatagramSocket(new InetSocketAddress(host, LOOKUP_PORT));
		main = new DatagramSocket(new InetSocketAddress(host, MAIN_PORT));
		seed();
		accountCommands();
		netCommands();
		busCommands();
		current = this;
		PointsCommands.register(this);
		listen(lookup, "bus-lookup");
		listen(main, "bus-main");
	}

	/** Registers the work of one command; a later registration replaces an earlier one. */
	public synchronized void on(int cmd, int sub, Handler handler) {
		handlers.put(cmd << 8 | sub, handler);
	}

	/** The running server, for commands registered from elsewhere and for tests. */
	public static BusServer current() {
		return current;
	}

	// ---- the static calls of the tests (the host's part) ----

	/** The last code "sent" by SMS or voice to this phone, or null. */
	public static String code(String phone) {
		BusServer s = current;
		synchronized (s) {
			return s.codes.get(phone);
		}
	}

	/** The user with this phone, or null. */
	public static User user(String phone) {
		BusServer s = current;
		synchronized (s) {
			return s.phones.get(phone);
		}
	}

	/** The user that this session (hex, as the client stores it) belongs to, or null. */
	public static Session session(String hex) {
		BusServer s = current;
		synchronized (s) {
			return s.sessions.get(hex.toLowerCase());
		}
	}

	/** When this device (its address) was last granted temporary access (7/6), or 0. */
	public static long temporary(String device) {
		BusServer s = current;
		synchronized (s) {
			Long granted = s.temporary.get(device);
			return granted == null ? 0 : granted;
		}
	}

	/** The bus forgets every session, as after its router restarts: each gets 30 until 10/5. */
	public static void leaveBus() {
		BusServer s = current;
		synchronized (s) {
			for (Session session : s.sessions.values()) {
				session.onBus = false;
			}
		}
	}

	/** The server ends every session of this account: each then gets 52 (the client logs out). */
	public static void endSessions(String phone) {
		BusServer s = current;
		synchronized (s) {
			s.sessions.values().removeIf(session -> phone.equals(session.user.phone));
		}
	}

	/** The server takes a new key, so a client with the old one gets 6 and looks it up again. */
	public static void newKey() {
		current.key = current.random.nextInt() & 0x7fffffff;
	}

	/** The next reply arrives with a wrong XOR byte. */
	public static void garbleReply() {
		current.garble = true;
	}

	public static int lookups() {
		return current.lookups;
	}

	/** Resends (0x40) answered with the reply already given. */
	public static int resends() {
		return current.resends;
	}

	// ---- account: 10/x ----

	private void accountCommands() {
		// 10/0 heartbeat: sess, lng, lat
		on(10, 0, call -> {
			call.busSession();
			call.num();
			call.num();
		});
		// 10/1 code by SMS (1) or voice (2): type, phone
		on(10, 1, call -> {
			long type = call.num();
			String phone = call.str();
			if (type != 1 && type != 2) {
				throw new Error(BAD_PARAMS);
			}
			if (!phone.matches("1\\d{10}")) {
				throw new Error(BAD_PHONE);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			synchronized (this) {
				codes.put(phone, code);
			}
			System.out.println("BusServer: " + (type == 1 ? "SMS" : "voice") + " code " + code
					+ " to " + phone);
		});
		// 10/2 login with phone and code: phone, code, phone block
		on(10, 2, call -> {
			String phone = call.str();
			String code = call.str();
			String mac = phoneBlock(call);
			if (!phone.matches("1\\d{10}")) {
				throw new Error(BAD_PHONE);
			}
			Session s;
			synchronized (this) {
				if (!code.equals(codes.get(phone))) {
					throw new Error(WRONG_CODE);
				}
				codes.remove(phone);
				User user = phones.get(phone);
				if (user == null) {
					user = newUser(phone, mac);
				}
				s = newSession(user);
			}
			call.login(s);
		});
		// 10/3 anonymous login: phone block; one anonymous user per device
		on(10, 3, call -> {
			String mac = phoneBlock(call);
			Session s;
			synchronized (this) {
				User user = devices.get(mac);
				if (user == null) {
					user = newUser(null, mac);
					devices.put(mac, user);
				}
				s = newSession(user);
			}
			call.login(s);
		});
		// 10/5 account (auto login): sess; puts the session back on the bus
		on(10, 5, call -> {
			Session s = call.session();
			synchronized (this) {
				s.onBus = true;
				s.seen = System.currentTimeMillis();
			}
			call.login(s);
		});
		// 10/0x63 logout: sess
		on(10, 0x63, call -> {
			Session s = call.session();
			synchronized (this) {
				sessions.remove(hex(s.id));
			}
		});
	}

	/** mac, netType, channel, 1, model, imsi, mac: the device is its mac. */
	private static String phoneBlock(Call call) throws Error {
		String mac = call.str();
		call.num();
		call.num();
		call.num();
		call.str();
		call.str();
		call.str();
		return mac;
	}

	// ---- net: 7/x, on the session's record on the bus (7/6: the device's) ----

	private void netCommands() {
		// 7/1 open the net (after the ad): sess, 0
		on(7, 1, call -> {
			Session s = call.busSession();
			synchronized (this) {
				if ((s.netState & NET_AUTHED) == 0) {
					s.netState = NET_AUTHED | STEP_OPEN;
				}
			}
			call.num(s.netState);
		});
		// 7/2 speed up (after the ad): sess, 0; only an open net
		on(7, 2, call -> {
			Session s = call.busSession();
			synchronized (this) {
				if ((s.netState & NET_AUTHED) == 0) {
					throw new Error(NO_PERMISSION);
				}
				s.netState = NET_AUTHED | STEP_FAST;
			}
			call.num(s.netState);
		});
		// 7/3 sync: sess
		on(7, 3, call -> call.num(call.busSession().netState));
		// 7/6 temporary access before auth (the food app's buy and sign-in): no body; the device
		// that asks gets it
		on(7, 6, call -> {
			synchronized (this) {
				temporary.put(call.device, System.currentTimeMillis());
			}
		});
	}

	// ---- bus: 1/6 line, 1/7 signal (no XOR byte in the request) ----

	private void busCommands() {
		on(1, 6, call -> {
			byte[] b = line.getBytes(StandardCharsets.UTF_8);
			call.raw(new byte[] {(byte) b.length}).raw(b);
		});
		on(1, 7, call -> call.num(signal));
	}

	// ---- state ----

	private void seed() throws IOException {
		File file = new File("stubs/server/data/bus/users.json");
		Seed[] seeded = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()),
				StandardCharsets.UTF_8), Seed[].class);
		for (Seed user : seeded) {
			User u = newUser(user.phone, null);
			u.points = user.points;
			if (user.checkInDaysAgo != null) {
				u.checkInDay = PointsCommands.day(PointsCommands.now() - user.checkInDaysAgo * PointsCommands.DAY);
			}
			u.vipLevel = user.vipLevel;
			u.vipExpire = user.vipExpire;
		}
	}

	/** A seed user: its last check-in counted back from today. */
	private static class Seed extends User {
		Integer checkInDaysAgo;
	}

	private User newUser(String phone, String mac) {
		User user = new User();
		user.id = nextUser++;
		user.phone = phone;
		user.mac = mac;
		if (phone != null) {
			phones.put(phone, user);
		}
		return user;
	}

	private Session newSession(User user) {
		byte[] id = new byte[16];
		random.nextBytes(id);
		Session s = new Session(id, user);
		sessions.put(hex(id), s);
		return s;
	}

	// ---- frames ----

	private void listen(final DatagramSocket socket, String name) {
		Thread thread = new Thread(() -> {
			byte[] buf = new byte[512];
			while (!socket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
					byte[] frame = new byte[packet.getLength()];
					System.arraycopy(buf, 0, frame, 0, frame.length);
					byte[] reply = socket == lookup ? lookup(frame) : answer(frame, packet.getSocketAddress());
					if (reply != null) {
						garbled(reply);
						socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
					}
				} catch (Exception e) {
					if (!socket.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized void garbled(byte[] reply) {
		if (garble) {
			garble = false;
			reply[reply.length - 1] ^= 0x55;
		}
	}

	/** 1/1 lookup: version, 1, the address asked for; answers type, id, ip, port, key. */
	private byte[] lookup(byte[] frame) throws Exception {
		if (frame.length < 9 || frame[6] != 1 || frame[7] != 1 || !checked(frame)) {
			return null;
		}
		lookups++;
		Call call = new Call(frame, frame.length - 1);
		call.num();
		call.num();
		call.num();
		byte[] ip = InetAddress.getByName(HOST).getAddress();
		int ipInt = (ip[0] & 0xff) << 24 | (ip[1] & 0xff) << 16 | (ip[2] & 0xff) << 8 | ip[3] & 0xff;
		call.num(1).str("bus-1").num(ipInt).num(MAIN_PORT).num(key);
		return reply(frame, OK, call.out.toByteArray());
	}

	private byte[] answer(byte[] frame, SocketAddress from) {
		if (frame.length < 8) {
			return null;
		}
		int cmd = frame[6] & 0xff, sub = frame[7] & 0xff;
		boolean unchecked = cmd == 1 && (sub == 6 || sub == 7);
		if (!unchecked && !checked(frame)) {
			return null;
		}
		String id = from + " " + cmd + "-" + sub + "-" + (frame[1] & 0xff);
		boolean resend = (frame[0] & 0x40) != 0;
		synchronized (this) {
			byte[] earlier = answered.get(id);
			if (resend && earlier != null) {
				resends++;
				return earlier.clone();
			}
		}
		int frameKey = (frame[2] & 0xff) << 24 | (frame[3] & 0xff) << 16 | (frame[4] & 0xff) << 8
				| frame[5] & 0xff;
		byte[] reply;
		if (frameKey != key) {
			reply = reply(frame, BAD_KEY, new byte[0]);
		} else {
			Handler handler;
			synchronized (this) {
				handler = handlers.get(cmd << 8 | sub);
			}
			Call call = new Call(frame, unchecked ? frame.length : frame.length - 1);
			call.device = ((InetSocketAddress) from).getAddress().getHostAddress();
			int error = OK;
			try {
				if (handler == null) {
					throw new Error(BAD_CMD);
				}
				handler.handle(call);
			} catch (Error e) {
				error = e.code;
			} catch (Exception e) {
				e.printStackTrace();
				error = 1;
			}
			reply = reply(frame, error, error == OK ? call.out.toByteArray() : new byte[0]);
		}
		synchronized (this) {
			answered.put(id, reply.clone());
		}
		return reply;
	}

	/** The frame's XOR is 0; a resend's is the 0x40 added to its ctrl after the XOR byte was made. */
	private static boolean checked(byte[] frame) {
		int x = 0;
		for (byte b : frame) {
			x ^= b;
		}
		return (x & 0xff) == (frame[0] & 0x40);
	}

	private static byte[] reply(byte[] request, int error, byte[] body) {
		byte[] e = new byte[9];
		int elen = zip(e, error);
		byte[] frame = new byte[8 + elen + body.length + 1];
		System.arraycopy(request, 0, frame, 0, 8);
		frame[0] = 0;
		System.arraycopy(e, 0, frame, 8, elen);
		System.arraycopy(body, 0, frame, 8 + elen, body.length);
		byte x = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			x ^= frame[i];
		}
		frame[frame.length - 1] = x;
		return frame;
	}

	/** NumberZip: leading 1-bits of the first byte count the bytes that follow, big endian. */
	static int zip(byte[] b, long n) {
		int extra = 0;
		while (extra < 8 && (n >>> (7 * (extra + 1))) != 0) {
			extra++;
		}
		if (extra == 8) {
			b[0] = (byte) 0xff;
		} else {
			b[0] = (byte) ((0xff00 >> extra) | (n >>> (8 * extra)));
		}
		for (int i = 1; i <= extra; i++) {
			b[i] = (byte) (n >>> (8 * (extra - i)));
		}
		return extra + 1;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	@Override
	public void stop() {
		lookup.close();
		main.close();
	}
}
