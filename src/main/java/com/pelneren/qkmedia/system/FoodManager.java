package com.pelneren.qkmedia.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.CollectShop;
import com.pelneren.qkmedia.data.Coupon;
import com.pelneren.qkmedia.data.FoodShop;
import com.pelneren.qkmedia.data.FoodVideo;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.protocol.request.GetResourceFilesCallable;
import com.pelneren.qkmedia.protocol.response.ResponseQueryMyCoupon.ResponseCouponInfo;
import com.pelneren.qkmedia.task.DownloadFileTask;
import com.pelneren.qkmedia.util.ThreadHandler;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.task.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * Food and shop data: downloads the shop database (shop/v1.su2db) into db_food, keeps its shops,
 * food videos and coupons in memory, and answers the user's collected shops from db_difi.
 */
public class FoodManager implements Handler.Callback {

	/**
	 * Ordinals travel in Message.arg1, so the order must stay.
	 */
	public static enum DownloadStatusCode {
		success, error, resNotFound
	}

	final String TAG = getClass().getSimpleName();
	static final String LOG_FOOD = "log_food";
	final String DB_NAME = "db_food";
	static final String PREFERENCE_NAME = "prf";
	static final String FOODDB_LASTMODIFY = "fooddb_lastmodify";
	final int MSG_WHAT_GET_FOOD_DB = 0x0090;

	static FoodManager instance;

	Context mCtx;
	Handler mHandler;
	CountDownLatch downloadCompleteLatch;
	DownloadStatusCode downloadStatusCode = DownloadStatusCode.success;
	Future<?> foodFilesTask;
	Future<?> shopFilesTask;

	List<FoodShop> foodShops = new ArrayList<FoodShop>();
	List<FoodVideo> foodVideos = new ArrayList<FoodVideo>();
	List<Coupon> coupons = new ArrayList<Coupon>();

	public static FoodManager getInstance() {
		if (instance == null) {
			synchronized (FoodManager.class) {
				if (instance == null) {
					instance = new FoodManager(MyApplication.getInstans());
				}
			}
		}
		return instance;
	}

	public FoodManager(Context ctx) {
		mCtx = ctx;
		mHandler = ThreadHandler.getInstans().getThreadHandler(this);
	}

	/**
	 * Downloads the food database (a 304 keeps the copy on disk) and reloads the caches; blocks
	 * until that is done, so it must not run on the UI thread. A call made while a download runs
	 * waits for it and returns its result.
	 */
	public DownloadStatusCode requestFoodListSync() throws InterruptedException {
		CountDownLatch latch;
		boolean isCreate;
		synchronized (this) {
			isCreate = downloadCompleteLatch == null || downloadCompleteLatch.getCount() == 0;
			if (isCreate) {
				downloadCompleteLatch = new CountDownLatch(1);
			}
			latch = downloadCompleteLatch;
		}
		if (!isCreate) {
			Logger.logI(TAG, LOG_FOOD, "requestFoodListSync->have downloading..  waiting.");
			latch.await();
			return downloadStatusCode;
		}
		Logger.logI(TAG, LOG_FOOD, "requestFoodListSync->begin");
		downloadStatusCode = DownloadStatusCode.error;
		// The id lists of the resources present on this bus, fetched while the database downloads.
		foodFilesTask = ThreadPool.getInstance().submitTask(new GetResourceFilesCallable(RequestHelper.GET_FOOD_FILES));
		shopFilesTask = ThreadPool.getInstance().submitTask(new GetResourceFilesCallable(RequestHelper.GET_SHOP_FILES));
		String url = RequestHelper.RES_FOOD_URL;
		if (RequestHelper.isTestUrl && !NetworkManager.getInstance().isConnectedDifi()) {
			url = RequestHelper.RES_FOOD_URL_3180;
		}
		String dbPath = "/data/data/" + mCtx.getPackageName() + "/databases/" + DB_NAME;
		DownloadFileTask task = new DownloadFileTask(mHandler, url, dbPath,
				getPreferences().getString(FOODDB_LASTMODIFY, null), MSG_WHAT_GET_FOOD_DB);
		TaskManager.getInstance().addTask(task);
		latch.await();
		Logger.logI(TAG, LOG_FOOD, "requestFoodListSync->end status={}", downloadStatusCode);
		return downloadStatusCode;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_WHAT_GET_FOOD_DB) {
			onDownloadDB(msg);
		}
		return false;
	}

	private void onDownloadDB(Message msg) {
		try {
			Logger.logI(TAG, LOG_FOOD, "onDownloadDB->msg.arg1={}(0 is success)", msg.arg1);
			// arg1 0 is success (or not modified) with Last-Modified in obj, 10 is not found.
			if (msg.arg1 == 0) {
				if (msg.obj != null) {
					getPreferences().edit().putString(FOODDB_LASTMODIFY, (String) msg.obj).commit();
				}
				loadFoodDb();
				downloadStatusCode = DownloadStatusCode.success;
			} else if (msg.arg1 == 10) {
				downloadStatusCode = DownloadStatusCode.resNotFound;
			} else {
				downloadStatusCode = DownloadStatusCode.error;
			}
		} catch (Exception e) {
			Logger.logE(TAG, LOG_FOOD, "onDownloadDB->exception={}", e.getMessage());
			downloadStatusCode = DownloadStatusCode.error;
		} finally {
			// Waiting callers read downloadStatusCode as soon as they wake, so it is set first.
			if (downloadCompleteLatch != null) {
				downloadCompleteLatch.countDown();
			}
		}
	}

	/**
	 * Reads the three tables in sort order and keeps only the rows whose id the bus lists, as the
	 * video manager does: an empty or failed id lookup keeps every row. An empty table reads as
	 * null.
	 */
	private void loadFoodDb() {
		DBManager dbManager = DBManager.create(mCtx, DB_NAME, 1);
		try {
			Dao<FoodShop> shopDao = dbManager.createDao(FoodShop.class);
			Dao<FoodVideo> videoDao = dbManager.createDao(FoodVideo.class);
			Dao<Coupon> couponDao = dbManager.createDao(Coupon.class);
			dbManager.open();
			List<FoodShop> shops = shopDao.queryByCondition(shopDao.newCondBuilder().order("sort", true));
			List<FoodVideo> videos = videoDao.queryByCondition(videoDao.newCondBuilder().order("sort", true));
			List<Coupon> couponList = couponDao.queryByCondition(couponDao.newCondBuilder().order("sort", true));
			List<String> shopIds = getResourceFiles(shopFilesTask);
			List<String> foodIds = getResourceFiles(foodFilesTask);
			synchronized (this) {
				foodShops.clear();
				for (FoodShop shop : shops == null ? new ArrayList<FoodShop>() : shops) {
					if (shopIds.isEmpty() || shopIds.contains(String.valueOf(shop.getShop_id()))) {
						foodShops.add(shop);
					}
				}
				foodVideos.clear();
				for (FoodVideo video : videos == null ? new ArrayList<FoodVideo>() : videos) {
					if (foodIds.isEmpty() || foodIds.contains(String.valueOf(video.getId()))) {
						foodVideos.add(video);
					}
				}
				coupons.clear();
				if (couponList != null) {
					coupons.addAll(couponList);
				}
			}
			Logger.logI(TAG, LOG_FOOD, "loadFoodDb->shops={} videos={} coupons={}", foodShops.size(),
					foodVideos.size(), coupons.size());
		} finally {
			dbManager.close();
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> getResourceFiles(Future<?> task) {
		try {
			if (task != null && task.get() != null) {
				return (List<String>) task.get();
			}
		} catch (Exception e) {
			Logger.logE(TAG, LOG_FOOD, "getResourceFiles->exception={}", e.getMessage());
		}
		return new ArrayList<String>();
	}

	private SharedPreferences getPreferences() {
		return mCtx.getSharedPreferences(PREFERENCE_NAME, 0);
	}

	/**
	 * Shops first, then food videos, each in sort order.
	 */
	public synchronized List<Object> getFoodList() {
		List<Object> list = new ArrayList<Object>(foodShops);
		list.addAll(foodVideos);
		return list;
	}

	/**
	 * The cities of the food list without repeats, in list order.
	 */
	public synchronized List<String> getCityList() {
		List<String> cities = new ArrayList<String>();
		for (FoodShop shop : foodShops) {
			if (shop.getCity() != null && !cities.contains(shop.getCity())) {
				cities.add(shop.getCity());
			}
		}
		for (FoodVideo video : foodVideos) {
			if (video.getCity() != null && !cities.contains(video.getCity())) {
				cities.add(video.getCity());
			}
		}
		return cities;
	}

	public synchronized List<FoodShop> getFoodShopList() {
		return new ArrayList<FoodShop>(foodShops);
	}

	public synchronized FoodShop getFoodShopShopByshop_id(int shopId) {
		for (FoodShop shop : foodShops) {
			if (shop.getShop_id() == shopId) {
				return shop;
			}
		}
		return null;
	}

	/**
	 * The shop's first coupon in sort order, or null.
	 */
	public synchronized Coupon getCouponByshopId(int shopId) {
		for (Coupon coupon : coupons) {
			if (coupon.getShopId() == shopId) {
				return coupon;
			}
		}
		return null;
	}

	/**
	 * One Coupon for each coupon the user holds, in the server's order: a copy of the coupon whose
	 * id is the record's couponInfoId, carrying the record. Records of unknown coupons are left
	 * out.
	 */
	public synchronized ArrayList<Coupon> getCouponListById(ArrayList<ResponseCouponInfo> infos) {
		ArrayList<Coupon> list = new ArrayList<Coupon>();
		for (ResponseCouponInfo info : infos) {
			for (Coupon coupon : coupons) {
				if (coupon.getId() == info.couponInfoId) {
					Coupon copy = new Coupon();
					copy.setId(coupon.getId());
					copy.setName(coupon.getName());
					copy.setRule(coupon.getRule());
					copy.setType(coupon.getType());
					copy.setPrice(coupon.getPrice());
					copy.setExpire(coupon.getExpire());
					copy.setShopId(coupon.getShopId());
					copy.setShoptype(coupon.getShoptype());
					copy.couponInfo = info;
					list.add(copy);
					break;
				}
			}
		}
		return list;
	}

	public synchronized boolean isCouponsEmpty() {
		return coupons.isEmpty();
	}

	public synchronized boolean isFoodShopsEmpty() {
		return foodShops.isEmpty();
	}

	/**
	 * The collected shops' table in db_difi, opened again if ShopInfoActivity closed it; null when
	 * the database cannot be opened.
	 */
	private Dao<CollectShop> getCollectShopDao() {
		DBManager dbManager = DataManager.getInstance().getDBManager(DataManager.DB_NAME_DIFI);
		if (dbManager == null) {
			return null;
		}
		Dao<CollectShop> dao = dbManager.createDao(CollectShop.class);
		dbManager.open();
		return dao;
	}

	/**
	 * The shops the user collected; null when there are none, which CollectedShopActivity shows
	 * as "not found".
	 */
	public List<CollectShop> getCollectShopList() {
		Dao<CollectShop> dao = getCollectShopDao();
		return dao == null ? null : dao.queryAll();
	}

	public boolean hasCollected(int shopId) {
		Dao<CollectShop> dao = getCollectShopDao();
		return dao != null && dao.queryById(shopId) != null;
	}

	public boolean delCollectShopById(int shopId) {
		Dao<CollectShop> dao = getCollectShopDao();
		return dao != null && dao.deleteById(shopId);
	}

	/**
	 * Drops the cached data; the next request downloads and loads it again.
	 */
	public synchronized void clearData() {
		foodShops.clear();
		foodVideos.clear();
		coupons.clear();
	}
}
