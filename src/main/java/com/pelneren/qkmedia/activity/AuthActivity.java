/*
 * Runs the Wi-Fi authentication flow on a pool thread and mirrors each stage into one fragment
 * container on the UI thread. AuthRunnable connects Wi-Fi if needed, checks the login state, syncs
 * the network state, and when access is not yet granted shows an ad and then requests network
 * permission. The worker blocks on registerLock while the login fragment is shown and on
 * playAdLock while the ad plays; loginSuccess and onPlayComplete, called back by those fragments,
 * release the waits. Every UI change is posted through mHandler, and the result screen starts a
 * once-per-second countdown that finishes the activity.
 */
package com.pelneren.qkmedia.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.fragment.AuthLoginFragment;
import com.pelneren.qkmedia.fragment.AuthWaitingFragment;
import com.pelneren.qkmedia.fragment.AuthWifiResultFragment;
import com.pelneren.qkmedia.fragment.PlayAdFragment;
import com.pelneren.qkmedia.protocol.response.BaseResponse;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.protocol.response.ResponseSyncNetState;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.GloablDialog;
import com.pelneren.qkmedia.view.MyToast;

import java.util.concurrent.Future;

@SuppressLint("NewApi")
public class AuthActivity extends BaseFragmentActivity implements AuthLoginFragment.LoginShortcutFragmentResult,
	PlayAdFragment.OnPlayAdComplete {
    
    @ViewInject(id = R.id.loginshotcut_root, click = "onClick")
    RelativeLayout root;

    AuthWaitingFragment authWaitingFragment;

    /**
     * Reset to false by playAd before waiting and set to true only in onPlayComplete under
     * playAdLock; the worker reads it after the wait to choose between opening permission and
     * showing a toast.
     */
    boolean isAdPlaySuccess = false;

    /**
     * Ticks left on the result screen: from 3, handleMessage steps it 3 to 2 to 1 to 0 and
     * finishes the activity on the next tick, about four seconds after the result appears.
     */
    int countDown = 3;
    AuthWifiResultFragment authWifiResultFragment;

    /**
     * cancel(true) in onDestroy requests an interrupt of the worker, which is what can end a wait
     * in account() or playAd() early.
     */
    private Future<?> authTask;

    /**
     * Monitor shared by playAd, which waits on it, and onPlayComplete, which notifies it.
     */
    Object playAdLock = new Object();

    /**
     * Monitor shared by account, which waits on it, and loginSuccess, which notifies it.
     */
    Object registerLock = new Object();

    AuthLoginFragment authLoginFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Zeroed decor padding plus full width and wrapped height make the content span the window
	// edge to edge.
	final Window window = this.getWindow();
	window.getDecorView().setPadding(0, 0, 0, 0);
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	window.setAttributes(lp);
	setContentView(R.layout.layout_auth_root);
	// The flow starts on a pool thread because it blocks on network calls and on both locks; on
	// the UI thread it would freeze the screen and the callbacks that release the locks could
	// never run.
	authTask = ThreadPool.getInstance().submitTask(new AuthRunnable());

	try {
	    // setFinishOnTouchOutside exists from HONEYCOMB on; false keeps a touch outside the window
	    // from closing it mid-flow, and any failure is swallowed.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		setFinishOnTouchOutside(false);
	    }
	} catch (Exception ex) {
	}

    }

    @Override
    protected void onDestroy() {
	if (authTask != null) {
	    authTask.cancel(true);
	    authTask = null;
	}
	super.onDestroy();
    }

    class AuthRunnable implements Runnable {

	/**
	 * Success marks the state machine AUTHED and shows the success screen; error 30 takes the
	 * re-login path, any other error goes to processResponseError, and an exception is reported
	 * with a null response, which shows the auth-failed dialog.
	 */
	private void openNetPermission() {
	    try {
		Logger.d(TAG, "log_auth_time", " open net permission begin");
		ResponseSyncNetState openNetPermissionResp = NetworkManager.getInstance().openNetPermission();
		if (openNetPermissionResp.isSuccess()) {
		    Logger.d(TAG, "log_auth_time", " open net permission success");
		    NetworkManager.getInstance().setCurrentStateMachine(StateMachine.AUTHED);
		    showWifiResult(R.drawable.ico_wifi_success, getString(R.string.str_auth_success));
		} else {
		    Logger.e(TAG, "log_auth_time", " open net permission error={}", openNetPermissionResp.error);
		    // session error: log in again and retry once
		    if (openNetPermissionResp.error == 30) {

			// A NEW_USER state skips the retry and marks AUTH_FAILED before reporting the first
			// response.
			AccountManager.LoginState newLoginState = AccountManager.getInstance().getLoginState();
			if (newLoginState != AccountManager.LoginState.NEW_USER) {
			    Logger.d(TAG, "log_auth_time", " trigger requestAccount");
			    ResponseLogin triggerReq = AccountManager.getInstance().requestAccount();
			    if (triggerReq.isSuccess()) {
				ResponseSyncNetState openNetPermissionRespBack = NetworkManager.getInstance().openNetPermission();
				if (openNetPermissionRespBack.isSuccess()) {
				    Logger.d(TAG, "log_auth_time", " open net permission back success");
				    NetworkManager.getInstance().setCurrentStateMachine(StateMachine.AUTHED);
				    showWifiResult(R.drawable.ico_wifi_success, getString(R.string.str_auth_success));
				} else {
				    // A failed retry is reported with the retry's response, not the first one, and
				    // no further retry follows.
				    Logger.d(TAG, "log_auth_time", "  trigger requestAccount back isSuccess={}",
					    triggerReq.isSuccess());
				    processResponseError(openNetPermissionRespBack, null);
				}
			    } else {
				processResponseError(triggerReq, null);
				Logger.d(TAG, "log_auth_time", "  trigger requestAccount back isSuccess={}",
					triggerReq.isSuccess());
			    }

			} else {
			    NetworkManager.getInstance().setCurrentStateMachine(StateMachine.AUTH_FAILED);
			    processResponseError(openNetPermissionResp, null);
			}
		    } else {
			processResponseError(openNetPermissionResp, null);
		    }
		}
	    } catch (Exception e) {
		Logger.e(TAG, "log_auth_time", " open net permission exception e={}", e);
		processResponseError(null, e);
		e.printStackTrace();
	    }

	}

	/**
	 * @return true if authentication is still needed, false if already authed
	 */
	private boolean syncNetState() {
	    boolean needAuth = true;
	    Logger.d(TAG, "log_auth_time", " get netState begin");
	    // The waiting screen appears only when no net state has been cached yet.
	    if (NetworkManager.getInstance().netState == null) {
		showWaiting("\u6b63\u5728\u540c\u6b65\u4e0a\u7f51\u72b6\u6001");
	    }
	    ResponseSyncNetState netState = NetworkManager.getInstance().getNetState();
	    // needAuth stays true here, so a null response is treated as still needing authentication.
	    if (netState == null) {
		Logger.e(TAG, "log_auth_time", "AuthRunnable netState=null");
	    } else {
		// Since c is masked, it can reach the mask only when every mask bit is set; with a mask
		// such as 3, a state of 7 gives c = 3 and counts as authed, while 5 gives c = 1 and does
		// not.
		int c = netState.netState & ResponseSyncNetState.maskNetStatus;
		Logger.d(TAG, "log_auth_time", " netState status={}", c);
		if (c >= ResponseSyncNetState.maskNetStatus) {
		    NetworkManager.getInstance().setCurrentStateMachine(StateMachine.AUTHED);
		    showWifiResult(R.drawable.ico_wifi_success, getString(R.string.str_auth_success));
		    needAuth = false;
		}
	    }
	    return needAuth;
	}

	@Override
	public void run() {
	    Logger.d(TAG, "log_auth_time", " begin connectNetwork...");
	    // The Wi-Fi connect is tried only when not already connected; failure shows the failure
	    // result and ends the run.
	    if (!NetworkManager.getInstance().isConnectedDifi()) {
		showWaiting("\u6b63\u5728\u8fde\u63a5wifi");
		boolean connectResult = connectNetwork();
		if (!connectResult) {
		    Logger.d(TAG, "log_auth_time", "  connectNetwork  return false");
		    showWifiResult(R.drawable.ico_wifi_fail, getString(R.string.str_wifi_connect_failed));
		    return;
		}
	    }
	    Logger.d(TAG, "log_auth_time", " begin account...");
	    // account() returns false only when the user is still NEW_USER after the login wait.
	    boolean isLoginSuccess = account();
	    if (!isLoginSuccess) {
		showWifiResult(R.drawable.ico_wifi_fail, getString(R.string.str_wifi_connect_failed));
	    } else {
		Logger.d(TAG, "log_auth_time", " begin syncNetState...");
		boolean isNeedAuth = syncNetState();
		if (!isNeedAuth) {
		    showWifiResult(R.drawable.ico_wifi_success, getString(R.string.str_auth_success));
		} else {
		    Logger.d(TAG, "log_auth_time", " begin playAd...");
		    // playAd returns after onPlayComplete or an interrupt; isAdPlaySuccess tells which.
		    playAd();
		    if (isAdPlaySuccess) {
			Logger.d(TAG, "log_auth_time", " begin openNetPermission...");
			openNetPermission();
		    } else {

			// This path only posts a toast, so no result screen and no countdown follow.
			mHandler.postExt(new Runnable() {
			    
			    @Override
			    public void run() {
				Logger.d(TAG, "log_auth_time", " ad not play complete");
				MyToast.getToast(getApplicationContext(), "\u4eb2\uff0c\u9700\u770b\u5b8c\u5e7f\u544a\u540e\u624d\u80fd\u4e0a\u7f51\u54e6~").show();
			    }
			});
		    }
		}
	    }

	}

    }

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	// The only message handled is the countdown tick posted by showWifiResult.
	case R.id.handle_activity_auth_time_out:
	    if (countDown == 0) {
		finish();
	    } else {
		countDown--;
		if (authWifiResultFragment != null) {
		    authWifiResultFragment.setCount(countDown);
		}
		// Each tick schedules the next one second later; showWaiting removes pending ticks so a
		// running countdown cannot close the activity during a later stage.
		mHandler.sendEmptyMessageDelayed(R.id.handle_activity_auth_time_out, 1000);
	    }

	    break;
	default:
	    break;
	}
    }

    @Override
    public void loginSuccess() {
	Logger.d(TAG, "log_auth_time", "");
	Logger.i(TAG, "log_login_re", "loginSuccess");
	// notifyAll under registerLock wakes the worker waiting in account().
	synchronized (registerLock) {
	    registerLock.notifyAll();
	}
    }
    
    private boolean connectNetwork() {

	boolean cc = NetworkManager.getInstance().connectDifi();
	Logger.d(TAG, "log_auth_time", "connectDifi return={}", cc);
	return cc;

    }

    /**
     * For NEW_USER it shows the login fragment and waits, then reads the state again, so a wake
     * without a completed registration, such as an interrupt, still returns false.
     */
    private boolean account() {
	AccountManager.LoginState loginState1 = AccountManager.getInstance()
		.getLoginState();
	Logger.d(TAG, "log_auth_time", "loginState ={}", loginState1);
	if (loginState1 == AccountManager.LoginState.NEW_USER) {
	    showNewUser();
	    Logger.d(TAG, "log_auth_time", " wait for register back");
	    // blocks until loginSuccess() notifies
	    synchronized (registerLock) {
		try {
		    Logger.d(TAG, "log_auth_time", " wait for register");
		    registerLock.wait();
		    Logger.d(TAG, "log_auth_time", " wait for register back");

		} catch (InterruptedException e) {
		    Logger.e(TAG, "log_auth_time", " exception wait register back");
		}
	    }
	    loginState1 = AccountManager.getInstance()
		    .getLoginState();
	}
	boolean resultTmp = true;
	if (loginState1 == AccountManager.LoginState.NEW_USER) {
	    Logger.e(TAG, "log_auth_time", "loginState new user return.");
	    resultTmp = false;
	}

	return resultTmp;
    }

    private void replaceFragment(final Fragment newFragment) {
	Logger.d(TAG, "log_auth_time", "");
	mHandler.postExt(new Runnable() {

	    @Override
	    public void run() {
		try {
		    Logger.d(TAG, "log_auth_time", "replaceFragment run");
		    // commitAllowingStateLoss lets the swap run even after instance state is saved;
		    // exceptions are only logged.
		    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		    beginTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		    beginTransaction.replace(R.id.loginshotcut_root, newFragment);
		    beginTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
		    Logger.e(TAG, "log_lifecycle_time", "exception e={}", e.getMessage());
		    e.printStackTrace();
		}
	    }
	});

    }

    private void playAd() {
	Logger.d(TAG, "log_auth_time", "");
	// Cleared before posting so a true left from an earlier play cannot let this one pass.
	isAdPlaySuccess = false;
	mHandler.postExt(new Runnable() {

	    @Override
	    public void run() {
		// replaceFragment posts again, so the ad fragment is committed on a later pass of the UI
		// loop.
		replaceFragment(new PlayAdFragment());
	    }
	});

	// blocks until onPlayComplete() notifies
	try {
	    Logger.d(TAG, "log_auth_time", " wait for play ad back");
	    synchronized (playAdLock) {
		playAdLock.wait();

	    }

	} catch (InterruptedException e) {
	    e.printStackTrace();
	}
    }

    private void showWifiResult(final int imageResId, final String text) {
	try {
	    Logger.d(TAG, "log_lifecycle_time", "text={}", text);
	    mHandler.postExt(new Runnable() {

		@Override
		public void run() {

		    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		    beginTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		    // Kept in a field so handleMessage can push the remaining count into it.
		    authWifiResultFragment = new AuthWifiResultFragment(imageResId, text);
		    beginTransaction.replace(R.id.loginshotcut_root, authWifiResultFragment);
		    beginTransaction.commitAllowingStateLoss();
		    // Starts the countdown chain handled in handleMessage.
		    mHandler.sendEmptyMessageDelayed(R.id.handle_activity_auth_time_out, 1000);
		}
	    });
	} catch (Exception e) {
	    Logger.e(TAG, "log_lifecycle_time", "exception e={}", e.getMessage());
	    e.printStackTrace();
	}
    }

    @Override
    public void onPlayComplete() {
	Logger.d(TAG, "log_auth_time", "");
	synchronized (playAdLock) {
	    // The flag is set inside the lock before notifyAll so the woken worker sees true.
	    isAdPlaySuccess = true;
	    playAdLock.notifyAll();
	}

    }

    public void onClick(View v) {
	v.getId();
    }


    private void showAuthFailedDialog() {
	GloablDialog.showDialogThree(this, getString(R.string.str_home_auth_filed), null);
    }

    /**
     * A null response shows the auth-failed dialog and a successful one does nothing; codes 30 and
     * 52 show the session-error dialog, log out and reset the auth state machine, and unlisted
     * codes get the same toast text as code 1.
     */
    private void processResponseErrorLogic(BaseResponse resp) {
	if (resp != null) {
	    if (!resp.isSuccess()) {
		int code = resp.error;
		switch (code) {
		case 1:
		    MyToast.getToast(this, "\u672a\u77e5\u9519\u8bef").show();
		    break;
		case 3:
		    MyToast.getToast(this, "\u53c2\u6570\u9519\u8bef").show();
		    break;
		case 4:
		    MyToast.getToast(this, "\u670d\u52a1\u5668\u6570\u636e\u5e93\u9519\u8bef").show();
		    break;
		case 5:
		    MyToast.getToast(this, getString(R.string.str_error_system_busy)).show();
		    break;
		case 30:
		case 52:
		    GloablDialog.showSessionErrorDialog(this);
		    AccountManager.getInstance().logout();
		    NetworkManager.getInstance().resetAuthStateMachine();
		    break;
		case 80:
		    MyToast.getToast(this, "\u670d\u52a1\u5668\u7e41\u5fd9").show();
		    break;
		default:
		    MyToast.getToast(this, "\u672a\u77e5\u9519\u8bef").show();
		    break;
		}
	    }
	} else {
	    showAuthFailedDialog();
	}
    }

    private void processResponseError(final BaseResponse response, final Exception exception) {
	try {
	    // Posted so the worker thread never touches the UI; a response with no exception goes to
	    // processResponseErrorLogic, and anything else, including both null, shows the auth-failed
	    // dialog.
	    mHandler.postExt(new Runnable() {

		@Override
		public void run() {
		    if (response != null && exception == null) {
			processResponseErrorLogic(response);
		    } else {
			showAuthFailedDialog();
			if (exception != null) {
			    Logger.e(TAG, "log_auth_time", "processResponseError exception={}", exception);
			    exception.printStackTrace();
			}
		    }
		}
	    });
	} catch (Exception e) {
	    Logger.e(TAG, "log_auth_time", "exception in processResponseError e={}", e);
	    if (e != null) {
		e.printStackTrace();
	    }

	}

    }

    private void showNewUser() {
	Logger.d(TAG, "log_auth_time", "");
	mHandler.postExt(new Runnable() {

	    @Override
	    public void run() {

		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		beginTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		// AuthLoginFragment reports back through loginSuccess, which releases registerLock.
		authLoginFragment = new AuthLoginFragment();
		beginTransaction.replace(R.id.loginshotcut_root, authLoginFragment);
		beginTransaction.commitAllowingStateLoss();
	    }
	});
    }

    private void showWaiting(final String text) {
	Logger.d(TAG, "log_lifecycle_time", "text={}", text);
	mHandler.postExt(new Runnable() {

	    @Override
	    public void run() {
		try {
		    // Pending countdown ticks are removed first so the previous result screen's timer
		    // cannot finish the activity.
		    mHandler.removeMessages(R.id.handle_activity_auth_time_out);
		    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		    beginTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		    authWaitingFragment = new AuthWaitingFragment(text);
		    beginTransaction.replace(R.id.loginshotcut_root, authWaitingFragment);
		    beginTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
		    Logger.e(TAG, "log_lifecycle_time", "exception e={}", e.getMessage());
		    e.printStackTrace();
		}
	    }
	});

    }

}
