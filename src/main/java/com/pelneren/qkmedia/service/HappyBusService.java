/*
 * Runs a long-lived Android service that turns connection-state changes into an ongoing foreground
 * notification, keeps a heartbeat to the server going while connected, and shows or hides a
 * floating speed-up tip. Commands arrive as start intents keyed by an integer extra. Notification
 * clicks come back the same way, through the PendingIntent built in showNotificationInternal. The
 * first usable state seen while the client is in the background is held back two minutes through
 * mHandler, and that delayed message then builds the notification with sound. The heartbeat loop
 * runs on a pool thread started from networkStateChanged; onDestroy cancels it and unregisters
 * both receivers.
 */
package com.pelneren.qkmedia.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.pelneren.base.trace.Logger;
import com.pelneren.message.PhoneDataFilter;
import com.pelneren.message.PhoneDataProcessor;
import com.pelneren.message.PhoneDataReceiver;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.message.AppStateFilter;
import com.pelneren.qkmedia.message.AppStateReceiver;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.ServerManager;
import com.pelneren.qkmedia.protocol.response.ResponseHeartbeat;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.AppManager;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.MyWindowManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.Settings;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.util.PhoneHelper;

import java.util.concurrent.Future;

/**
 * Implements the receiver and handler callback interfaces; handleMessage deals only with the
 * delayed first-notification message that showNotifacation sends through mHandler.
 */
public class HappyBusService extends Service implements AppStateReceiver.AppStateProcessor,
		PhoneDataProcessor, MessageProcessor {

	public static final String START_FROM_NOTIFY = "start_from_notify";
	public static final String IS_NET_NOTIFICATION_SHOW = "isShowNetNotification";
	public static final String CMD_EXTRA_CONNECTION = "connection";

	/**
	 * These values travel in the click intent's response extra; clickNetNotification connects for
	 * 2 and opens the client for 3 or any other value.
	 */
	public static final int NOTIFY_NOTING_TODO = 1;
	public static final int NOTIFY_CONNECT_DIFI = 2;
	public static final int NOTIFY_GOINTOMAIN = 3;

	public static final int COMMAND_NETWORK_CHANGED = 1;

	public static final int BUS_INFO_GET_DATA_FAIL = -3;
	public static final int BUS_INFO_GET_DATA_NULL = -4;

	public static final String COMMAND_CHECK_TIME = "check_time";

	public static final String SERVER_ACTION = "action.happybus.server";

	private static final String TAG = "HappyBusService";

	private static final String NOTIFI_RESPONSE = "notifiResponse";

	/**
	 * Values for the int extra "cmd" read in onStartCommand; a missing extra reads as -1 and
	 * matches no case.
	 */
	public static class ServiceCmd {
		public static final String CMDKEY = "cmd";

		/** 点击通知栏响应 */
		public static final int CMD_CLICK_NOTIFICATION = 2;
		/** 通知栏开关控制 */
		public static final int CMD_NET_NOTIFICATION_SWITCH = 3;
		/** 显示加速图标 */
		public static final int CMD_SHOW_SPEED_UP_ICON = 4;
		/** 关闭加速提示 */
		public static final int CMD_CLOSE_SPEED_UP_ICON = 5;

	}

	/**
	 * Returned from onBind so callers in the same process get this service instance directly.
	 */
	public class LocalBinder extends Binder {
		public HappyBusService getService() {
			return HappyBusService.this;
		}
	}

	/**
	 * Same id on every startForeground call, so each call replaces the shown notification instead
	 * of adding another.
	 */
	int difiNotifyId = 11;
	private LocalBinder mBinder;

	TaskHandler mHandler = new TaskHandler(this);
	/**
	 * Last state passed to showNotifacation, kept so the delayed message and the switch-on command
	 * can rebuild the notification for it.
	 */
	StateMachine mLastStateMachine = null;

	/**
	 * 是否有显示过notification
	 */
	Boolean mayShowNotification = false;
	/**
	 * Null means no notification is pending or shown; showNotifacation treats null as the first
	 * signal, and closeNetStateNotification sets it back to null.
	 */
	Notification notification = null;

	/**
	 * Guards building, posting and clearing the notification in showNotificationInternal and
	 * closeNetStateNotification.
	 */
	Integer notificationLock = 0;
	private View floatSpeedUpView;
	private WindowManager mWindowManager;

	/**
	 * Code of the two-minute delayed message; closeNetStateNotification removes it from the
	 * handler so a pending one cannot show a notification after closing.
	 */
	private static final int MSG_WHAT_NOTIFICATION_FIND_DIFI = 1;

	/** 延迟加速显示的任务 */
	private Runnable showFolatSpeedUpViewRunnable;

	AppStateReceiver appStateReceiver;
	PhoneDataReceiver phoneDataReceiver;

	static {
		// Loads both native libraries when the class loads; a load failure is swallowed so the
		// service still starts.
		try {
			System.loadLibrary("encode");
			System.loadLibrary("encode2");
		} catch (Exception e) {
		} catch (UnsatisfiedLinkError e) {
		}

	}

	/**
	 * A non-null handle stops doHeartbeat from submitting a second loop; it is cleared when the
	 * loop ends after failures and in onDestroy.
	 */
	Future<?> heartBeatTask = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			int cmd = -1;
			cmd = intent.getIntExtra(ServiceCmd.CMDKEY, cmd);
			switch (cmd) {
			// 点击通知栏消息
			case ServiceCmd.CMD_CLICK_NOTIFICATION:
				clickNetNotification(intent);
				break;
			// 通知栏显示开关控制
			case ServiceCmd.CMD_NET_NOTIFICATION_SWITCH:
				clickShowNetNotifySwitch(intent);
				break;
			case ServiceCmd.CMD_SHOW_SPEED_UP_ICON:
				Logger.logI(TAG, Consts.LOG_SPEED_UP,
						"onStartCommand->waiting 15s");
				// Created once and reused so closeSpeedUpTips can remove exactly this instance
				// from the handler.
				if (showFolatSpeedUpViewRunnable == null) {
					showFolatSpeedUpViewRunnable = new Runnable() {
						@Override
						public void run() {
							showSpeedUpTips();
						}
					};
				}
				// Each show command queues another run after 15000 ms; one removeCallbacks in
				// closeSpeedUpTips drops all pending runs of it.
				mHandler.postDelayed(showFolatSpeedUpViewRunnable, 15000);
				break;
			case ServiceCmd.CMD_CLOSE_SPEED_UP_ICON:
				closeSpeedUpTips();
				break;
			default:
				break;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void clickNetNotification(Intent intent) {
		// -1 means the response extra is absent, so nothing is done.
		int response = intent.getIntExtra(NOTIFI_RESPONSE, -1);
		if (response == -1) {
			return;
		}
		switch (response) {
		case NOTIFY_CONNECT_DIFI:
			NetworkManager.getInstance().connectDifi();
			break;
		// NOTIFY_NOTING_TODO and any unknown value fall through here; the click intent built in
		// this file always carries NOTIFY_GOINTOMAIN.
		case NOTIFY_GOINTOMAIN:
		default:
			collapseNotificationDrawer();
			goIntoClient();
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case MSG_WHAT_NOTIFICATION_FIND_DIFI:
			Logger.logI(
					TAG,
					"log_difi_notification",
					"process->process  difi notification after 2 minutes mLastStateMachine={}",
					mLastStateMachine);
			synchronized (mayShowNotification) {
				// A fresh notification with default sound makes this delayed first notice audible.
				// Because it is now non-null, later showNotifacation calls skip the delay branch
				// and update silently.
				notification = new Notification();
				notification.defaults = Notification.DEFAULT_SOUND;

				// Uses the state current when the delay ends, not the one that started it.
				translateStateMachine(mLastStateMachine);
			}
			break;
		default:
			break;
		}
	}

	public void showNotifacation(final StateMachine stateMachine) {

		Logger.logV(TAG, "log_difi_notification",
				"showNotifacation->stateMachine={},mayShowNotification={}"
						+ "notification={}", stateMachine, mayShowNotification,
				notification);
		mLastStateMachine = stateMachine;
		// A null state only drops the foreground notification; the notification object and its
		// flag are left unchanged.
		if (stateMachine == null) {
			stopForeground(true);
			return;
		}
		switch (stateMachine) {
		case UNFIND_DIFI:
		case SEARCHING_DIFI:
		case WIFI_OPENING:
		case WIFI_OFF:// 处于无网络状态
			// No-network states close the notification and also cancel any pending delayed
			// message.
			closeNetStateNotification();
			break;
		default:

			Boolean isForeground = ClientManager.getInstance().isForeground();

			// Example: client in background, no notification yet, state FIND_DIFI. A message is
			// queued for 120000 ms and nothing is shown; further calls within those two minutes
			// only log, and mLastStateMachine keeps the newest state.
			if (notification == null && !isForeground) {// 认为是第一次查到信号
				if (!mHandler
						.hasMessages(MSG_WHAT_NOTIFICATION_FIND_DIFI)) {
					Logger.logI(TAG, "log_difi_notification",
							"first difi signal . delay 2 minutes");
					Message message = Message.obtain(mHandler,
							MSG_WHAT_NOTIFICATION_FIND_DIFI);
					mHandler.sendMessageDelayed(message, 2 * 60 * 1000);
				} else {
					Logger.logV(TAG, "log_difi_notification",
							"have delay message in handler.");
				}
				break;
			}

			// In the background, updates continue only once a notification has been shown; a
			// foreground client always passes.
			if (!mayShowNotification && !isForeground) {
				Logger.logV(TAG, "log_difi_notification",
						"showNotifacation->not show notification.");
				return;
			}

			mayShowNotification = true;
			if (notification == null) {
				notification = new Notification();
			} else {
				// Clearing defaults makes later updates silent; only the delayed first
				// notification keeps its sound.
				notification.defaults = 0;
			}

			// The build is posted through mHandler rather than run inline on the caller's thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					translateStateMachine(stateMachine);
				}
			});

			break;
		}

	}

	/**
	 * Maps a state to icon and text, keeping the signal_02 icon for states without their own. The
	 * off states close the notification instead, and the click action is always NOTIFY_GOINTOMAIN.
	 */
	private void translateStateMachine(StateMachine stateMachine) {
		String title = "";
		String content = "";
		int notifyicon = R.drawable.signal_02;
		Logger.logI(TAG, "log_difi_notification",
				"translateStateMachine->begin  stateMachine={}", stateMachine);
		if (stateMachine == null) {
			Logger.logE(TAG, "log_difi_notification",
					"translateStateMachine-> stateMachine ={}", stateMachine);
			return;
		}
		Resources res = getResources();
		switch (stateMachine) {
		case AUTH_FAILED:
			notifyicon = R.drawable.no_internet;
			title = res.getString(R.string.notify_title_authfailed);
			content = res.getString(R.string.notify_content_authfailed);
			break;
		case AUTHED:
			notifyicon = R.drawable.ok_internet;
			title = res.getString(R.string.notify_title_authed);
			content = res.getString(R.string.notify_content_authed);
			break;
		case AUTHING:
			title = res.getString(R.string.notify_title_auting);
			content = "";
			break;
		case DIFI_CONNECTED:
			title = res.getString(R.string.notify_title_connected);
			content = res.getString(R.string.notify_content_connected);
			break;
		case FIND_DIFI:
			title = res.getString(R.string.notify_title_find_difi);
			content = res.getString(R.string.notify_content_find_difi);
			break;
		case DIFI_CONNECTING:
			title = res.getString(R.string.notify_title_connecting);
			content = "";
			break;
		case WIFI_OFF:
		case WIFI_OPENING:
		case UNFIND_DIFI:
		case SEARCHING_DIFI:
		default:
			closeNetStateNotification();
			return;
		}
		showNotificationInternal(title, content, notifyicon,
				NOTIFY_GOINTOMAIN);
	}

	private void showNotificationInternal(String title, String content,
			int notifyicon, int action) {
		Logger.logI(TAG, "log_difi_notification",
				"showNotificationInternal->begin title={},content={},sdk={}",
				title, content, PhoneHelper.getSDKCode());

		synchronized (notificationLock) {
			if (notification == null) {
				Logger.logE(TAG, "log_difi_notification",
						"notification == null");
				return;
			}
			// With the desk-tool setting off, the notification is skipped unless
			// isCloseNotification holds for these inputs.
			if (!Settings.getInstans().isShowDeskTool()
					&& !isCloseNotification(title, content, notifyicon, action)) {
				Logger.logI(TAG, "log_difi_notification",
						"showNotificationInternal->notification switch closed.don't show notification ");
				return;
			}
			mayShowNotification = true;
			notification.contentView = new RemoteViews(getPackageName(),
					R.layout.layout_custom_notification);
			notification.contentView.setImageViewBitmap(
					R.id.id_notification_icon,
					BitmapFactory.decodeResource(getResources(), notifyicon));

			notification.contentView.setTextViewText(R.id.id_notification_title,
					title);
			notification.contentView.setTextViewText(
					R.id.id_notification_content, content);
			notification.icon = notifyicon;
			// These flags make the notification ongoing and not removable by the user's clear-all.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
			// AUTHING and DIFI_CONNECTING pass an empty content, so only the title line is shown
			// for them.
			if (TextUtils.isEmpty(content)) {
				notification.contentView.setViewVisibility(
						R.id.id_notification_content, View.GONE);
			} else {
				notification.contentView.setViewVisibility(
						R.id.id_notification_content, View.VISIBLE);
			}
			Intent intent = new Intent(this, HappyBusService.class);
			intent.putExtra(ServiceCmd.CMDKEY, ServiceCmd.CMD_CLICK_NOTIFICATION);
			intent.putExtra(NOTIFI_RESPONSE, action);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with the latest action on each build.
			PendingIntent pi = PendingIntent.getService(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pi;

			// While the client is in the foreground, the notification is built but not posted.
			if (!ClientManager.getInstance().isForeground()) {
				startForeground(difiNotifyId, notification);
			}
		}
		Logger.logI(TAG, "log_difi_notification", "showNotificationInternal->end "
				+ title);
	}

	/**
	 * Switching on rebuilds for the last state; switching off only stops foreground and keeps the
	 * notification object and its flag.
	 */
	private void clickShowNetNotifySwitch(Intent intent) {
		boolean isShowNet = intent.getBooleanExtra(IS_NET_NOTIFICATION_SHOW,
				false);
		if (isShowNet) {
			showNotifacation(mLastStateMachine);
		} else {
			stopForeground(true);
		}
	}

	private void collapseNotificationDrawer() {
		// Closes the notification shade before the client is brought up.
		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Only a connected event starts the loop; a disconnect does nothing here, and the loop runs
	 * until it stops itself or onDestroy cancels it. If submission throws, the handle stays null
	 * so a later connected event can try again.
	 */
	private void doHeartbeat(boolean isConnected) {
		Logger.d(TAG, Consts.LOG_HEARTBEAT, "begin isConnected={}", isConnected);

		try {
			if (isConnected) {
				if (heartBeatTask == null) {
					heartBeatTask = ThreadPool.getInstance().submitTask(
							new HeatBeatRunnable());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, Consts.LOG_HEARTBEAT, "exception:in doHeartbeat");
			e.printStackTrace();
		}
		Logger.d(TAG, Consts.LOG_HEARTBEAT, "end isConnected={}", isConnected);
	}

	private void goIntoClient() {
		// Starts MainActivity only when the client is not already in the foreground with an entry
		// activity; NEW_TASK is needed to start an activity from a service.
		if (ClientManager.getInstance().isForeground()
				&& ClientManager.getInstance().getEntryActivity() != null) {
			Logger.logV(TAG, "log_difi_notification",
					"goIntoClient-> nothing to do in forground ");
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private boolean isCloseNotification(String title, String content,
			int notifyicon, int action) {
		// True when title or content is null or the icon id is 0; the action argument does not
		// affect the result.
		return title == null
				|| content == null
				|| notifyicon == 0;
	}

	private void registerAppStateReceiver() {
		// Kept in a field so onDestroy can unregister it.
		appStateReceiver = new AppStateReceiver(this);
		IntentFilter filter = new AppStateFilter();
		registerReceiver(appStateReceiver, filter);
	}

	private void registerPhonedataReceiver() {
		phoneDataReceiver = new PhoneDataReceiver(this);
		IntentFilter filter = new PhoneDataFilter();
		registerReceiver(phoneDataReceiver, filter);
	}

	public void closeNetStateNotification() {
		Logger.logI(TAG, "log_difi_notification",
				"closeNetStateNotification->begin");

		// Removed before the lock is taken so the delayed message cannot rebuild the notification
		// once it has been cleared.
		mHandler.removeMessages(MSG_WHAT_NOTIFICATION_FIND_DIFI);
		synchronized (notificationLock) {
			stopForeground(true);
			notification = null;
			mayShowNotification = false;
		}

		Logger.logI(TAG, "log_difi_notification", "closeNetStateNotification->end");

	}

	@Override
	public void networkChanged(int type) {
		AppManager.getInstance().downloadChanged();
	}

	@Override
	public void networkStateChanged(boolean isConnected) {
		doHeartbeat(isConnected);

	}

	@Override
	public void statusUpdated(String key, String value, int type, int level) {
		AppManager.getInstance().statusUpdated(key, value, type, level);
	}

	@Override
	public void receiveSMS(SmsMessage message) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logV(TAG, "log_lifecycle_time", "onBind->");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logV(TAG, "log_lifecycle_time", "onCreate");
		ThreadPool.getInstance();

		registerAppStateReceiver();
		registerPhonedataReceiver();
		NetworkManager.getInstance();

		mBinder = new LocalBinder();
	}

	@Override
	public void onDestroy() {
		Logger.logV(TAG, "log_lifecycle_time", "onDestroy");
		// cancel(true) interrupts the loop's sleep, and the loop then returns.
		stopForeground(true);
		if (heartBeatTask != null) {
			heartBeatTask.cancel(true);
			heartBeatTask = null;
		}
		if (appStateReceiver != null) {
			unregisterReceiver(appStateReceiver);
			appStateReceiver = null;
		}
		if (phoneDataReceiver != null) {
			unregisterReceiver(phoneDataReceiver);
			phoneDataReceiver = null;
		}

		super.onDestroy();
	}

	/**
	 * Sends one heartbeat per pass, sleeping 60 s after each. A success resets the failure count.
	 * Errors 30 and 52 drop the stored anonymous session without counting a failure, so the next
	 * pass logs in again; 52 also resets auth and logs out. Six consecutive failures end the loop.
	 */
	class HeatBeatRunnable implements Runnable {
		int heartBeatFailedCount = 0;

		public void run() {
			// Coordinates are sent as zero on every heartbeat.
			float gpsLon = 0;
			float gpsLat = 0;
			while (heartBeatFailedCount < 6) {
				if (heartBeatFailedCount < 6) {
					String session = AccountManager.getInstance().getSession();

					// With no session, this thread either takes the anonymous-login lock and logs
					// in, or blocks until the holder releases it. Either way it then reads the
					// session stored in preferences.
					if (TextUtils.isEmpty(session)) {
						// 尝试登陆
						if (AccountManager.getInstance().tryGetAonymousLock()) {
							AccountManager.getInstance().loginAnonymous();
						} else {
							Logger.d(TAG, Consts.LOG_HEARTBEAT,
									" HeatBeatRunnable waiting for anonymous lock begin");
							AccountManager.getInstance().getAonymousLock();
							AccountManager.getInstance().releaseAnonymousLock();
							Logger.d(TAG, Consts.LOG_HEARTBEAT,
									" HeatBeatRunnable waiting for anonymous lock end");
						}
						session = MyPreference
								.getAnonymousSession(getApplicationContext());
					}

					Logger.d(TAG, "log_account",
							" HeatBeatRunnable->session={}", session);
					// Still no session counts as a failure and retries after 30 s. Six such passes
					// in a row end the loop after about three minutes.
					if (TextUtils.isEmpty(session)) {
						heartBeatFailedCount++;
						Logger.e(TAG, Consts.LOG_HEARTBEAT,
								" HeatBeatRunnable->  heartBeatFailedCount={}",
								heartBeatFailedCount);

						try {
							Thread.sleep(30000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
						continue;
					}
					try {

						// The session is stored as a hex string and sent as bytes.
						ResponseHeartbeat response = (ProtocolManager.getInstance().heartBeat(
								UtilHelper.hexStringToByte(session),
								gpsLon, gpsLat));
						if (response.isSuccess()) {
							heartBeatFailedCount = 0;
						} else {
							switch (response.error) {
							case 30:
								MyPreference
										.removeAnonymousSession(getApplicationContext());
								break;
							case 52: {
								NetworkManager.getInstance()
										.resetAuthStateMachine();

								AccountManager.getInstance().logout();
								MyPreference
										.removeAnonymousSession(getApplicationContext());
								break;
							}
							default:
								heartBeatFailedCount++;
								break;
							}
						}
					} catch (Exception e) {
						heartBeatFailedCount++;
						Logger.e(TAG, Consts.LOG_HEARTBEAT,
								"HeatBeatRunnable exception e={}", e);
						// After a failed request while linked, the stored server info is reset.
						if (NetworkManager.getInstance().isLinked()) {
							Logger.e(TAG, Consts.LOG_HEARTBEAT,
									"HeatBeatRunnable reset server info in exception");

							ServerManager.getInstance().resetServerInfo();
						}
						if (e != null) {
							e.printStackTrace();
						}
					}
					try {
						// The 60 s wait follows every attempt, whether it succeeded or failed.
						Thread.sleep(60000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					continue;
				}
				Logger.d(TAG, Consts.LOG_HEARTBEAT,
						"HeatBeatRunnable resetServerInfo. heartBeatFailedCount={}",
						heartBeatFailedCount);
				ServerManager.getInstance().resetServerInfo();
				heartBeatFailedCount = 0;
				return;
			}
			// The handle is cleared here so the next connected event can start a new loop; server
			// info is reset as well.
			heartBeatTask = null;
			ServerManager.getInstance().resetServerInfo();
			heartBeatFailedCount = 0;

		}
	};

	/**
	 * 显示加速提示信息
	 */
	void showSpeedUpTips() {
		Logger.logI(TAG, Consts.LOG_SPEED_UP, "showSpeedUpTips->");
		MyWindowManager.createSpeedUpFloatView(this);
	}

	/**
	 * remove浮动提示窗口
	 */
	void closeSpeedUpTips() {
		Logger.logI(TAG, Consts.LOG_SPEED_UP, "closeSpeedUpTips->");
		// Removes the floating view and also drops any show still waiting on the 15 s delay.
		MyWindowManager.removeSpeedUpFloatView(getApplicationContext());
		mHandler.removeCallbacks(showFolatSpeedUpViewRunnable);
	}

}
