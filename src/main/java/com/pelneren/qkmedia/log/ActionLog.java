/*
 * Records user and client events as LogResource entries and passes them to a LogManager that
 * stores and uploads them. Each public event method builds an entry from the current session and
 * posts it through addLog to one background HandlerThread. Writing, submitting and reconfiguring
 * therefore run one message at a time, in posting order. configLog builds a LogManagerConfig keyed
 * by the account number, or the device MAC when there is none, and creates the manager. initLatch
 * is released after the first creation, and write messages wait on it. The class also serves as
 * the manager's TraceI, forwarding its trace text to Logger.
 */
package com.pelneren.qkmedia.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkad.base.log.LogManager;
import com.pelneren.qkad.base.log.LogManagerConfig;
import com.pelneren.qkad.base.log.TraceI;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.ShopType;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.protocol.request.PhoneInfo;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.util.MyLogger;
import com.pelneren.util.PhoneHelper;

import java.util.concurrent.CountDownLatch;

public class ActionLog implements TraceI {

	/**
	 * clickMod logs ordinal() + 1 as the state, so video logs 1 and car logs 8; reordering or
	 * inserting constants changes the logged values.
	 */
	public static enum ModName {
		video, mmvideo, net, food, ticket, lottery, customer, car
	}

	private String TAG = ActionLog.class.getSimpleName();
	/**
	 * configLog picks the test or production host, port and FTP credential pair together from
	 * RequestHelper.isTestUrl; the credential strings are passed to the config as they are.
	 */
	private static final String LOG_HOST_TEST = "dmz.test-server.example";
	private static final String LOG_HOST_COM = "ftp.log-server.example";
	private static final String FTP_USER_COM = "pjmyYiz7Dg9FwJIwtfZ1+Q==";
	private static final String FTP_PASSWORD_COM = "YmjMRycSxt27+M6vJxLztUgAVJ9=";

	private static final String FTP_USER_TEST = "lEcTMBYsVO8l78ZvqWhA3A==";
	private static final String FTP_PASSWORD_TEST = "7g+utGCpCYlfL1gY6GZftk==";
	private static final int LOG_PORT_TEST = 3421;
	private static final int LOG_PORT_COM = 0;

	private static final String FTP_SAVE_PATH = "/ostriches/logs";
	/**
	 * Created lazily by getInstance under a class lock, checked both outside and inside the lock.
	 */
	private static ActionLog instans = null;

	/**
	 * Replaced by configLog whenever the resolved uid changes; the previous manager is exit()ed
	 * before its replacement is built.
	 */
	private LogManager mLogMgr;
	/**
	 * All handler messages run on this one thread, so a submit posted after some writes sees those
	 * writes already added.
	 */
	HandlerThread log_thread = null;
	Handler mLogHandler = null;

	private static final int MSG_WRITE_LOG = 1;
	private static final int MSG_SUBMIT_LOG = 2;
	private static final int MSG_SET_CONFIG = 3;
	/**
	 * The config last applied; configLog compares its mUID with the current uid to decide whether
	 * a rebuild is needed.
	 */
	LogManagerConfig config;
	/**
	 * Starts at 1 and is counted down by each configLog rebuild; only the first countdown has an
	 * effect, since countDown at zero does nothing.
	 */
	CountDownLatch initLatch = new CountDownLatch(1);
	Context context = MyApplication.getInstans();

	public static ActionLog getInstance() {
		if (instans == null) {
			synchronized (ActionLog.class) {
				if (instans == null) {
					instans = new ActionLog();
				}
			}
		}
		return instans;
	}

	/**
	 * Resolves the uid from the account number, falling back to the MAC when the account number is
	 * null. It returns early if that uid matches the current config; otherwise it rebuilds config
	 * and manager. Example: with no account, the table becomes "table_<mac>" and the data dir
	 * becomes filesDir/<mac>. A later switch to account A exits that manager and creates one using
	 * "table_A" and filesDir/A.
	 */
	private void configLog() {
		String uid = AccountManager.getInstance().getAcountNum();
		if (uid == null) {
			uid = PhoneInfo.getMac(context);
		}
		if (config != null && config.mUID.equals(uid)) {
			return;
		}
		if (mLogMgr != null) {
			mLogMgr.exit();
		}
		config = new LogManagerConfig();
		// Submit mode 2 and a zero submit interval are handed to LogManager unchanged; their
		// meaning is defined there.
		config.mSubmitMode = 2;
		config.mMac = PhoneInfo.getMac(context);
		config.mEableKeyIndex = false;
		config.mSubmitTimeInterval = 0;
		config.mServerURL = RequestHelper.isTestUrl ? LOG_HOST_TEST : LOG_HOST_COM;
		config.mServerPort = RequestHelper.isTestUrl ? LOG_PORT_TEST : LOG_PORT_COM;

		config.mFtpUserName = RequestHelper.isTestUrl ? FTP_USER_TEST : FTP_USER_COM;
		config.mFtpPassword = RequestHelper.isTestUrl ? FTP_PASSWORD_TEST : FTP_PASSWORD_COM;
		config.mFtpPath = FTP_SAVE_PATH;

		config.mTracer = this;
		config.mEnableDataEnCrypt = false;
		config.mSessionID = null;
		{
			config.mVersion = "2";
			config.mLogMaxSize = 200;
			config.mLogMinSize = 1;//min size should >=1,
			config.mBundlePkgName = context.getPackageName();
			// The per-uid table name and data directory keep queued entries for different users
			// apart.
			config.mTempDbTable = "table_" + uid;
			config.mDataDir = context.getFilesDir() + "/" + uid;
			config.mUID = uid;

			Logger.v(TAG, "log_su2_log", "date dir=" + config.mDataDir + " table=" + config.mTempDbTable);
			Logger.v(TAG, "log_su2_log",
					"setConfig:config.mSesstionID=" + config.mSessionID + " config.mVersion=" + config.mVersion
							+ "config.mUID=" + config.mUID);

			Logger.v(TAG,Consts.LOG_MAIN_LOGIC,"configLog->new logmanager begin time={}", UtilHelper.currentTimeString());
			mLogMgr = new LogManager(context, config);
			Logger.v(TAG,Consts.LOG_MAIN_LOGIC,"configLog->new logmanager end time={}", UtilHelper.currentTimeString());
			// Releases any write message blocked in handleMessage; this runs only after the
			// manager exists, so a released writer finds it set.
			initLatch.countDown();
		}
	}

	// 分享设置完成
	public void shareLog(int shareType) {
		// Entry fields: id "android", state is the share type, app is the package name, extra
		// "Share", and extra2 defaults to "-". Exceptions while building or posting the entry are
		// printed, not thrown.
		try {
			String sessionid = AccountManager.getInstance().getSession();
			LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_GET_TIME, sessionid,
					"android", shareType, context.getPackageName(), "Share");
			ActionLog.getInstance().addLog(logRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clickAd(String App, String adID, String actionID) {
		// id is the App argument, state is fixed at 1, app is the package name, and adID and
		// actionID fill extra and extra2.
		try {
			LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_CLICK_AD,
					AccountManager.getInstance().getSession(), App, 1, context.getApplicationContext().getPackageName(),
					adID, actionID);
			ActionLog.getInstance().addLog(logRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAd(String App, String adID, String actionID) {
		try {
			LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_SHOW_AD,
					AccountManager.getInstance().getSession(), App, 1, context.getApplicationContext().getPackageName(),
					adID, actionID);
			ActionLog.getInstance().addLog(logRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载
	public void download(String shopid, int result, String adv, String url, String afterDown) {
		// id is shopid, state is the result, app is adv, extra is the url and extra2 is afterDown.
		// install below uses the same layout with ACTION_INSTALL.
		try {
			String sessionid = AccountManager.getInstance().getSession();
			LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_DOWNLOAD, sessionid,
					shopid, result, adv, url, afterDown);
			ActionLog.getInstance().addLog(logRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 安装
	public void install(String shopid, int result, String adv, String url, String afterDown) {
		try {
			String sessionid = AccountManager.getInstance().getSession();
			LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_INSTALL, sessionid,
					shopid, result, adv, url, afterDown);
			ActionLog.getInstance().addLog(logRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 打开shop应用
	public void runApp(String shopid, int result, String adv, String url) {
		try {
			String sessionid = AccountManager.getInstance().getSession();
			// Same layout as download, but extra2 is fixed at "-".
			LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_RUN_APP, sessionid,
					shopid, result, adv, url, "-");
			ActionLog.getInstance().addLog(logRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 客户端更新
	public void updateClient(int updateResult, String updateVersion) {
		try {
			String sessionid = AccountManager.getInstance().getSession();
			// id "android", state is the update result, app is the package name, and extra is the
			// new version.
			LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_UPDATE, sessionid,
					"android", updateResult, context.getApplicationContext().getPackageName(), updateVersion);
			ActionLog.getInstance().addLog(logRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clickDianPingShop(String shopID, String shopName, String coupon) {
		try {
			// state is always 0 and app is "android"; failures are written to Logger instead of
			// printed.
			LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_CLICK_DIANPING_SHOP,
					AccountManager.getInstance().getSession(), shopID, 0, "android", shopName, coupon);
			ActionLog.getInstance().addLog(logRes);
		} catch (Exception e) {
			Logger.e(TAG, "log_su2_log", "exception e={}", e.getMessage());
		}
	}

	/**
	 * The thread must be started before getLooper() is used to build the handler. configLog then
	 * runs on the calling thread, so the first manager exists and the latch is released before
	 * getInstance returns the instance.
	 */
	private ActionLog() {
		log_thread = new HandlerThread("log_thread");
		log_thread.start();
		mLogHandler = new Handler(log_thread.getLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_WRITE_LOG: {
					// A write waits until configLog has created a manager at least once; if
					// interrupted, it prints the exception and goes on.
					if (initLatch.getCount() == 1) {
						try {
							initLatch.await();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					LogResource log = (LogResource) msg.obj;
					if (mLogMgr == null) {
						configLog();
					}
					// Each entry goes to the manager and is also appended as text to a local
					// preference-backed log file.
					mLogMgr.addItem(log);
					MyPreference.writeLogInLocal(MyPreference.su2_log_file, log.toString());
					Logger.i(TAG, "log_su2_log", "add log={}", log.toString());
				}
					break;
				case MSG_SUBMIT_LOG: {
					Logger.i(TAG, "log_su2_log", "msg: submit log");
					long curtime = System.currentTimeMillis();
					long lastSubmitTime = MyPreference.getLastSubmitTime(context);
					// A stored last-submit time of 0 counts as never submitted, so the first
					// submit bypasses the 1000 ms throttle and records the current time.
					if (lastSubmitTime == 0) {
						MyPreference.setLastSubmitTime(context, curtime);
						mLogMgr.submitLog();
						return true;
					}
					// Submits closer than 1000 ms to the last one are skipped. Example:
					// last=10,000 and now=10,400 gives 400, so the submit is skipped; now=11,500
					// gives 1,500, so it submits. A clock set backward makes the difference
					// negative and is also skipped; abs gives the logged gap as a positive value.
					if ((curtime - lastSubmitTime) < 1000) {// min interval
						long inte = Math.abs(lastSubmitTime - curtime);
						Logger.v(TAG, "log_su2_log", "need't submit ,lastsubmit={},interval ={}",
								MyLogger.formatLongToTimeStr(lastSubmitTime), MyLogger.formatLongToTimeStr(inte));
					} else {
						// Only an "OK" result records the time and runs the block below. The block
						// rewrites the shared config's uid, table and data dir from the IMSI and
						// submits again. configLog then compares that IMSI with the account or MAC
						// uid and rebuilds the manager if they differ.
						if ("OK".equals(mLogMgr.submitLog())) {// submit success
							MyPreference.setLastSubmitTime(context, System.currentTimeMillis());
							//reset,new user
							config.mSubmitTimeInterval=0;
							String imsi=PhoneHelper.getIMSI(context);
							config.mTempDbTable = "table_" + imsi;
							Logger.v(TAG, "log_su2_log","submit log unvn={}",config.mTempDbTable);
							config.mDataDir=context.getFilesDir() + "/" + imsi;;
							config.mUID =imsi;
							mLogMgr.submitLog();
							
							configLog();
						}
					}
				}
					break;

				case MSG_SET_CONFIG: {
					// Runs on the log thread after any writes already queued; it rebuilds only if
					// the uid has changed since the last config.
					configLog();
				}
					break;
				}
				return true;
			}
		});
		configLog();
	}

	/**
	 * Returns at once; the entry is added later on the log thread, in the order of posting.
	 */
	private void addLog(LogResource res) {
		Message msg = mLogHandler.obtainMessage();
		msg.what = MSG_WRITE_LOG;
		msg.obj = res;
		mLogHandler.sendMessage(msg);
	}

	private String getOutputDir() {
		return context.getFilesDir() + "/" + "log";

	}

	/**
	 * Runs on ThreadPool to read network state. adv stays "-" unless a Difi network is connected,
	 * in which case it becomes the Difi id; state is the shop type's ordinal. clickFoodInfo below
	 * does the same with ACTION_CLICK_FOOD_INFO.
	 */
	public void clickFood(final String shopID, final String shopName, final ShopType shopType) {
		ThreadPool.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					String adv = "-";
					if (NetworkManager.getInstance().isConnectedDifi()) {
						adv = NetworkManager.getInstance().getDifiId();
					}
					LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_CLICK_FOOD,
							AccountManager.getInstance().getSession(), shopID, shopType.ordinal(),
							"android", shopName, adv);
					ActionLog.getInstance().addLog(logRes);
				} catch (Exception e) {
					Logger.e(TAG, "log_su2_log", "exception e={}", e.getMessage());
				}
			}
		});

	}

	public void clickFoodInfo(final String shopID, final String shopName, final ShopType shopType) {
		ThreadPool.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					String adv = "-";
					if (NetworkManager.getInstance().isConnectedDifi()) {
						adv = NetworkManager.getInstance().getDifiId();
					}
					LogResource logRes = new LogResource(System.currentTimeMillis(),
							LogResource.ACTION_CLICK_FOOD_INFO, AccountManager.getInstance().getSession(), shopID,
							shopType.ordinal(), "android", shopName, adv);
					ActionLog.getInstance().addLog(logRes);
				} catch (Exception e) {
					Logger.e(TAG, "log_su2_log", "exception e={}", e.getMessage());
				}
			}
		});
	}

	public void clickMod(final ModName mod) {
		// The null check happens before scheduling because the task dereferences mod; any
		// exception inside the task is silently dropped.
		if (mod == null) {
			Logger.e(TAG, "log_su2_log", "mod=null");
			return;
		}
		Logger.v(TAG, "log_su2_log", "mod={}", mod.name());
		ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					String adv = "-";
					if (NetworkManager.getInstance().isConnectedDifi()) {
						adv = NetworkManager.getInstance().getDifiId();
					}
					LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_CLICK_MOD,
							AccountManager.getInstance().getSession(), "-", mod.ordinal() + 1,
							"android", mod.name(), adv);
					ActionLog.getInstance().addLog(logRes);
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Only msg is logged; desc is ignored and a null msg is logged as an empty string. The
	 * one-argument overloads pass msg as both arguments.
	 */
	@Override
	public void fmtE(String desc, String msg) {
		if (msg == null) {
			msg = "";
		}
		Logger.logE(TAG, TAG, msg);
	}

	@Override
	public void fmtI(String desc, String msg) {
		if (msg == null) {
			msg = "";
		}
		Logger.v(TAG, TAG, msg);
	}

	@Override
	public void fmtE(String msg) {
		fmtE(msg, msg);
	}

	@Override
	public void fmtI(String msg) {
		fmtI(msg, msg);
	}

	/**
	 * There is no try block here, so exceptions reach the caller. The context parameter, not the
	 * field, supplies the package name and IMSI. Entry fields: id is the mac, state 0, extra the
	 * IMSI, and extra2 the client version.
	 */
	public void saveActiveOnDifiLog(String mac, Context context) {
		LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_ACTIVE, AccountManager
				.getInstance().getSession(), mac, 0, context.getPackageName(),
				PhoneHelper.getIMSI(context.getApplicationContext()), ClientManager.getInstance().getVersion());
		getInstance().addLog(logRes);
	}

	/**
	 * Same entry as saveActiveOnDifiLog, with id fixed to "unknown".
	 */
	public void saveActiveunknownNetworkLog(Context context) {
		LogResource logRes = new LogResource(System.currentTimeMillis(), LogResource.ACTION_ACTIVE, AccountManager
				.getInstance().getSession(), "unknown", 0,
				context.getPackageName(), PhoneHelper.getIMSI(context.getApplicationContext()), ClientManager
						.getInstance().getVersion());
		getInstance().addLog(logRes);
	}

	/**
	 * Posts the reconfiguration instead of calling configLog directly, so it is ordered after
	 * queued writes on the log thread.
	 */
	public void setConfig() {
		Logger.v(TAG, "log_su2_log", "setConfig");
		Message msg = mLogHandler.obtainMessage();
		msg.what = MSG_SET_CONFIG;
		mLogHandler.sendMessage(msg);
	}

	/**
	 * Runs on the caller's thread. It sets the interval on the current config if one exists, and
	 * creates a manager from that config only when none exists yet.
	 */
	public void setSubmitTimeInterval(long submitTimeInterval) {
		Logger.v(TAG, "log_su2_log", "setSubmitTimeInterval={}", submitTimeInterval);
		if (config != null) {
			config.mSubmitTimeInterval = submitTimeInterval;
		}
		if (mLogMgr == null) {
			mLogMgr = new LogManager(context, config);
		}
	}

	/**
	 * Only posts the request; MSG_SUBMIT_LOG handling applies the 1000 ms throttle and the
	 * post-success reset.
	 */
	public void submit() {
		Logger.v(TAG, "log_su2_log", "submit");
		Message msg = mLogHandler.obtainMessage();
		msg.what = MSG_SUBMIT_LOG;
		mLogHandler.sendMessage(msg);
	}

}
