/*
 * Tracks whether the device is on Wi-Fi and whether it can see or is joined to the access point
 * named by the SSID constants, and publishes that as a StateMachine value to registered Handlers.
 * One instance, built on the application object, registers receivers for Wi-Fi, supplicant,
 * network and connectivity broadcasts, plus a screen observer that turns scan-result listening on
 * and off. After construction, state changes go through setCurrentStateMachine, which posts to a
 * handler on a private HandlerThread; that handler passes the state to observers and to a service
 * notification. The blocking calls openWifiSwitch and connectDifi wait on monitor objects that the
 * broadcast handlers and a delayed supplicant check release. Server net state is cached in
 * netState under syncNetStateLock and cleared on disconnect, and the AUTHED state starts a
 * periodic signal poll for a float view.
 */
package com.pelneren.qkmedia.system;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.protocol.response.ResponseSyncNetState;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.qkmedia.service.ScreenObserver;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.util.WifiTools;
import com.pelneren.qkmedia.view.MyToast;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NetworkManager {
	/**
	 * Resource keys for isNetChange; setResChangeState flags all five together, so a key added
	 * here must also be added there.
	 */
	public static final String RES_VIDEO = "video";
	public static final String RES_MMVIDEO = "mmvideo";
	public static final String RES_AD = "ad";
	public static final String RES_APP = "app";
	public static final String RES_FOODVIDEO = "foodvideo";
	private static final String TAG = "NetworkManager";

	/**
	 * Created lazily by getInstance; the constructor is private.
	 */
	private static NetworkManager instance = null;
	/**
	 * Returned to each observer on registration, so a caller can start from the current state
	 * without waiting for the next notification.
	 */
	StateMachine mCurrentState;
	private final String mod = "log_system_network";
	Context mContext = null;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Handler> mNetObserves = new HashMap<Integer, Handler>();
	public WifiManager mWifiMgr = null;
	public WifiTools mWifiTools = null;
	/**
	 * Started in init; its looper runs mHandler, so every MSG_ message and every posted float-view
	 * task runs on this one thread, in order.
	 */
	private HandlerThread mNetBusinessThread = new HandlerThread("net_business_thread");
	public Handler mHandler = null;
	/**
	 * Last supplicant state from the broadcast; MSG_CHECK_SUPPLICANT reads it to decide whether a
	 * connect attempt has failed.
	 */
	SupplicantState difiSupplicantState = SupplicantState.DISCONNECTED;
	/**
	 * Overwritten by checkDifiSignal with the exact SSID string seen in the scan, which
	 * connectDifi then passes to WifiTools.Connect.
	 */
	public String FIND_DIFI_SSID = Consts.SSID_DIFI;
	/**
	 * Lets unregisterScanBroadcast skip unregistering when the scan receiver is not registered,
	 * since unregistering an unknown receiver throws.
	 */
	boolean isRegisterScanBroadcast = false;
	/**
	 * Set to true before registering so repeated calls don't register twice; the fail callback
	 * clears it so MSG_BUSINESS_CHECK can try again.
	 */
	boolean xgRegisterSucess = false;
	HappyBusService happyBusService = null;
	public ResChangeState resChangeState = ResChangeState.idle;
	public HashMap<String, Boolean> isNetChange = new HashMap<String, Boolean>();

	/**
	 * Flags every resource as changed when the state differs, and also on every call made while
	 * the state is difiConnected. For example idle to otherConnected flags, otherConnected to
	 * otherConnected does not, and difiConnected to difiConnected flags again.
	 */
	void setResChangeState(ResChangeState s) {
		if (resChangeState != s || resChangeState == ResChangeState.difiConnected) {
			resChangeState = s;
			isNetChange.put(RES_VIDEO, true);
			isNetChange.put(RES_MMVIDEO, true);
			isNetChange.put(RES_AD, true);
			isNetChange.put(RES_APP, true);
			isNetChange.put(RES_FOODVIDEO, true);
			Logger.logD(TAG, Consts.LOG_DB_SYNC, "setResChangeState->netChanged");
		}
		resChangeState = s;
	}

	enum ResChangeState {
		idle, otherConnected, difiConnected
	};

	/**
	 * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
	 * the second test inside the lock stops two threads from both constructing it.
	 */
	public static NetworkManager getInstance() {
		if (instance == null) {
			synchronized (NetworkManager.class) {
				if (instance == null) {
					Logger.i(TAG, "log_lifecycle_time", "new NetworkManager");
					instance = new NetworkManager(MyApplication.getInstans());
				}
			}
		}
		return instance;
	}

	public StateMachine registerNetwork(Handler h) {
		synchronized (mNetObserves) {
			mNetObserves.put(h.hashCode(), h);
		}
		return mCurrentState;
	}

	public void unregisterNetwork(Handler h) {
		synchronized (mNetObserves) {
			mNetObserves.remove(h.hashCode());
		}
	}

	/**
	 * Rebuilds the state from live checks in priority order: Wi-Fi off gives WIFI_OFF, joined to
	 * the access point gives DIFI_CONNECTED, seen in the last scan gives FIND_DIFI, and anything
	 * else gives UNFIND_DIFI. If a check throws, the state is left unchanged.
	 */
	public void resetStateMachine() {
		Logger.d(TAG, mod, "");
		try {
			if (mWifiMgr.isWifiEnabled()) {
				if (isConnectedDifi()) {
					setCurrentStateMachine(StateMachine.DIFI_CONNECTED);
				} else if (checkDifiSignal()) {
					setCurrentStateMachine(StateMachine.FIND_DIFI);
				} else {
					setCurrentStateMachine(StateMachine.UNFIND_DIFI);
				}
			} else {
				setCurrentStateMachine(StateMachine.WIFI_OFF);
			}
		} catch (Exception e) {
			Logger.w(TAG, mod, "e={}", e.getMessage());
		}
	}

	/**
	 * The result and the flag are written before notifyAll, inside the lock, so the wait loop in
	 * openWifiSwitch sees them even when the broadcast arrives before it starts waiting.
	 */
	private void notifyWifiSwitch(boolean isSuccess) {
		synchronized (monitorWifiLock) {
			Logger.d(TAG, mod, "begin");
			openWifiObject = isSuccess;
			wifiSwitchNotified = true;
			monitorWifiLock.notifyAll();
		}
	}

	/**
	 * Publishes the connect result, then releases any thread blocked in connectDifi.
	 */
	private void notifyConnect(boolean isSuccess) {
		synchronized (this) {
			connectObject = isSuccess;
			synchronized (monitorConnectLock) {
				connectNotified = true;
				monitorConnectLock.notifyAll();
			}
		}
	}

	/**
	 * Blocks until handleWifiStateChanged reports ENABLED (true) or DISABLED/UNKNOWN (false).
	 * Those broadcasts are delivered on the main thread, so calling this on the main thread would
	 * block the thread that has to release it.
	 */
	public boolean openWifiSwitch() {
		boolean isSuccess = false;
		// Both values are reset before the request so a result left over from an earlier call
		// can't end this wait.
		openWifiObject = isSuccess;
		wifiSwitchNotified = false;
		if (!(isSuccess = mWifiTools.OpenWifi())) {
			Logger.d(TAG, mod, "OpenWifi return false");
		} else {
			Logger.d(TAG, mod, "OpenWifi waiting result");
			try {
				synchronized (monitorWifiLock) {
					while (!wifiSwitchNotified) {
						monitorWifiLock.wait();
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.d(TAG, mod, "OpenWifi result = {}", openWifiObject);
			isSuccess = openWifiObject;
		}
		return isSuccess;
	}

	/**
	 * Turns Wi-Fi on if needed (a failure is only logged), then takes one of three paths: already
	 * joined returns true; access point in the last scan connects and waits; otherwise it starts a
	 * scan, waits up to five seconds, checks again and connects. It blocks on broadcast-driven
	 * locks, so it must not run on the main thread.
	 */
	public boolean connectDifi() {
		boolean isSuccess = true;
		Logger.d(TAG, mod, "begin");
		if (!mWifiMgr.isWifiEnabled()) {
			Logger.d(TAG, mod, " begin openWifiSwitch");

			boolean openWifiSwitch = openWifiSwitch();
			if (!openWifiSwitch) {
				Logger.e(TAG, mod, "openWifiSwitch->return openWifiSwitch={}", openWifiSwitch);
			}
		}
		if (isConnectedDifi()) {
			Logger.d(TAG, mod, "have connected difi return true");
		} else if (checkDifiSignal()) {
			// Reset before the attempt so an earlier notifyConnect can't satisfy this wait.
			connectObject = false;
			connectNotified = false;
			// Checked again because a broadcast may have completed a join after the first check.
			if (isConnectedDifi()) {
				Logger.d(TAG, mod, "have connected difi return true");
			} else {
				Logger.d(TAG, mod, "begin connect ssid={}", FIND_DIFI_SSID);
				// The access point is joined as an open network with no password.
				isSuccess = mWifiTools.Connect(FIND_DIFI_SSID, null, WifiTools.WifiCipherType.WIFICIPHER_NOPASS);
				if (!isSuccess) {
					Logger.e(TAG, mod, "error:conect return false");
				} else {
					Logger.d(TAG, mod, "connect difi and start monitor isSucess");
					// Six seconds later the handler checks the supplicant state and releases this
					// wait with false unless it is COMPLETED; a CONNECTED network broadcast can
					// release it sooner.
					mHandler.sendEmptyMessageDelayed(MSG_CHECK_SUPPLICANT, 6000);
					try {
						Logger.d(TAG, mod, "waiting for connect result");
						synchronized (monitorConnectLock) {
							while (!connectNotified) {
								monitorConnectLock.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Logger.d(TAG, mod, "connect result = {}", connectObject);
					isSuccess = connectObject;
				}
			}
		} else {
			// Reported before scanning so observers show the access point as not found while the
			// scan runs.
			setCurrentStateMachine(StateMachine.UNFIND_DIFI);
			mWifiMgr.startScan();
			synchronized (scanLock) {
				try {
					Logger.d(TAG, mod, "check wifi signal waiting");
					// The scan receiver ends this wait early only while it is registered, which
					// registerScanBroadcast does on screen-on; otherwise the five-second timeout
					// ends it and the old results are checked.
					scanLock.wait(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!checkDifiSignal()) {
				Logger.d(TAG, mod, "check wifi signal back no signal");
				// No connect attempt is made when the rescan still doesn't list the access point.
				return false;
			}

			connectObject = false;
			connectNotified = false;
			if (isConnectedDifi()) {
				Logger.d(TAG, mod, "have connected difi return true");
			} else {
				Logger.d(TAG, mod, "begin connect ssid={}", FIND_DIFI_SSID);
				isSuccess = mWifiTools.Connect(FIND_DIFI_SSID, null, WifiTools.WifiCipherType.WIFICIPHER_NOPASS);
				if (!isSuccess) {
					Logger.e(TAG, mod, "error:conect return false");
				} else {
					Logger.d(TAG, mod, "connect difi and start monitor isSucess");
					mHandler.sendEmptyMessageDelayed(MSG_CHECK_SUPPLICANT, 6000);
					try {
						Logger.d(TAG, mod, "waiting for connect result");
						synchronized (monitorConnectLock) {
							while (!connectNotified) {
								monitorConnectLock.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Logger.d(TAG, mod, "connect result = {}", connectObject);
					isSuccess = connectObject;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Returns the cached state, syncing with the server only when nothing is cached. syncNetState
	 * takes the same lock, which is allowed because Java monitors are reentrant.
	 */
	public ResponseSyncNetState getNetState() {
		Logger.d(TAG, "log_auth_time", " wait syncNetStateLock");
		synchronized (syncNetStateLock) {
			Logger.d(TAG, "log_auth_time", " syncNetStateLock locked");
			if (netState == null) {
				try {
					syncNetState();
				} catch (Exception e) {
					Logger.e(TAG, "log_auth_time", "exception getNetState");
					e.printStackTrace();
				}
			}
		}
		return netState;
	}

	/**
	 * Clears the cache first, so if netPermission throws, netState stays null and the next
	 * getNetState syncs again. A failed response is logged and still cached and returned.
	 */
	public ResponseSyncNetState openNetPermission() throws Exception {
		synchronized (syncNetStateLock) {
			netState = null;
			byte[] session = AccountManager.getInstance().getSessionByte();
			netState = ProtocolManager.getInstance().netPermission(session);
			if (!netState.isSuccess()) {
				Logger.i(TAG, "log_auth_time", " 开通失败 error={}", netState.error);
				return netState;
			}
		}
		return netState;

	}

	/**
	 * Serialises the code paths that fill netState from the server so only one request runs at a
	 * time.
	 */
	Object syncNetStateLock = new Object();

	/**
	 * Does nothing when a state is cached. An unsuccessful response stays cached, so getNetState
	 * keeps returning it until a disconnect, a new connection or resetAuthStateMachine clears
	 * netState.
	 */
	public void syncNetState() throws Exception {
		Logger.d(TAG, "log_auth_time", " sync begin wait lock");
		synchronized (syncNetStateLock) {
			Logger.d(TAG, "log_auth_time", " sync  locked");
			if (netState != null) {
				Logger.d(TAG, "log_auth_time", " have netState return. state={}", netState);
				return;
			}
			byte[] session = AccountManager.getInstance().getSessionByte();
			String sessionStr = UtilHelper.byteToHexString(session);
			if (sessionStr.equals("00000000000000000000000000000000")) {
				Logger.e(TAG, "log_auth_time", " session ==0 return,don't sync net state");
				return;
			} else {
				netState = ProtocolManager.getInstance().netSync(session);
			}
			if (netState == null || !netState.isSuccess()) {
				return;
			}
			// AUTHED needs every bit in the mask to be set. With a mask of 0x03, a netState of
			// 0x07 gives 0x03 and sets AUTHED, while 0x05 gives 0x01 and leaves the state
			// unchanged.
			int status = netState.netState & ResponseSyncNetState.maskNetStatus;
			Logger.d(TAG, "log_auth_time", " sync end status ={} ", status);

			if (status == ResponseSyncNetState.maskNetStatus) {
				setCurrentStateMachine(StateMachine.AUTHED);
			}
		}
	}

	/**
	 * Exceptions from the platform scan call are logged, not thrown, so callers in init and the
	 * screen listener keep going.
	 */
	private void startScan() {
		try {
			mWifiMgr.startScan();
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
				Logger.logE(TAG, "log_difi_network", "startScan->Exception={}", e);
			}
		}
	}

	/**
	 * Reads only the last scan results and does not start a scan. The first SSID that isDifi
	 * accepts is stored in FIND_DIFI_SSID. Wi-Fi off, empty results or an exception all return
	 * false.
	 */
	public boolean checkDifiSignal() {

		try {
			if (mWifiMgr.isWifiEnabled()) {
				List<ScanResult> scanResults = mWifiMgr.getScanResults();
				if (scanResults != null && scanResults.size() > 0) {
					for (ScanResult r : scanResults) {
						if (isDifi(r.SSID)) {
							FIND_DIFI_SSID = r.SSID;
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.w(TAG, mod, "");
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Needs both a matching current SSID and a connected Wi-Fi NetworkInfo, because the SSID can
	 * already match while the link is still associating or getting an address.
	 */
	public boolean isConnectedDifi() {
		try {
			WifiInfo Info = mWifiMgr.getConnectionInfo();
			String ssid = null;
			if (Info != null) {
				ssid = Info.getSSID();
			}

			if (isDifi(ssid)) {
				ConnectivityManager connectivity = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info != null && info.isConnected()) {
					return true;
				}
			}

		} catch (Exception e) {
			Logger.e(TAG, "log_system_log", "exception in isConnectedDifi e={}", e);
			if (e != null) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 打开手机移动网
	 */
	public void openPhoneNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Class<?> conMgrClass = connectivityManager.getClass();
		Class<?>[] paramTypes = { boolean.class };
		try {
			// setMobileDataEnabled 为隐藏方法，通过反射调用
			conMgrClass.getMethod("setMobileDataEnabled", paramTypes).invoke(connectivityManager, true);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only counts when getNetworkType reports Wi-Fi, which includes the CONNECTING state, and the
	 * current SSID passes isDifi.
	 */
	public boolean isDifiNetwork() {
		boolean isSuccess = false;

		try {
			if (getNetworkType() == ConnectivityManager.TYPE_WIFI) {
				WifiInfo Info = mWifiMgr.getConnectionInfo();
				String ssid = null;
				if (Info != null) {
					ssid = Info.getSSID();
				}
				isSuccess = ssid != null && isDifi(ssid);
			}
		} catch (Exception e) {
			Logger.i(TAG, mod, "isDifiNetwork->Exception");
			if (e != null) {
				e.printStackTrace();
			}
		}
		Logger.i(TAG, mod, "isDifiNetwork->ssid={}", isSuccess);
		return isSuccess;
	}

	/**
	 * Mobile is checked first and Wi-Fi second, so Wi-Fi wins when both are up. For example,
	 * mobile CONNECTED with Wi-Fi CONNECTING returns TYPE_WIFI, and neither up returns -1.
	 */
	public int getNetworkType() {
		int result = -1;

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State _moblile = null;
		NetworkInfo moblileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (moblileInfo != null) {
			_moblile = moblileInfo.getState();
		}
		NetworkInfo.State _wifi = null;
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			_wifi = wifiInfo.getState();
		}
		// 如果有手机网络但没有开启WIFI，则返回0
		if (_moblile == NetworkInfo.State.CONNECTED || _moblile == NetworkInfo.State.CONNECTING) {
			result = ConnectivityManager.TYPE_MOBILE;
		}
		// 如果有WIFI，则才返回1
		if (_wifi == NetworkInfo.State.CONNECTED || _wifi == NetworkInfo.State.CONNECTING) {
			result = ConnectivityManager.TYPE_WIFI;
		}
		Logger.i(TAG, mod, "getNetworkType->type={}(-1无网络,0手机网络,1 wifi)", result);
		return result;
	}

	/**
	 * The network receiver writes only ssid; the bssid it reads there is a local variable, so this
	 * field is filled only by getDifiId.
	 */
	String ssid = null;
	String bssid = null;

	/**
	 * Fetched from the access point once and cached; a failed or empty fetch leaves the cache
	 * empty so the next call tries again. The result is normalised, for example "ab:cd-ef" becomes
	 * "ABCDEF", and is "unknown" when nothing was fetched.
	 */
	public String getDifiId() {
		if (TextUtils.isEmpty(bssid)) {
			try {
				bssid = ProtocolManager.getInstance().getDifiId(RequestHelper.DIFI_GET_DIFI_ID);
			} catch (Exception e) {
				Logger.e(TAG, "log_net_connect", "exception in getDifiId");
				e.printStackTrace();
			}
		}
		return TextUtils.isEmpty(bssid) ? "unknown" : bssid.replace(":", "").replace("-", "")
				.toUpperCase(Locale.US);
	}

	private NetworkManager(Context cxt) {
		mContext = cxt;
		init();

	}

	/**
	 * Order matters here: the thread has to be started before getLooper, and mHandler has to exist
	 * before the receivers are registered because their callbacks post through it. The first state
	 * is assigned directly, so observers get no notification for it.
	 */
	private void init() {
		// 获得WiFi管理器类
		mWifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mWifiTools = new WifiTools(mWifiMgr);
		mNetBusinessThread.start();
		mHandler = new MyHandler(mNetBusinessThread.getLooper());
		registerWifiBroadcast();
		registerScreenOnOff();

		if (mCurrentState == null) {
			// 初始化状态信息
			if (mWifiMgr.isWifiEnabled()) {
				mCurrentState = StateMachine.UNFIND_DIFI;
				startScan();
			} else {
				mCurrentState = StateMachine.WIFI_OFF;
			}
		}
		Logger.logV(TAG, mod, "init->set mCurrentState ={}", mCurrentState);
		registerXGpush();
	}

	private void onDisappear() {
		Logger.logV(TAG, "log_net_connect", " difi onDisappear mCurrentState={}", mCurrentState);
		setCurrentStateMachine(StateMachine.UNFIND_DIFI);
	}

	/**
	 * A scan never downgrades an active link. While connecting it only logs, while joined, authing
	 * or authed it keeps the state, and otherwise it moves to FIND_DIFI.
	 */
	private void onFindDifi() {
		Logger.logV(TAG, "log_difi_network", "find difi,mCurrentState={},difiSupplicantState={}", mCurrentState,
				difiSupplicantState);
		if (mCurrentState == StateMachine.DIFI_CONNECTING) {
			Logger.logE(TAG, mod, "onFindSSID mCurrentState={}", mCurrentState);
		} else if (isConnectedDifi() || mCurrentState == StateMachine.AUTHING || mCurrentState == StateMachine.AUTHED) {
		} else {
			setCurrentStateMachine(StateMachine.FIND_DIFI);
		}
	}

	/**
	 * Evaluates the new results first and then wakes connectDifi, so the waiter's recheck sees the
	 * fresh scan.
	 */
	private BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action != null && action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					Logger.d(TAG, mod, "notify check wifi signal ");
					scanResult();
					synchronized (scanLock) {
						scanLock.notifyAll();
					}

				}
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * The flag is set before registering, and a scan is started right away so results arrive
	 * without waiting for the system's next scan.
	 */
	private void registerScanBroadcast() {
		Logger.logV(TAG, "log_difi_network", "registerScanBroadcast->");
		isRegisterScanBroadcast = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// 注册wifi扫描广播
		mContext.registerReceiver(mWifiScanReceiver, filter);
		startScan();
	}

	private ScreenObserver mScreenObserver;

	/**
	 * Scan results are handled only while the screen is on and the device isn't already joined to
	 * the access point; screen-off unregisters the scan receiver.
	 */
	private void registerScreenOnOff() {
		// 监听screen on/off状态
		mScreenObserver = new ScreenObserver(mContext);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				Logger.i(TAG, mod, "onScreenOn");

				if (mWifiMgr.isWifiEnabled()) {
					if (isConnectedDifi()) {
					} else {
						Logger.logV(TAG, "log_net_connect", "registerScanBroadcast triggered from onScreeOn");
						registerScanBroadcast();
					}
				}
			}

			@Override
			public void onScreenOff() {
				Logger.i(TAG, mod, "onScreenOff");
				if (mWifiMgr.isWifiEnabled()) {
					Logger.logV(TAG, "log_net_connect", "unregisterScanBroadcast triggered from onScreeOff");
					unregisterScanBroadcast();
				}
			}
		});
	}

	/**
	 * With Wi-Fi off nothing changes, so the WIFI_OFF state set by the Wi-Fi receiver isn't
	 * replaced by UNFIND_DIFI.
	 */
	private void scanResult() {
		// 如果wifi打开
		if (mWifiMgr.isWifiEnabled()) {
			if (checkDifiSignal()) {
				// 更新差分机状态为可连接
				onFindDifi();
			} else {
				// 更新差分机状态为不可连接
				onDisappear();
			}
		}
	}

	private void registerWifiBroadcast() {
		IntentFilter filter = new IntentFilter();
		// 增加wifi打开/关闭广播监听
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// 监听网络变化
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mContext.registerReceiver(networkReceiver, filter);
	}

	/**
	 * isDhcpIp records that a join to the access point reached CONNECTING or OBTAINING_IPADDR, so
	 * a following DISCONNECTED or FAILED releases connectDifi with false.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		private boolean isDhcpIp = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				handleWifiStateChanged(intent);
			} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				handleSupplicantStateChanged(intent);
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				handleNetworkStateChanged(intent);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				handleConnectivityChange(intent);
			}
		}

		// Only CONNECTED and DISCONNECTED/FAILED have an effect. CONNECTED sorts the link as the
		// access point or another network and shows a tip when mobile data connects while the app
		// is in the foreground. A disconnect drops the cached server state.
		private void handleConnectivityChange(Intent intent) {
			NetworkInfo state = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			NetworkInfo.DetailedState detailState = state.getDetailedState();
			if (detailState != null) {
				switch (detailState) {
				case CONNECTED:
					if (isDifiNetwork()) {
						Logger.d(TAG, "log_net_connect", "difi connect");
						setResChangeState(ResChangeState.difiConnected);
					} else {
						Logger.d(TAG, "log_net_connect", "other connect");
						setResChangeState(ResChangeState.otherConnected);
					}
					if (state.getType() == ConnectivityManager.TYPE_MOBILE && ClientManager.getInstance().isForeground()) {
						String str = mContext.getResources().getString(R.string.bg_net_tips);
						MyToast.getToast(mContext, str).show();
					}
					break;
				case DISCONNECTED:
				case FAILED:
					netState = null;
					break;
				case BLOCKED:
					break;
				case CAPTIVE_PORTAL_CHECK:
					break;
				case CONNECTING:
					break;
				case DISCONNECTING:
					break;
				case IDLE:
					break;
				case OBTAINING_IPADDR:
					break;
				case SCANNING:
					break;

				case SUSPENDED:
					break;
				case VERIFYING_POOR_LINK:
					break;
				default:
					break;

				}
			}
		}

		private void handleNetworkStateChanged(Intent intent) {
			NetworkInfo _info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			WifiInfo mWifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
			String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);

			NetworkInfo.DetailedState state = _info.getDetailedState();

			if (state == null) {
				Logger.e(TAG, mod, "onReceiveNetworkState->detailedState: _state==null");
				return;
			}

			// Prefers the WifiInfo extra and falls back to the manager's current info; if neither
			// exists, ssid is cleared and the event is ignored.
			if (mWifiInfo != null) {
				ssid = mWifiInfo.getSSID();
				bssid = mWifiInfo.getBSSID();
			} else {
				WifiInfo info = mWifiMgr.getConnectionInfo();
				if (info == null) {
					ssid = null;
					return;
				} else {
					ssid = info.getSSID();
					bssid = info.getBSSID();
				}
			}

			Logger.i(TAG, mod, "state={},ssid={},bssid={},mWifiInfo={}", state, ssid, bssid, mWifiInfo);

			switch (state) {
			case CONNECTED:
				// isMatchSSid accepts only two of the three SSID forms that isDifi accepts.
				if (isMatchSSid(ssid)) {
					connectObject = true;
					// 如果连接则去获取服务器状态
					mHandler.removeMessages(MSG_NET_SYNC);
					mHandler.sendEmptyMessageDelayed(MSG_NET_SYNC, 1000);
					// When the state is already DIFI_CONNECTED or AUTHED, the state is kept, and a
					// waiting connect call is still released.
					if (mCurrentState == StateMachine.DIFI_CONNECTED || mCurrentState == StateMachine.AUTHED) {
						Logger.i(TAG, mod, "onReceiveNetworkState connected  mCurrentState={},return", mCurrentState);
						mHandler.removeMessages(MSG_CHECK_SUPPLICANT);
						notifyConnect(connectObject);
						return;
					}

					// Cleared so that the delayed sync fetches the state for this new connection
					// instead of returning the old one.
					netState = null;
					setCurrentStateMachine(StateMachine.DIFI_CONNECTED);
				} else {
					// Joined to some other network, so a pending connectDifi returns false.
					connectObject = false;
				}
				Logger.d(TAG, mod, "conntected notify");
				mHandler.removeMessages(MSG_CHECK_SUPPLICANT);
				notifyConnect(connectObject);
				break;
			case DISCONNECTED:
			case FAILED:

				netState = null;
				// resetStateMachine runs first, then scanResult may replace its result with
				// FIND_DIFI or UNFIND_DIFI from the last scan.
				resetStateMachine();
				Logger.d(TAG, mod, "state={} notify,isDhcpIp ={}", state, isDhcpIp);
				// A waiter is released only if a join to the access point was in progress; other
				// drops leave connectDifi to its supplicant check.
				if (isDhcpIp) {
					connectObject = false;
					mHandler.removeMessages(MSG_CHECK_SUPPLICANT);
					notifyConnect(connectObject);
					isDhcpIp = false;
				}
				scanResult();

				break;
			case CONNECTING:
			case OBTAINING_IPADDR:
				netState = null;
				// A join to another network counts as a failed attempt: the waiter is released
				// with false and the state is rebuilt from the scan.
				if (isMatchSSid(ssid)) {
					isDhcpIp = true;
					setCurrentStateMachine(StateMachine.DIFI_CONNECTING);
				} else {
					Logger.d(TAG, mod, "state={} notify", state);
					isDhcpIp = false;
					connectObject = false;
					mHandler.removeMessages(MSG_CHECK_SUPPLICANT);
					notifyConnect(connectObject);
					scanResult();
				}

				break;

			default:
				break;
			}
		}

		// DISABLING is ignored, and a missing extra gives -1, which matches no case. ENABLED and
		// DISABLED/UNKNOWN also release openWifiSwitch.
		private void handleWifiStateChanged(Intent intent) {

			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
			case WifiManager.WIFI_STATE_ENABLED:
				Logger.d(TAG, mod, "wifi opened");
				notifyWifiSwitch(true);
				setCurrentStateMachine(StateMachine.WIFI_OPENED);
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				setCurrentStateMachine(StateMachine.WIFI_OPENING);
				break;
			case WifiManager.WIFI_STATE_DISABLED:
			case WifiManager.WIFI_STATE_UNKNOWN:
				Logger.d(TAG, mod, "wifi disabled");
				notifyWifiSwitch(false);
				setCurrentStateMachine(StateMachine.WIFI_OFF);
				break;
			}
		}

		// Stored for every network, not just the access point; MSG_CHECK_SUPPLICANT reads the
		// latest value.
		private void handleSupplicantStateChanged(Intent intent) {
			SupplicantState s = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

			difiSupplicantState = s;
			Logger.d(TAG, mod, "difiSupplicantState={}", difiSupplicantState);
		}
	};

	public StateMachine getCurrentStateMachine() {

		return mCurrentState;
	}

	/**
	 * Null unless Wi-Fi is connected or connecting; the SSID is returned as the platform reports
	 * it.
	 */
	public String getSSid() {
		String ssid = null;
		if (getNetworkType() == ConnectivityManager.TYPE_WIFI) {
			WifiInfo Info = mWifiMgr.getConnectionInfo();

			if (Info != null) {
				ssid = Info.getSSID();
			}
		}

		return ssid;
	}

	/**
	 * Accepts any of the three SSID constants; null returns false.
	 */
	public boolean isDifi(String ssid) {
		return ssid != null
				&& (ssid.equals(Consts.SSID_DIFI) || ssid.equals(Consts.SSID_DIFI_QUOTE) || ssid
						.equals(Consts.SSID_DIFI_SINGLE_QUOTE));

	}

	/**
	 * True when either the mobile or the Wi-Fi NetworkInfo reports connected; no check is made
	 * that the link reaches a server.
	 */
	public boolean isLinked() {

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mobileNet = mobileNetInfo != null && mobileNetInfo.isConnected();
		boolean wifiNet = wifiNetInfo != null && wifiNetInfo.isConnected();
		boolean isLinked = mobileNet || wifiNet;
		if (!isLinked) {
			Logger.logE(TAG, mod, "isLinked-> network unconnect");
		}
		return isLinked;
	}

	/**
	 * Empty or null input returns false.
	 */
	public boolean isMatchSSid(String ssid) {
		Logger.d(TAG, mod, "ssid={}", ssid);
		return !TextUtils.isEmpty(ssid) && (ssid.equals(Consts.SSID_DIFI) || ssid.equals(Consts.SSID_DIFI_QUOTE));

	}

	/**
	 * True only when the active network is a connected mobile link and the system reports a
	 * default proxy host.
	 */
	public boolean isWapNetwork() {
		String host = Proxy.getDefaultHost();
		ConnectivityManager connectionManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectionManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
			if (mNetworkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (host != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The first call only binds the service, and onServiceConnected shows the notification; later
	 * calls update it directly with the current state.
	 */
	private void showNotification() {
		Logger.i(TAG, "log_difi_notification", "showNotification->triggered by netnotify");
		if (happyBusService == null) {
			mContext.bindService(new Intent(mContext, HappyBusService.class), serviceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			happyBusService.showNotifacation(mCurrentState);
		}
	}

	/**
	 * Runs on the business thread. Each observer gets what 100 carrying the state, and any pending
	 * 100 is removed first, so an observer that is behind sees only the latest state.
	 */
	public void notifyNet(final StateMachine status) {
		Logger.i(TAG, "log_difi_network", "notifyNet network status={}", status);
		synchronized (mNetObserves) {
			for (Map.Entry<Integer, Handler> enty : mNetObserves.entrySet()) {
				Handler handler = enty.getValue();
				Message msg = handler.obtainMessage();
				msg.what = 100;
				msg.obj = status;
				handler.removeMessages(100);
				handler.sendMessage(msg);
			}
		}
		showNotification();

	}

	/**
	 * The flag stops a second unregister from throwing when screen-off fires while the receiver
	 * isn't registered.
	 */
	private void unregisterScanBroadcast() {
		Logger.logV(TAG, "log_difi_network", "unregisterScanBroadcast->");

		if (mWifiScanReceiver != null && isRegisterScanBroadcast) {
			isRegisterScanBroadcast = false;
			mContext.unregisterReceiver(mWifiScanReceiver);
		}

	}

	/**
	 * Posted to mHandler so view removal and the future's cancel run in order with
	 * openSignalFolatView. cancel(true) interrupts a poll that is already running.
	 */
	public void closeSignalFolatView() {
		Logger.i(TAG, "log_sin", "非认证时消失");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				MyWindowManager.removeSignalFloatView();
				if (signalTaskFuture != null) {
					signalTaskFuture.cancel(true);
					signalTaskFuture = null;
				}
			}
		});


	}

	/**
	 * The null check keeps at most one repeating poll; it runs at once and then every 60 seconds.
	 */
	public void openSignalFolatView() {
		Logger.i(TAG, "log_sin", "认证时开启");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				MyWindowManager.createSignalFloatView();
				if (signalTaskFuture == null) {
					signalTaskFuture = newSingleThreadScheduledExecutor.scheduleAtFixedRate(new signalTask(), 0, 60, TimeUnit.SECONDS);
				}

			}
		});

	}

	/**
	 * A single thread, so signal polls never overlap.
	 */
	ScheduledExecutorService newSingleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor();

	ScheduledFuture<?> signalTaskFuture = null;

	/**
	 * Maps the reported signal to a view level: 0 gives 0, 1–2 give 1, 3–4 give 2, 5 gives 3, and
	 * anything else, including the -1 left by a failed request, gives 0. For example, 4 shows
	 * level 2.
	 */
	class signalTask implements Runnable {
		@Override
		public void run() {
			Logger.i(TAG, "log_singal", "signaltask run");
			byte signal = -1;
			try {
				signal = ProtocolManager.getInstance().getSignal().signal;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.i(TAG, "log_singal", "signal is" + signal);
			switch (signal) {
			case 0:
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						MyWindowManager.changeSignal(0);
					}
				});

				break;
			case 1:
			case 2:
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						MyWindowManager.changeSignal(1);
					}
				});

				break;
			case 3:
			case 4:
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						MyWindowManager.changeSignal(2);
					}
				});

				break;
			case 5:
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						MyWindowManager.changeSignal(3);
					}
				});
				break;
			default:
				Logger.e(TAG, "log_singal", "cannot get signal");
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						MyWindowManager.changeSignal(0);
					}
				});
				break;
			}
		}
	}

	/**
	 * Created with new Boolean so the two locks are separate objects rather than the shared
	 * Boolean.FALSE.
	 */
	Boolean monitorWifiLock = new Boolean(false);
	Boolean monitorConnectLock = new Boolean(false);
	/**
	 * Volatile and set before notifyAll, so a waiter that starts after the notification sees the
	 * flag and doesn't block.
	 */
	private volatile boolean wifiSwitchNotified = false;
	private volatile boolean connectNotified = false;
	public Boolean openWifiObject = false;
	public Boolean connectObject = false;
	/**
	 * Null means no server state is cached; getNetState syncs on the next call.
	 */
	public ResponseSyncNetState netState = null;

	static final int MSG_BUSINESS_NOTIFY_NET = 2;

	/**
	 * Only in AUTHED: the state is rebuilt from the live checks and the cache is dropped so the
	 * next getNetState asks the server again.
	 */
	public void resetAuthStateMachine() {
		if (mCurrentState == StateMachine.AUTHED) {
			Logger.d(TAG, mod, "");
			resetStateMachine();
			netState = null;
		}
	}

	/**
	 * Clears the error code stored on the state value and notifies observers asynchronously
	 * through mHandler. AUTHED opens the signal float view; every other state removes the speed-up
	 * view and closes the signal view.
	 */
	public void setCurrentStateMachine(StateMachine state) {
		Logger.i(TAG, "log_difi_network", " set state_machine ={}", state);
		mCurrentState = state;
		mCurrentState.errorCode = null;
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_BUSINESS_NOTIFY_NET;
		msg.obj = mCurrentState;
		msg.sendToTarget();
		if (mCurrentState != StateMachine.AUTHED) {
			MyWindowManager.removeSpeedUpFloatView(mContext);
			MyWindowManager.shown = false;
			closeSignalFolatView();
		} else {
			openSignalFolatView();
		}
	}
	/**
	 * Same notification with an error code attached, but the float views are left as they are.
	 */
	public void setCurrentStateMachine(StateMachine state, StateMachine.StateErrorCode error) {
		Logger.i(TAG, "log_difi_network", " set state machine ={} errorCode={}", state, error);
		mCurrentState = state;
		mCurrentState.errorCode = error;
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_BUSINESS_NOTIFY_NET;
		msg.obj = mCurrentState;
		msg.sendToTarget();
	}



	/**
	 * Only the screen observer is stopped here.
	 */
	public void unInit() {
		Logger.i(TAG, "unInit", "");
		mScreenObserver.stopScreenStateUpdate();
	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.i(TAG, "log_difi_notification", "serviceConnection->onServiceDisconnected");
			happyBusService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.i(TAG, "log_difi_notification", "serviceConnection->onServiceConnected->mCurrentState={}name={}",
					mCurrentState, name.getPackageName());
			// Any other binder type is ignored, so happyBusService stays null and the next
			// notification binds again.
			if (service instanceof HappyBusService.LocalBinder) {
				 happyBusService = ((HappyBusService.LocalBinder)
						 service).getService();
				happyBusService.showNotifacation(mCurrentState);
			}
		}
	};
	static final int MSG_CHECK_SUPPLICANT = 1;
	static final int MSG_BUSINESS_CHECK = 3;
	/**
	 * connectDifi waits on this with a timeout, and the scan receiver notifies it.
	 */
	Object scanLock = new Object();
	static final int MSG_NET_SYNC = 4;

	/**
	 * The runnable clears this when it finishes; MSG_NET_SYNC also checks isDone.
	 */
	Future<?> syncFuture = null;
	Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				getNetState();
			} catch (Exception e) {
				Logger.e(TAG, "log_auth_time", "syncRunnable exception e={}", e);
				e.printStackTrace();
			}
			syncFuture = null;
		}
	};

	class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_SUPPLICANT:
				// When the supplicant is COMPLETED the check repeats every second. For example
				// COMPLETED at six and seven seconds, then another state at eight, releases the
				// waiter with false. Removing MSG_CHECK_SUPPLICANT in the network receiver ends
				// the loop.
				Logger.d(TAG, mod, "MSG_CHECK_SUPPLICANT  difiSupplicantState={}", difiSupplicantState);
				// 连接6秒后提取判断连接状态
				if (difiSupplicantState != SupplicantState.COMPLETED) {
					connectObject = false;
					notifyConnect(connectObject);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_CHECK_SUPPLICANT, 1000);
				}
				break;
			case MSG_BUSINESS_NOTIFY_NET:
				notifyNet((StateMachine) msg.obj);
				break;
			case MSG_BUSINESS_CHECK:
				if (!xgRegisterSucess) {
					registerXGpush();
				}
				break;
			case MSG_NET_SYNC:
				// At most one sync task runs at a time, because a new one starts only when
				// syncFuture is cleared or done. New users are never synced.
				if ((syncFuture == null || syncFuture.isDone())
						&& AccountManager.getInstance().getLoginState() != AccountManager.LoginState.NEW_USER) {
					syncFuture = ThreadPool.getInstance().submitTask(syncRunnable);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Does nothing while a registration is pending or has succeeded; the flag is set first so a
	 * second call during registration is skipped.
	 */
	public void registerXGpush() {
		if (!xgRegisterSucess) {
			xgRegisterSucess = true;
			XGPushConfig.enableDebug(mContext, false);
			XGPushManager.registerPush(mContext, xgiOperateCallback);
		}
	}

	XGIOperateCallback xgiOperateCallback = new XGIOperateCallback() {

		@Override
		public void onFail(Object data, int errCode, String msg) {

			Logger.i(TAG, "log_push", "register faild");
			// Clearing the flag allows registerXGpush, for example through MSG_BUSINESS_CHECK, to
			// register again.
			xgRegisterSucess = false;
		}

		@Override
		public void onSuccess(Object data, int flag) {
			xgRegisterSucess = true;
			Logger.i(TAG, "log_push", "register xgpush sucess token={}", XGPushConfig.getToken(mContext));
		}
	};
}
