package standin;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

/**
 * The points commands of the bus server stand-in ({@link BusServer}): check-in 11/1, share 11/2,
 * ad videos 11/3, app tasks 11/4 and 11/5, lottery 12/1 to 12/3, VIP order 13/1 and coupons 14/1.
 * Each user's check-in day, shares, watched videos, app steps, draws, coupons and orders are the
 * user's {@link Points}; the points themselves are the user's, and never go below zero. The award
 * stock and the winners are kept here. Lotteries, awards, app steps and video points are read from
 * the seed SQL that the resource server serves to the app (data/difi/lottery/v1.sql,
 * data/res/qkmedia/games/v2.sql, data/res/qkmedia/ad/v3.sql); data/bus/points.json holds the
 * earlier draws and coupons of the seed users.
 */
public final class PointsCommands {

	public static final int CHECK_IN_POINTS = 10, SHARE_POINTS = 20;
	static final int TOO_FREQUENT = 5, NOT_ENOUGH_POINTS = 53, LOTTERY_EXPIRED = 56;
	/** Draw status bits (the mask of 12/3): no prize, a prize, a prize handed over (a coupon). */
	public static final int NO_PRIZE = 1, PRIZE = 2, HANDED = 4;
	/** Award flags: a coupon (commodity_id is its ticket_id), a big prize (12/1 flag 1). */
	static final int AWARD_COUPON = 1, AWARD_BIG = 2;
	static final int PAGE = 10;
	static final long DAY = 24 * 3600;

	/** A user's points state besides the points. */
	public static class Points {
		long checkInFlag;
		String shareDay;
		int shares;
		final Set<Long> videos = new HashSet<Long>();
		/** app id to the actions done (1 download, 2 install, 4 run) */
		final Map<Integer, Integer> apps = new HashMap<Integer, Integer>();
		public final List<Draw> draws = new ArrayList<Draw>();
		long lastFlag;
		Draw lastDraw;
		public final List<Coupon> coupons = new ArrayList<Coupon>();
		public final List<Order> orders = new ArrayList<Order>();
	}

	public static class Draw {
		public int id, lotteryId, awardId, status, userId;
		public long ts;
		String phone;
	}

	public static class Coupon {
		public int id;
		public String code;
		public long accepted, expires, used;

		/** 1 usable, 2 used, 3 expired, as MyCouponActivity shows them. */
		public int status() {
			return used > 0 ? 2 : expires < now() ? 3 : 1;
		}
	}

	public static class Order {
		public int id, type, num;
		public long ts;
	}

	static class Lottery {
		int id, consume, daily;
		String commenced, expired;
	}

	static class Award {
		int id, lotteryId, commodityId, stock, flags;
	}

	private static volatile PointsCommands current;

	private final Map<Integer, Lottery> lotteries = new LinkedHashMap<Integer, Lottery>();
	private final Map<Integer, Award> awards = new LinkedHashMap<Integer, Award>();
	/** app id to action to points */
	private final Map<Integer, Map<Integer, Integer>> appSteps = new LinkedHashMap<Integer, Map<Integer, Integer>>();
	private final Map<Long, Integer> videoPoints = new HashMap<Long, Integer>();
	private final List<Draw> winners = new ArrayList<Draw>();
	private final Random random = new Random(1);
	private int nextDraw = 1, nextOrder = 880001;

	/** Reads the seed data and registers the commands on the bus server. */
	static void register(BusServer server) throws Exception {
		PointsCommands points = new PointsCommands();
		points.seed();
		points.on(server);
		current = points;
	}

	// ---- the static calls of the tests ----

	/** The points state of the user with this phone. */
	public static Points of(String phone) {
		BusServer.User user = BusServer.user(phone);
		synchronized (current) {
			return points(user);
		}
	}

	/** The stock left of an award. */
	public static int stock(int awardId) {
		synchronized (current) {
			return current.awards.get(awardId).stock;
		}
	}

	private void on(BusServer server) {
		// 11/1 check-in: sess, flag; once a day, the reply's flag is that of the day's check-in
		server.on(11, 1, call -> {
			BusServer.User user = call.session().user;
			long flag = call.num();
			synchronized (this) {
				Points p = points(user);
				int point = 0;
				if (!today().equals(user.checkInDay)) {
					user.checkInDay = today();
					p.checkInFlag = flag;
					point = add(user, CHECK_IN_POINTS);
				}
				call.num(point).num(user.points).num(p.checkInFlag).num(now());
			}
		});
		// 11/2 share: sess, way, content, who; the day's first share earns the points
		server.on(11, 2, call -> {
			BusServer.User user = call.session().user;
			call.str();
			call.str();
			call.str();
			synchronized (this) {
				Points p = points(user);
				if (!today().equals(p.shareDay)) {
					p.shareDay = today();
					p.shares = 0;
				}
				p.shares++;
				int point = p.shares == 1 ? add(user, SHARE_POINTS) : 0;
				call.num(p.shares).num(point).num(user.points).num(now());
			}
		});
		// 11/3 watched ad video: sess, resVer, videoId, flag, ts; each video earns once
		server.on(11, 3, call -> {
			BusServer.User user = call.session().user;
			call.num();
			long video = call.num();
			synchronized (this) {
				Integer points = videoPoints.get(video);
				if (points == null) {
					throw new BusServer.Error(BusServer.BAD_PARAMS);
				}
				int point = points(user).videos.add(video) ? add(user, points) : 0;
				call.num(point).num(user.points);
			}
		});
		// 11/4 app task states: sess, resVer, page; the last page answers its own number
		server.on(11, 4, call -> {
			BusServer.User user = call.session().user;
			call.num();
			int page = (int) call.num();
			synchronized (this) {
				List<Integer> ids = new ArrayList<Integer>(appSteps.keySet());
				int from = Math.min(page * PAGE, ids.size()), to = Math.min(from + PAGE, ids.size());
				call.num(to < ids.size() ? page + 1 : page).num(to - from);
				for (int id : ids.subList(from, to)) {
					Integer done = points(user).apps.get(id);
					call.num(id).num(0).num(done == null ? 0 : done);
				}
			}
		});
		// 11/5 app task step: sess, resVer, appId, action, flag, ts; each step earns once
		server.on(11, 5, call -> {
			BusServer.User user = call.session().user;
			call.num();
			int app = (int) call.num();
			int action = (int) call.num();
			synchronized (this) {
				Map<Integer, Integer> steps = appSteps.get(app);
				if (steps == null || (action != 1 && action != 2 && action != 4)) {
					throw new BusServer.Error(BusServer.BAD_PARAMS);
				}
				Map<Integer, Integer> done = points(user).apps;
				int before = done.containsKey(app) ? done.get(app) : 0;
				int point = 0;
				if ((before & action) == 0) {
					done.put(app, before | action);
					point = add(user, steps.containsKey(action) ? steps.get(action) : 0);
				}
				call.num(app).num(0).num(done.get(app)).num(point).num(user.points);
			}
		});
		// 12/1 latest winners: sess, lotteryId, flag (1 big prizes only), num, page
		server.on(12, 1, call -> {
			call.session();
			int lottery = (int) call.num();
			int flag = (int) call.num();
			int num = (int) Math.max(1, call.num());
			int page = (int) call.num();
			synchronized (this) {
				List<Draw> list = new ArrayList<Draw>();
				for (int i = winners.size() - 1; i >= 0; i--) {
					Draw d = winners.get(i);
					if (d.lotteryId == lottery && (flag != 1 || (awards.get(d.awardId).flags & AWARD_BIG) != 0)) {
						list.add(d);
					}
				}
				int from = Math.min(page * num, list.size()), to = Math.min(from + num, list.size());
				call.num(lottery).num(flag).num(to < list.size() ? page + 1 : page).num(to - from);
				for (Draw d : list.subList(from, to)) {
					call.num(d.userId).str(masked(d.phone)).num(d.awardId).num(d.ts);
				}
			}
		});
		// 12/2 draw: sess, lotteryId, flag; a repeated flag answers the draw it made
		server.on(12, 2, call -> {
			BusServer.User user = call.session().user;
			int id = (int) call.num();
			long flag = call.num();
			synchronized (this) {
				Points p = points(user);
				Draw d = p.lastDraw;
				if (d == null || flag == 0 || flag != p.lastFlag || d.lotteryId != id) {
					d = draw(user, id);
					p.lastFlag = flag;
					p.lastDraw = d;
				}
				call.num(id).num(flag).num(user.points).num(d.awardId).num(d.status).num(d.ts);
			}
		});
		// 12/3 my draws: sess, lotteryId, offset, status mask; answers the next offset
		server.on(12, 3, call -> {
			BusServer.User user = call.session().user;
			int lottery = (int) call.num();
			int offset = (int) call.num();
			int mask = (int) call.num();
			synchronized (this) {
				List<Draw> list = new ArrayList<Draw>();
				List<Draw> draws = points(user).draws;
				for (int i = draws.size() - 1; i >= 0; i--) {
					Draw d = draws.get(i);
					if (d.lotteryId == lottery && (d.status & mask) != 0) {
						list.add(d);
					}
				}
				int from = Math.min(offset, list.size()), to = Math.min(from + PAGE, list.size());
				call.num(lottery).num(mask).num(to).num(to - from);
				for (Draw d : list.subList(from, to)) {
					call.num(d.id).num(d.lotteryId).num(d.awardId).num(d.status).num(d.ts);
				}
			}
		});
		// 13/1 VIP order: sess, type, num; the order is unpaid (payment is MM billing's part)
		server.on(13, 1, call -> {
			BusServer.User user = call.session().user;
			Order o = new Order();
			o.type = (int) call.num();
			o.num = (int) call.num();
			synchronized (this) {
				o.id = nextOrder++;
				o.ts = now();
				points(user).orders.add(o);
			}
			call.num(o.id).num(o.type).num(o.num).num(o.ts).num(0).num(0);
		});
		// 14/1 my coupons: sess, page, type, bizType, usedFlag (1 usable, 2 used or expired);
		// nextPage 0 ends the list
		server.on(14, 1, call -> {
			BusServer.User user = call.session().user;
			int page = (int) call.num();
			int type = (int) call.num();
			int bizType = (int) call.num();
			int used = (int) call.num();
			synchronized (this) {
				List<Coupon> list = new ArrayList<Coupon>();
				for (Coupon c : points(user).coupons) {
					if ((used & (c.status() == 1 ? 1 : 2)) != 0) {
						list.add(c);
					}
				}
				int from = Math.min(page * PAGE, list.size()), to = Math.min(from + PAGE, list.size());
				call.num(to < list.size() ? page + 1 : 0).num(type).num(bizType).num(used).num(to - from);
				for (Coupon c : list.subList(from, to)) {
					call.num(c.id).str(c.code).num(c.accepted).num(c.expires).num(c.used).num(c.status());
				}
			}
		});
	}

	/** One draw: open lottery, within the day's draws, points for it; an award in stock or none. */
	private Draw draw(BusServer.User user, int id) throws BusServer.Error {
		Lottery lottery = lotteries.get(id);
		if (lottery == null) {
			throw new BusServer.Error(BusServer.BAD_PARAMS);
		}
		if (today().compareTo(lottery.commenced) < 0 || today().compareTo(lottery.expired) > 0) {
			throw new BusServer.Error(LOTTERY_EXPIRED);
		}
		Points p = points(user);
		int today = 0;
		for (Draw d : p.draws) {
			if (d.lotteryId == id && day(d.ts).equals(today())) {
				today++;
			}
		}
		if (lottery.daily > 0 && today >= lottery.daily) {
			throw new BusServer.Error(TOO_FREQUENT);
		}
		if (user.points < lottery.consume) {
			throw new BusServer.Error(NOT_ENOUGH_POINTS);
		}
		add(user, -lottery.consume);
		Award none = null;
		int total = 0;
		for (Award a : awards.values()) {
			if (a.lotteryId == id) {
				total += a.stock;
				if (a.stock == 0 && none == null) {
					none = a;
				}
			}
		}
		// the stocked awards, weighted by their stock, and no prize as likely as all of them
		int pick = random.nextInt(2 * total + 1);
		Award won = null;
		for (Award a : awards.values()) {
			if (a.lotteryId == id && pick < a.stock && won == null) {
				won = a;
			}
			if (a.lotteryId == id) {
				pick -= a.stock;
			}
		}
		if (won == null) {
			won = none;
		}
		return record(user, id, won, now());
	}

	private Draw record(BusServer.User user, int lottery, Award award, long ts) {
		Draw d = new Draw();
		d.id = nextDraw++;
		d.lotteryId = lottery;
		d.userId = user.id;
		d.phone = user.phone;
		d.ts = ts;
		d.awardId = award == null ? 0 : award.id;
		d.status = award == null || award.stock == 0 ? NO_PRIZE : PRIZE;
		if (d.status == PRIZE) {
			award.stock--;
			if ((award.flags & AWARD_COUPON) != 0) {
				coupon(user, award.commodityId, ts, 30, 0);
				d.status |= HANDED;
			}
			winners.add(d);
		}
		points(user).draws.add(d);
		return d;
	}

	private void coupon(BusServer.User user, int id, long accepted, int validDays, long used) {
		Coupon c = new Coupon();
		c.id = id;
		c.code = String.format("%010d", random.nextInt(1000000000));
		c.accepted = accepted;
		c.expires = accepted + validDays * DAY;
		c.used = used;
		points(user).coupons.add(c);
	}

	/** Adds (or takes) points; they never go below zero. Answers the points added. */
	private static int add(BusServer.User user, int points) {
		int before = user.points;
		user.points = Math.max(0, user.points + points);
		return user.points - before;
	}

	private static Points points(BusServer.User user) {
		return user.part(Points.class, Points::new);
	}

	private static String masked(String phone) {
		return phone == null || phone.length() < 11 ? "" : phone.substring(0, 3) + "****" + phone.substring(7);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String today() {
		return day(now());
	}

	static String day(long ts) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ts * 1000));
	}

	// ---- seed ----

	private void seed() throws Exception {
		try (Connection db = load("difi/lottery/v1.sql"); Statement st = db.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT id, consume, daily, commenced, expired FROM table_lottery");
			while (rs.next()) {
				Lottery l = new Lottery();
				l.id = rs.getInt(1);
				l.consume = rs.getInt(2);
				l.daily = rs.getInt(3);
				l.commenced = rs.getString(4);
				l.expired = rs.getString(5);
				lotteries.put(l.id, l);
			}
			rs = st.executeQuery("SELECT id, lottery_id, commodity_id, commodity_sum, flags FROM table_lottery_awards");
			while (rs.next()) {
				Award a = new Award();
				a.id = rs.getInt(1);
				a.lotteryId = rs.getInt(2);
				a.commodityId = rs.getInt(3);
				a.stock = rs.getInt(4);
				a.flags = rs.getInt(5);
				awards.put(a.id, a);
			}
		}
		try (Connection db = load("res/qkmedia/games/v2.sql"); Statement st = db.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT app_id, action, points FROM table_app_points ORDER BY id");
			while (rs.next()) {
				Map<Integer, Integer> steps = appSteps.get(rs.getInt(1));
				if (steps == null) {
					steps = new HashMap<Integer, Integer>();
					appSteps.put(rs.getInt(1), steps);
				}
				steps.put(rs.getInt(2), rs.getInt(3));
			}
		}
		try (Connection db = load("res/qkmedia/ad/v3.sql"); Statement st = db.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT video_id, points FROM table_ad_points");
			while (rs.next()) {
				videoPoints.put(rs.getLong(1), rs.getInt(2));
			}
		}
		Seed seed = new Gson().fromJson(new String(Files.readAllBytes(
				new File("stubs/server/data/bus/points.json").toPath()), StandardCharsets.UTF_8), Seed.class);
		for (Seed.Item item : seed.draws) {
			Award award = awards.get(item.awardId);
			award.stock++;
			record(BusServer.user(item.phone), item.lotteryId, award, now() - item.daysAgo * DAY);
		}
		for (Seed.Item item : seed.coupons) {
			for (int i = 0; i < item.count; i++) {
				coupon(BusServer.user(item.phone), item.id, now() - item.daysAgo * DAY, item.validDays,
						item.usedDaysAgo > 0 ? now() - item.usedDaysAgo * DAY : 0);
			}
		}
	}

	static class Seed {
		static class Item {
			String phone;
			int lotteryId, awardId, id, count, validDays;
			long daysAgo, usedDaysAgo;
		}

		List<Item> draws, coupons;
	}

	/** The seed SQL of the resource server, in a database of its own (empty while it has none). */
	private static Connection load(String path) throws Exception {
		Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite::memory:", new Properties());
		File file = new File("stubs/server/data/" + path);
		String sql = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				: "CREATE TABLE table_app_points (app_id, action, points, id);"
						+ "\nCREATE TABLE table_ad_points (video_id, points);\n";
		try (Statement st = db.createStatement()) {
			for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
				if (statement.trim().length() > 0) {
					st.execute(statement);
				}
			}
		}
		return db;
	}
}
