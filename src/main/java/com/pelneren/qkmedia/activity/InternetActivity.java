/*
 * Main entry activity of the app. Startup is split across two threads: onCreate builds the UI and
 * adds MainFragment on the main thread, then hands account setup, service start, activity logging
 * and login to InitSubThread on the thread pool. Results of a failed login come back to the main
 * thread through runOnUiThread. Lifecycle callbacks send command 3 to HappyBusService with a flag
 * that is true on stop and false on later resumes. onDestroy cancels the background task and tears
 * down the shared managers.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.qkad.run.QkadMgr;
import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.fragment.MainFragment;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.protocol.ServerManager;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.DataManager;
import com.pelneren.qkmedia.system.MediaManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.Settings;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.GloablDialog;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class InternetActivity extends BaseFragmentActivity {
	FrameLayout contentLayout;
	static {
		// Any failure to load either native library is swallowed, so the activity still starts
		// without them.
		try {
			System.loadLibrary("encode");
			System.loadLibrary("encode2");
		} catch (Exception e) {
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/**
	 * Back-press counter. closeSelf and the cancel message in handleMessage both reset it to zero.
	 */
	private int mBackKeyDownNum = 0;
	ArrayList<OnBackKeyDownListener> mBackKeyDownListener = new ArrayList<OnBackKeyDownListener>();
	/**
	 * Set to null and cancelled in unInit if present; no task is assigned to it in this class.
	 */
	Future<?> slowWanTask = null;

	public InternetActivity() {
		super();
	}

	private void findViews() {
		contentLayout = (FrameLayout) findViewById(R.id.id_main_tab_content);
	}

	/**
	 * Holds the startup future so unInit can cancel it if the activity is destroyed before startup
	 * finishes.
	 */
	AtomicBoolean isInitAccount = null;
	Future<?> initTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved state is not passed on, so the layout and MainFragment are always built fresh
		// below.
		super.onCreate(null);
		setContentView(R.layout.activity_internet);
		findViews();
		Intent intent = getIntent();
		if (intent != null) {
			// An intent carrying finish=true closes the activity at once, before any
			// initialization runs.
			if (intent.getBooleanExtra("finish", false)) {
				InternetActivity.this.finish();
				return;
			}
		}
		// Registers the ad manager with a callback that records an analytics event when its
		// download page opens.
		QkadMgr.init(this, new QkadMgr.UMengDownload() {
			@Override
			public void onOpenDownload() {
				UmengLog.intoAdDownloadPage();
			}
		});
		// Server info is reset before any work that may contact the server starts on the worker
		// thread.
		ServerManager.getInstance().resetServerInfo();
		initInMain();

		initTask = ThreadPool.getInstance().submitTask(new InitSubThread());
	}

	/**
	 * Runs the slow part of startup off the main thread. The order is: data manager, account init,
	 * background service, active log, then login. Login is anonymous for new users and automatic
	 * for everyone else.
	 */
	class InitSubThread implements Runnable {

		@Override
		public void run() {
			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "InitSubThread->begin time={}", UtilHelper.currentTimeString());
			// The returned instance is unused; the call only makes the manager's setup happen here
			// on the worker thread.
			DataManager.getInstance();

			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "InitSubThread->init account begin time={}",
					UtilHelper.currentTimeString());
			AccountManager.getInstance().initAcount();

			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "InitSubThread->init account end time={}",
					UtilHelper.currentTimeString());

			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "InitSubThread->start service begin time={}",
					UtilHelper.currentTimeString());
			Intent service = new Intent(InternetActivity.this, HappyBusService.class);
			startService(service);
			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "InitSubThread->start service end time={}",
					UtilHelper.currentTimeString());

			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "InitSubThread->checkUpdate begin time={}",
					UtilHelper.currentTimeString());
			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "InitSubThread->checkUpdate end time={}",
					UtilHelper.currentTimeString());
			saveActiveLog();

			NetworkManager.getInstance().isConnectedDifi();
			AccountManager.LoginState loginstate = AccountManager.getInstance().getLoginState();
			try {
				// New users log in anonymously, and only when no anonymous session is stored yet.
				// All other states try an automatic login.
				if (loginstate == AccountManager.LoginState.NEW_USER) {

					String session = MyPreference.getAnonymousSession(InternetActivity.this);
					if (TextUtils.isEmpty(session)) {
						// If the lock is taken, another path is logging in anonymously; wait for
						// it, then recheck the session so the login is not repeated.
						// loginAnonymous releases the lock itself, also when it fails.
						if (AccountManager.getInstance().tryGetAonymousLock()) {
							AccountManager.getInstance().loginAnonymous();
						} else {
							AccountManager.getInstance().getAonymousLock();
							// When the session now exists, the lock acquired above is released
							// here.
							if (TextUtils.isEmpty(MyPreference.getAnonymousSession(InternetActivity.this))) {
								AccountManager.getInstance().loginAnonymous();
							} else {
								AccountManager.getInstance().releaseAnonymousLock();
							}
						}

					}
				} else {
					// Failure handling is posted to the UI thread because it shows a dialog.
					final ResponseLogin responseLogin = AccountManager.getInstance().autoLogin();
					if (!responseLogin.isSuccess()) {
						InternetActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								switch (responseLogin.error) {
								// Error 52 shows the session error dialog, whose OK button opens
								// AuthActivity. It also logs the account out and resets the
								// network auth state machine. Other error codes are ignored.
								case 52:
									GloablDialog.OnOkListner ok = new GloablDialog.OnOkListner() {

										@Override
										public void onClick() {
											Intent intent = new Intent(InternetActivity.this, AuthActivity.class);
											startActivity(intent);

										}
									};
									GloablDialog.showSessionError(InternetActivity.this, ok, null);
									AccountManager.getInstance().logout();
									NetworkManager.getInstance().resetAuthStateMachine();
									break;
								default:
									break;
								}

							}
						});

					}
				}
			} catch (Exception e) {
				// Any login exception is logged and swallowed, so the thread still reaches its end
				// log.
				Logger.e(TAG, "log_account", " auto login exception e={}", e);
				if (e != null) {
					e.printStackTrace();
				}
			}

			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "InitSubThread->end time={}", UtilHelper.currentTimeString());
		}
	}

	/**
	 * Adds a new MainFragment into the content frame. commitAllowingStateLoss keeps the commit
	 * from throwing if the state has already been saved.
	 */
	private void initInMain() {
		Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "initInMain->begin time={}", UtilHelper.currentTimeString());
		MainFragment f = new MainFragment();

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.id_main_tab_content, f);
		transaction.commitAllowingStateLoss();
		Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "initInMain->end time={}", UtilHelper.currentTimeString());
	}

	public void onClick(View view) {
		view.getId();
	}

	/**
	 * overridePendingTransition must follow finish() to apply the fade. The pending cancel message
	 * is removed so it cannot be handled after closing.
	 */
	public void closeSelf() {
		InternetActivity.this.finish();
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		mBackKeyDownNum = 0;
		mHandler.removeMessages(R.id.handle_main_cancel_back_down);
	}

	/**
	 * Lets a caller close an already running instance by sending an intent with finish=true.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.logV(TAG, "log_lifecycle_time", "onNewIntent->");
		boolean finish = intent.getBooleanExtra("finish", false);
		if (finish) {
			closeSelf();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the food app reads RESULT_OK (request 888) as the net authed on the auth screens
		if (NetworkManager.getInstance().getCurrentStateMachine() == StateMachine.AUTHED) {
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onRestart() {
		Logger.logV(TAG, "log_lifecycle_time", "onRestart -> time={}", UtilHelper.currentTimeString());
		super.onRestart();

		if (!Settings.getInstans().isUsed(this)) {

		} else {

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Command 3 with the flag true is sent whenever the activity stops; onResume sends the
		// same command with false.
		Intent intentFloating = new Intent(InternetActivity.this, HappyBusService.class);
		intentFloating.putExtra("cmd", 3);
		intentFloating.putExtra("isShowNetNotification", true);
		startService(intentFloating);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume only marks the app as used and sends no service command. Every later
		// resume sends command 3 with the flag false.
		if (!Settings.getInstans().isUsed(this)) {

			Settings.getInstans().setIsUsed(this);
		} else {
			Logger.logI(TAG, "log_lifecycle_time", "onResume->end time={}", UtilHelper.currentTimeString());
			Intent intentFloating = new Intent(InternetActivity.this, HappyBusService.class);
			intentFloating.putExtra("cmd", 3);
			intentFloating.putExtra("isShowNetNotification", false);
			startService(intentFloating);

			Logger.logI(TAG, "log_lifecycle_time", "onResume->end1 time={}", UtilHelper.currentTimeString());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Cleanup runs before the superclass teardown. The entry activity reference is cleared and
		// the account manager uninitialized afterwards.
		unInit();
		super.onDestroy();
		ClientManager.getInstance().setEntryActivity(null);
		AccountManager.getInstance().uninit();
	}

	private void unInit() {
		// cancel(true) interrupts the startup thread if it is still running.
		if (initTask != null)
			initTask.cancel(true);
		// Guarded by isInited because ImageLoader's cache and stop calls need a configured loader.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().stop();
		}

		MediaManager.getInstance().deleteObservers();
		// The database is closed here, so nothing may use DataManager's database after this
		// activity is destroyed.
		DataManager.getInstance().closeDB();
		AccountManager.getInstance().deleteObservers();

		if (slowWanTask != null) {
			slowWanTask.cancel(true);
			slowWanTask = null;
		}
	}

	/**
	 * message process
	 */
	@Override
	public void handleMessage(Message msg) {

		int what = msg.what;
		// Delayed cancel message: resets the back-press counter to zero.
		if (what == R.id.handle_main_cancel_back_down) {// 取消退出
			if (mBackKeyDownNum > 0) {
				mBackKeyDownNum = 0;
			}
		} else if (what == R.id.handle_main_showad_timeout) {
			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "adshow->end time={}", UtilHelper.currentTimeString());
		} else if (what == R.id.handle_main_check_app_back) {

		} else if (what == R.id.handle_main_check_video_back) {
		}

	}

	private void saveActiveLog() {
		Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "saveActiveLog->begin time={}", UtilHelper.currentTimeString());
		// On a Difi network with a non-empty id, the active log is saved under that id. In every
		// other case, including an empty id, the unknown-network log is saved.
		if (NetworkManager.getInstance().isDifiNetwork()) {
			String name = NetworkManager.getInstance().getDifiId();
			if (!TextUtils.isEmpty(name)) {
				ActionLog.getInstance().saveActiveOnDifiLog(name, getApplicationContext());
				Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "saveActiveLog->end in difi. time={}",
						UtilHelper.currentTimeString());
				return;
			}

		}
		ActionLog.getInstance().saveActiveunknownNetworkLog(getApplicationContext());
		Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "saveActiveLog->end in unknown. time={}",
				UtilHelper.currentTimeString());
	}

}
