/*
 * Fetches train-ticket departure cities, and destination cities for one departure city, through
 * ProtocolManager, and caches each list in a shared singleton so that later getStartCitysSync and
 * getDestinationCitysSync calls can reuse it. Each request method lets only one caller run its
 * fetch at a time. The first caller installs a one-count CountDownLatch under the instance lock,
 * and any concurrent caller blocks on that latch and then returns the shared downloadStatusCode.
 * The finally block counts the latch down and clears it, so the next call fetches again. Both
 * request kinds write the same downloadStatusCode field.
 */
package com.pelneren.qkmedia.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.TicketCityResult;
import com.pelneren.qkmedia.data.TicketDestinationResult;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.util.ThreadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 火车票购票选择查询
 */
public class TicketManager implements Handler.Callback {

	public static final String DB_HIS = "table_historycity";

	/**
	 * Result of a request method, also handed to callers that only waited on another caller's
	 * fetch.
	 */
	public static enum DownloadStatusCode {
		success,
		error,
	}

	/**
	 * Holds a latch with count 1 while a departure-city fetch is running, and is set back to null
	 * once that fetch finishes.
	 */
	CountDownLatch startCountDownLatch;
	CountDownLatch desCountDownLatch;
	Context mCtx;
	Handler mHandler;
	static TicketManager instance;
	final String TAG = getClass().getSimpleName();
	/**
	 * Departure city of the last destination request; getDestinationCitysSync compares against it
	 * to tell whether destinationCitys is stale, and since it starts empty the first lookup for
	 * any non-empty city fetches.
	 */
	String startcity ="";

	List<TicketCityResult.TicketCity> startCitys = new ArrayList<TicketCityResult.TicketCity>();
	List<TicketDestinationResult.TicketDestination> destinationCitys = new ArrayList<TicketDestinationResult.TicketDestination>();
	/**
	 * Shared by both request methods, so a waiter returns whatever value the last writer left
	 * here.
	 */
	DownloadStatusCode downloadStatusCode = DownloadStatusCode.success;
	TicketCityResult startCityResult;
	TicketDestinationResult destinationResult;

	/**
	 * Creates the singleton lazily on first use, with the application context, using
	 * double-checked locking on the class.
	 */
	public static TicketManager getInstance() {
		if (instance == null) {
			synchronized (TicketManager.class) {
				if (instance == null) {
					instance = new TicketManager(MyApplication.getInstans());
				}
			}
		}
		return instance;
	}

	/**
	 * 請求起點城市數據
	 * @throws Exception
	 */
	public DownloadStatusCode requestStartCitys() throws Exception{
		Logger.i(TAG,"log_ticket","startCountDownLatch.getCount={}",startCountDownLatch == null ? null : startCountDownLatch.getCount());
		synchronized (this) {
			// A null latch, or one already counted down, means no fetch is running and this caller
			// becomes the fetcher; otherwise it blocks until the running fetch ends and returns
			// that fetch's status without fetching.
			if (startCountDownLatch == null || startCountDownLatch.getCount() == 0) {
				startCountDownLatch = new CountDownLatch(1);
			}else{
				Logger.d(TAG, "log_ticket", "waiting");
				startCountDownLatch.await();
				Logger.d(TAG, "log_food", "return");
				return downloadStatusCode;
			}
		}
		downloadStatusCode = DownloadStatusCode.success;
		// Cleared before fetching so that a failed fetch leaves an empty list, which makes the
		// next getStartCitysSync call try again.
		startCitys.clear();
		try {
			startCityResult = ProtocolManager.getInstance().getTicketCityWithTime();
			if (startCityResult != null) {
				Logger.i(TAG, "log_ticket", "result.retcode={}   0 is success!",
						startCityResult.retcode);
				// Only retcode "0" is success; "-1", "2" and "3" are logged as system error,
				// parameter error and signature failure, while any other code, or a null result,
				// leaves the status at success with the cleared list.
				if (startCityResult.retcode.equals("0")) {
					if (startCityResult.list != null
							&& startCityResult.list.size() >= 0) {
						// Replaces the field with the result's own list rather than filling the
						// existing one.
						startCitys = startCityResult.list;
					}else{
						downloadStatusCode = DownloadStatusCode.error ;
					}
				}else if (startCityResult.retcode.equals("-1")) {
					Logger.e(TAG, "log_ticket", " ERROR 系统异常");
					downloadStatusCode = DownloadStatusCode.error ;
				}else if (startCityResult.retcode.equals("2")) {
					Logger.e(TAG, "log_ticket", " ERROR 参数错误");
					downloadStatusCode = DownloadStatusCode.error ;
				}else if (startCityResult.retcode.equals("3")) {
					Logger.e(TAG, "log_ticket", " ERROR 签名认证失败");
					downloadStatusCode = DownloadStatusCode.error ;
				}
			}
		} catch (Exception e) {
			// The early return still runs the finally block, so waiting callers are released.
			downloadStatusCode = DownloadStatusCode.error ;
			return downloadStatusCode;
		} finally{
			// Counts down the latch seen here and nulls the field only if it still refers to that
			// same latch, so a latch already installed by a newer caller is kept.
			CountDownLatch latch = startCountDownLatch;
			latch.countDown();
			synchronized (this) {
				if (startCountDownLatch == latch) {
					startCountDownLatch = null;
				}
			}
		}
		return downloadStatusCode;
	}

	/**
	 * @param startcity 根据起点城市获取目的地城市
	 * @throws Exception
	 */
	public DownloadStatusCode requestDesCitys(String startcity) throws Exception{
		Logger.d(TAG, "log_ticket", "begin");
		synchronized (this) {
			Logger.d(TAG, "log_ticket", "getted lock");
			// Same single-fetcher rule as requestStartCitys, using the separate desCountDownLatch.
			if (desCountDownLatch == null || desCountDownLatch.getCount() == 0) {
				desCountDownLatch = new CountDownLatch(1);
			}else{
				Logger.d(TAG, "log_ticket", "waiting");
				desCountDownLatch.await();
				Logger.d(TAG, "log_food", "return");
				return downloadStatusCode;
			}
		}
		downloadStatusCode = DownloadStatusCode.success;
		destinationCitys.clear();
		try {
			// Recorded before fetching, so even a failed fetch marks this city as the last one
			// requested.
			this.startcity = startcity;
			destinationResult = ProtocolManager.getInstance().getTicketDestination(startcity);
			if (destinationResult != null) {
				Logger.i(TAG, "log_ticket", "result.retcode={}   0 is success!",
						destinationResult.retcode);
				if (destinationResult.retcode.equals("0")) {
					if (destinationResult.list != null
							&& destinationResult.list.size() >= 0) {
						destinationCitys = destinationResult.list;
					}else{
						downloadStatusCode = DownloadStatusCode.error ;
					}
				}else if (destinationResult.retcode.equals("-1")) {
					Logger.e(TAG, "log_ticket", " ERROR 系统异常");
					downloadStatusCode = DownloadStatusCode.error ;
				}else if (destinationResult.retcode.equals("2")) {
					Logger.e(TAG, "log_ticket", " ERROR 参数错误");
					downloadStatusCode = DownloadStatusCode.error ;
				}else if (destinationResult.retcode.equals("3")) {
					Logger.e(TAG, "log_ticket", " ERROR 签名认证失败");
					downloadStatusCode = DownloadStatusCode.error ;
				}
			}
		} catch (Exception e) {
			// Unlike requestStartCitys, failures propagate to the caller; the finally block still
			// releases any waiters.
			throw e;
		} finally{
			CountDownLatch latch = desCountDownLatch;
			latch.countDown();
			synchronized (this) {
				if (desCountDownLatch == latch) {
					desCountDownLatch = null;
				}
			}
		}
		return downloadStatusCode;
	}
	/**
	 * 获取目的地城市
	 * @throws Exception 
	 */
	public List<TicketDestinationResult.TicketDestination> getDestinationCitysSync(String startcity) throws Exception {
		// Fetches when the city differs from the last one requested or the cache is empty; asking
		// twice for the same city returns the cached list the second time, and a null argument
		// makes equals false and forces a fetch.
		if (!this.startcity.equals(startcity) || destinationCitys.size() <= 0) {
			requestDesCitys(startcity);
		}
		return destinationCitys;
	}

	public TicketManager(Context ctx) {
		mCtx = ctx;
		init();
	}

	private void init() {
		// Gets a handler from ThreadHandler with this object as its callback.
		mHandler = ThreadHandler.getInstans().getThreadHandler(this);
	}

	/**
	 * Emptying both caches makes the next get...Sync call fetch again.
	 */
	public void clearData() {
		startCitys.clear();
		destinationCitys.clear();
	}

	/**
	 * 获取出发城市
	 * @throws Exception 
	 */
	public List<TicketCityResult.TicketCity> getStartCitysSync() throws Exception {
		Logger.i(TAG,"log_ticket","startCitys.size={}",startCitys.size());
		// An empty cache, including after a failed fetch, triggers a fetch; the caller receives
		// the shared list field itself.
		if (startCitys.size() <= 0) {
			requestStartCitys();
		}
		return startCitys;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
