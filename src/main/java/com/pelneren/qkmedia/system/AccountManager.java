/*
 * Keeps the app's single account and billing state: login session, login state, cached login
 * response and VIP status, and tells registered observers when it changes. Logins go through
 * ProtocolManager; sessions are saved in MyPreference as hex strings and turned back into bytes
 * for requests. A latch-based login lock stops account refreshes from overlapping. A separate
 * reentrant lock guards anonymous login. A second latch holds back pay and query until the
 * purchase SDK reports that its init has finished. Construction sets up the handler, then the
 * account state, then the purchase latch, and only then starts SDK init.
 */
package com.pelneren.qkmedia.system;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.request.PhoneInfo;
import com.pelneren.qkmedia.protocol.response.ResponseBuy;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ObfuscateHelper;
import com.pelneren.qkmedia.util.ThreadHandler;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;

import java.util.HashMap;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class AccountManager extends Observable implements Handler.Callback {

    /**
     * Lazily created by getInstance; the constructor is public, so extra instances would hold
     * separate state.
     */
    static AccountManager instance;

    public enum LoginState {
        NEW_USER, UNLOGIN, LOGINING, LOGIN
    }

    /**
     * Log tag, taken from the runtime class name.
     */
    public final String TAG = this.getClass().getSimpleName();

    public static final String DEFAULT_SESSION = "00000000000000000000000000000000";

    Context mCtx;

    /**
     * Last response from a vcode login or a session refresh. It is cleared on logout, and setPoint
     * and setChecked change it in place.
     */
    ResponseLogin responseLogin;

    /**
     * In-memory session as a hex string. initAcount loads it from preferences, and a successful
     * login replaces it.
     */
    String session;
    Account account;
    /**
     * loginLatch and loginOwner together form the login lock: a latch with count 1 means the lock
     * is held by loginOwner, and null or count 0 means it is free.
     */
    CountDownLatch loginLatch = null;
    Thread loginOwner = null;

    LoginState loginState;

    /**
     * Order id set by setOrderId. While it is non-null, isVip returns true even without a server
     * answer.
     */
    String orderId = null;

    Purchase purchase = null;

    /**
     * Written by the queryVip pool task and read by isVip as the last fallback.
     */
    private ResponseBuy responseBuy;

    boolean isPurchaseInited = false;

    /**
     * Counted down once purchase init ends, whether by onInitFinish, an init exception or handler
     * message 10000. pay and query block on it.
     */
    CountDownLatch purchaseInitFinishedLatch = null;

    /**
     * Reentrant, so one thread may take it several times; each lock needs a matching unlock.
     */
    ReentrantLock anonymousLock = new ReentrantLock();

    private String paycode = "YOUR_PAYCODE";

    static {
        // Runs once when the class is initialized. Load failures are caught and ignored, so the
        // class still initializes without the native libraries.
        try {
            System.loadLibrary("encode");
            System.loadLibrary("encode2");

        } catch (Exception e) {
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public AccountManager(Context context) {
        mCtx = context;
        init();
    }

    Handler mHandle;

    /**
     * Double-checked creation under the class monitor, using the application context so the
     * instance does not hold an activity.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(MyApplication.getInstans());
                }
            }
        }
        return instance;
    }

    /**
     * The handler must exist before anything calls logout, which posts to it. The purchase latch
     * must exist before initPurchase, whose catch block and listener count it down.
     */
    private void init() {
        mHandle = ThreadHandler.getInstans().getThreadHandler(this);
        initAcount();
        purchaseInitFinishedLatch = new CountDownLatch(1);
        initPurchase(mCtx);
    }

    public void uninit() {

    }

    /**
     * Refreshes the login from the stored session. Returns null and resets the state to NEW_USER
     * when no session is held.
     */
    public ResponseLogin requestAccount() throws Exception {
        Logger.d(TAG, "log_account", " begin");
        try {
            getLoginLock();
            if (TextUtils.isEmpty(session)) {
                Logger.e(TAG, "log_account", "error:no user.");
                initAcount();
                releaseLoginLock();
                return null;
            }
            // Forcing UNLOGIN keeps getAccount from returning the cached response early. When the
            // state was LOGIN, this change also notifies observers.
            setLoginState(LoginState.UNLOGIN);
            // The lock has to be free before getAccount, because getAccount takes it again and the
            // latch lock is not reentrant: the same thread would wait on its own latch forever.
            // The later release in finally does nothing, since this thread is no longer the owner.
            releaseLoginLock();

            Logger.d(TAG, "log_account", "session={}", session);
            return getAccount(UtilHelper.hexStringToByte(session));
        } catch (Exception e) {
            Logger.e(TAG, "log_protocol", " excetpion in requestAccount");
            throw e;
        } finally {
            releaseLoginLock();
        }
    }

    /**
     * Logs in without an account and saves only the anonymous session. Returns false if another
     * thread holds the anonymous lock, the server rejects the login, or an exception is thrown.
     */
    public boolean loginAnonymous() {
        synchronized (this) {
            Logger.d(TAG, "log_account", " begin");
            // the anonymous lock is always released in finally below
            if (!anonymousLock.isHeldByCurrentThread()) {
                if (!tryGetAonymousLock()) {
                    // Returns before the try, so the finally block never unlocks a lock this call
                    // did not get.
                    return false;
                }
            }
            try {
                PhoneInfo info = PhoneInfo.build();
                int loginType = 0;
                // Login type is 1 on a mobile network and 0 on anything else, such as Wi-Fi or no
                // network.
                if (NetworkManager.getInstance().getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
                    loginType = 1;
                }
                int channelID = ClientManager.getInstance().getChannelID();
                ResponseLogin res = ProtocolManager.getInstance().loginAnonymous(loginType,
                        channelID, info);
                if (!res.isSuccess()) {
                    return false;
                }
                MyPreference.saveAnonymousSession(mCtx,
                        UtilHelper.byteToHexString(res.session));
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "log_account", " exception e={}", e);
                e.printStackTrace();
                return false;
            } finally {
                anonymousLock.unlock();
                Logger.d(TAG, "log_account", " end anonymousLock.count={}",
                        anonymousLock.getHoldCount());
            }
        }
    }

    /**
     * Returns the cached response without refreshing. It is null before any login and after
     * logout.
     */
    public ResponseLogin getAccount() {
        return responseLogin;
    }

    /**
     * Reads the account number saved by loginVCode from preferences.
     */
    public String getAcountNum() {
        return MyPreference.getAccountNo(mCtx);
    }

    /**
     * Blocks until the anonymous lock is held. You should call
     * releaseAnonymousLock() later.
     * 
     * @see #releaseAnonymousLock()
     */
    public void getAonymousLock() {
        Logger.d(TAG, "log_account", " get lock begin holdCount={}",
                anonymousLock.getHoldCount());
        anonymousLock.lock();
        Logger.d(TAG, "log_account", " get lock end holdCount={}",
                anonymousLock.getHoldCount());
    }

    public LoginState getLoginState() {
        return loginState;
    }

    /**
     * Prefers the stored account session and falls back to the anonymous one when that is empty.
     * It never reads the in-memory field.
     */
    public String getSession() {
        String session = MyPreference.getSession(mCtx);
        if (TextUtils.isEmpty(session)) {
            return MyPreference.getAnonymousSession(mCtx);
        }
        return session;
    }

    /**
     * Loops until this thread installs a fresh latch and becomes the owner. Waiters block on the
     * current latch, then check again, because another waiter may take the lock first. An
     * interrupt does not end the wait; it is recorded and restored on the thread once the lock is
     * held.
     */
    private void getLoginLock() {
        Logger.d(TAG, "log_account", "try get loginlock");
        boolean interrupted = false;
        while (true) {
            CountDownLatch latch;
            synchronized (this) {
                latch = loginLatch;
                if (latch == null || latch.getCount() == 0) {
                    Logger.d(TAG, "log_account", "lock");
                    loginLatch = new CountDownLatch(1);
                    loginOwner = Thread.currentThread();
                    break;
                }
            }
            Logger.d(TAG, "log_account", "wait");
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Loads the saved session and derives the state from it: empty gives NEW_USER, anything else
     * gives UNLOGIN. It does not notify observers unless the state was LOGIN.
     */
    public void initAcount() {
        session = MyPreference.getSession(mCtx);
        if (TextUtils.isEmpty(session)) {
            setLoginState(LoginState.NEW_USER);
        } else {
            setLoginState(LoginState.UNLOGIN);
        }
    }

    public boolean isNewUser() {
        return loginState == LoginState.NEW_USER;
    }

    /**
     * Logs in with an account and verification code. This path does not take the login lock. If
     * the state is already LOGIN, the cached response comes back unchanged.
     */
    public ResponseLogin loginVCode(String account, String code)
            throws Exception {
        try {
            Logger.d(TAG, "log_account", "begin");
            if (loginState == LoginState.LOGIN) {
                Logger.d(TAG, "log_account",
                        "login->have login return responseLogin");
                return responseLogin;
            }
            setLoginState(LoginState.LOGINING);
            PhoneInfo info = PhoneInfo.build();
            int loginType = 0;
            // Mobile gives 1. Wi-Fi and all other types keep the default 0.
            switch (NetworkManager.getInstance().getNetworkType()) {
            case ConnectivityManager.TYPE_MOBILE:
                loginType = 1;
                break;
            case ConnectivityManager.TYPE_WIFI:
                loginType = 0;
                break;
            default:
                break;
            }
            int channelID = ClientManager.getInstance().getChannelID();
            responseLogin = ProtocolManager.getInstance().loginVCode(account,
                    code, loginType, channelID, info);

            // On success the new session is saved in memory and in preferences with the account,
            // then ActionLog reloads its config.
            if (responseLogin.isSuccess()) {
                setLoginState(LoginState.LOGIN);
                session = UtilHelper.byteToHexString(responseLogin.session);
                MyPreference
                        .saveAccountAndSession(mCtx, account, session);
                ActionLog.getInstance().setConfig();
            } else {
                setLoginState(LoginState.NEW_USER);
                switch (responseLogin.error) {
                // Error code 52 also clears the account and resets the network auth state machine.
                case 52:
                    logout();
                    NetworkManager.getInstance().resetAuthStateMachine();
                    break;

                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "log_account", "login->exception={}",
                    e == null ? "Null" : e.getMessage());
            setLoginState(LoginState.NEW_USER);
            throw e;
        } finally {
            Logger.d(TAG, "log_account",
                    "login-> unlock");
            // Observers are notified on success, on failure and on exception alike.
            notifyChange();
        }
        return responseLogin;
    }

    /**
     * Like requestAccount but without forcing UNLOGIN first. When already logged in, getAccount
     * returns the cached response instead of contacting the server.
     */
    public ResponseLogin autoLogin() throws Exception {
        Logger.d(TAG, "log_account", " begin");
        if (TextUtils.isEmpty(session)) {
            Logger.e(TAG, "log_account", "error:no user.");
            initAcount();
            return null;
        } else {
            Logger.d(TAG, "log_account", "session={}", session);
            return getAccount(UtilHelper.hexStringToByte(session));
        }
    }

    /**
     * Refreshes the login using the given session bytes while holding the login lock. It returns
     * the clone() of the response, not the field, taken before any state change.
     */
    public ResponseLogin getAccount(byte[] session) throws Exception {
        Logger.d(TAG, "log_account", " begin");
        try {
            getLoginLock();
            if (loginState == LoginState.LOGIN) {
                Logger.d(TAG, "log_account",
                        "login->have login return responseLogin");
                return responseLogin;
            }
            setLoginState(LoginState.LOGINING);
            responseLogin = ProtocolManager.getInstance().account(session);
            ResponseLogin res = (ResponseLogin) responseLogin.clone();
            if (responseLogin.isSuccess()) {
                setLoginState(LoginState.LOGIN);
                this.session = UtilHelper.byteToHexString(responseLogin.session);
                MyPreference.saveSession(mCtx, this.session);
            } else {
                // A failed refresh leaves UNLOGIN, not NEW_USER, so the stored session is kept for
                // a later retry unless the error is 52.
                setLoginState(LoginState.UNLOGIN);
                switch (responseLogin.error) {
                case 52:
                    logout();
                    NetworkManager.getInstance().resetAuthStateMachine();
                    break;

                default:
                    break;
                }
            }
            return res;
        } catch (Exception e) {
            Logger.e(TAG, "log_account", "exception={}",
                    e == null ? "Null" : e.getMessage());
            if (e != null) {
                e.printStackTrace();
            }
            setLoginState(LoginState.UNLOGIN);
            throw e;
        } finally {
            Logger.d(TAG, "log_account",
                    "login-> unlock");
            // Runs for every outcome, including the early LOGIN return, so waiting threads are
            // always let through.
            releaseLoginLock();
            notifyChange();
        }
    }

    /**
     * Clears the in-memory state at once. Preferences are cleared about 500 ms later on the
     * handler's thread. Calling it again while in NEW_USER does nothing.
     */
    public void logout() {
        if (loginState == LoginState.NEW_USER) {
            Logger.logD(TAG, "log_account",
                    "logoutRun->already logout!");
            return;
        }
        this.session = null;
        setLoginState(LoginState.NEW_USER);
        responseLogin = null;
        mHandle.postDelayed(new Runnable() {

            @Override
            public void run() {
                logoutRun();
            }
        }, 500);
    }

    private void logoutRun() {
        Logger.logD(TAG, "log_account",
                "logoutRun->begin");
        MyPreference.removeAccountAndSession(mCtx);
        ActionLog.getInstance().setConfig();
        notifyChange();
    }

    /**
     * Only the owning thread counts the latch down. A call from any other thread, or a second
     * call, changes nothing.
     */
    private void releaseLoginLock() {
        Logger.d(TAG, "log_account", "");
        synchronized (this) {
            if (loginOwner == Thread.currentThread()) {
                loginOwner = null;
                loginLatch.countDown();
            }
        }
    }

    /**
     * Release the anonymous lock.
     * 
     * @see #getAonymousLock()
     */
    public void releaseAnonymousLock() {

        // unlock throws IllegalMonitorStateException if the calling thread holds no hold on the
        // lock.
        Logger.d(TAG, "log_account", " release lock begin holdCount={}",
                anonymousLock.getHoldCount());
        anonymousLock.unlock();
        Logger.d(TAG, "log_account", " release lock end holdCount={}",
                anonymousLock.getHoldCount());
    }

    /**
     * Only the LOGIN to UNLOGIN change notifies observers here. All other changes are silent, and
     * callers notify themselves.
     */
    public void setLoginState(LoginState state) {
        Logger.d(TAG, "log_account", " loginState={}", state);
        if (this.loginState == LoginState.LOGIN) {
            if (state == LoginState.UNLOGIN) {
                this.loginState = state;
                notifyChange();
                return;
            }
        }
        this.loginState = state;
    }

    /**
     * Try get anonymous lock.
     * 
     * @return true get lock.
     * @see #releaseAnonymousLock()
     */
    public boolean tryGetAonymousLock() {
        // Does not wait. It succeeds at once if the lock is free or already held by this thread,
        // which adds another hold.
        boolean islock = anonymousLock.tryLock();
        Logger.d(TAG, "log_account", " trylock={},holdCount={}", islock,
                anonymousLock.getHoldCount());
        return islock;
    }

    /**
     * Does nothing when no login response is cached.
     */
    public void setPoint(int point) {
        if (responseLogin == null) {
            return;
        }
        responseLogin.points = point;
        notifyChange();
    }

    /**
     * setChanged is required, because Observable.notifyObservers skips observers unless the
     * changed flag is set. The payload carries what=10.
     */
    private void notifyChange() {
        ObserverData d = new ObserverData();
        d.what = 10;
        setChanged();
        notifyObservers(d);
    }

    /**
     * Sets checkIn to 1 on the cached response and notifies observers. Does nothing when not
     * logged in.
     */
    public void setChecked(boolean flag) {
        if (responseLogin == null) {
            return;
        }
        responseLogin.checkIn = (byte) 1;
        notifyChange();
    }

    /**
     * When logged in, uses the live response's session. Otherwise it decodes the saved hex
     * session, and if that gives nothing, returns a new 16-byte array so requests always get a
     * non-null value.
     */
    public byte[] getSessionByte() {
        byte[] session;
        if (getLoginState() == LoginState.LOGIN && responseLogin != null) {
            session = responseLogin.session;
        } else {
            session = UtilHelper.hexStringToByte(MyPreference
                    .getSession(mCtx));
            if (session == null || session.length == 0) {
                session = new byte[16];
            }
        }
        return session;
    }

    /**
     * Message 10000 releases the purchase latch the same way onInitFinish does. Every message is
     * reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 10000:
            purchaseInitFinishedLatch.countDown();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * The app ID and key are decoded by a helper and set before init is called. If anything
     * throws, the latch is released at once so pay and query do not block forever.
     */
    public void initPurchase(final Context context) {
        Logger.logI(TAG, "log_account", "initPurchase->begin");
        try {
            purchase = Purchase.getInstance();
            String appID = ObfuscateHelper.decryptStr("Q1FJUUBIXlFJV01X",
                    "payappid");
            String appkey = ObfuscateHelper
                    .decryptStr("QVg4JEhFUSUyWUtYNDReUUdSSlNGSFxWQSQ4WUMyW10=",
                            "payappid");
            purchase.setAppInfo(appID, appkey);
            Logger.logD(TAG, "log_account",
                    "initPurchase-> init purchase");
            purchase.init(context, purchaseListener);
        } catch (Exception e) {
            purchaseInitFinishedLatch.countDown();
            Logger.logE(TAG, "log_account",
                    "initPurchase-> exception init purchase.e={}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only onInitFinish does any work; it releases pay and query whatever the result code. The
     * other callbacks are left empty.
     */
    OnPurchaseListener purchaseListener = new OnPurchaseListener() {

        public void onBillingFinish(int resultCode, HashMap arg1) {
        }

        public void onAfterApply() {
        }

        public void onAfterDownload() {
        }

        public void onBeforeApply() {
        }

        public void onBeforeDownload() {
        }

        public void onInitFinish(int resultCode) {
            Logger.logD(TAG, "log_account", "onInitFinish-> code={}", resultCode);
            purchaseInitFinishedLatch.countDown();
        }

        public void onQueryFinish(int code, HashMap hashmap) {
        }

        public void onUnsubscribeFinish(int code) {
        }
    };

    /**
     * Blocks until purchase init has finished. If interrupted, it still goes on to place the
     * order, for a quantity of 1 with the given order id. Order errors are logged and not passed
     * to the caller.
     */
    public void pay(final Context context, final OnPurchaseListener listener,
            final String orderId) {
        try {
            Logger.d(TAG, "log_account",
                    "wait for purchaseInitFinishedLatch ");
            purchaseInitFinishedLatch.await();
        } catch (InterruptedException e) {
            Logger.logE(TAG, "log_account",
                    "pay-> InterruptedException e={}", e.getMessage());
            e.printStackTrace();
        }
        try {
            Logger.d(TAG, "log_account", "order ");
            purchase.order(context, paycode, 1, orderId, false,
                    listener);
        } catch (Exception e) {
            Logger.logE(TAG, "log_account", "pay-> exception e={}",
                    e == null ? "null" : e.getMessage());
            if (e != null)
                e.printStackTrace();
        }
    }

    /**
     * Unlike pay, an interrupt here skips the query, because the wait and the query share one try
     * block.
     */
    public void query(final Context context, final OnPurchaseListener listener) {
        Logger.logD(TAG, "log_account",
                "query->wait query vip");
        try {
            purchaseInitFinishedLatch.await();
            Logger.logD(TAG, "log_account", "query->query vip");
            purchase.query(context, paycode, null, listener);
        } catch (Exception e) {
            Logger.logE(TAG, "log_account",
                    "query-> exception in purchase query e={}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Is vip.
     * 
     * @return true when user is vip.
     */
    public boolean isVip() {
        // Checked in order: a positive server vipLevel, then a local order id, then a queryVip
        // answer whose type is 1. For example, vipLevel 0 with no order id and responseBuy.type 2
        // gives false.
        if(responseLogin != null && responseLogin.vipLevel > 0) {
            return true;
        }
        if (orderId != null) {
            Logger.logI(TAG, "log_account",
                    "isVip->return by local tradeId");
            return true;
        } else if (responseBuy != null) {
            Logger.logI(TAG, "log_account",
                    "isVip->return by queryVip");
            return responseBuy.type == 1 ? true : false;
        }
        Logger.logI(TAG, "log_account",
                "isVip->return false");
        return false;
    }

    /**
     * Empty or null ids are ignored. Otherwise the id is kept in memory and saved to preferences.
     */
    public void setOrderId(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            Logger.e(TAG, "log_account", " orderId is null");
            return;
        }
        this.orderId = orderId;
        MyPreference.saveOrderId(mCtx, orderId);
    }

    /**
     * Query vip from server.
     * 
     * @param orderId order value sent with the query
     */
    public void queryVip(final int orderId) {
        Logger.logI(TAG, "log_account",
                "queryVip->begin");
        // Runs on the pool, so responseBuy is set some time after this returns. isVip reads
        // whatever value is there when it is called. A failed query leaves the earlier value in
        // place.
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    responseBuy = ProtocolManager.getInstance().queryVip(
                            getSessionByte(), orderId);
                } catch (Exception e) {
                    Logger.logE(
                            TAG,
                            "log_account",
                            "queryVip->error:{}",
                            e == null ? "null"
                                    : e.getStackTrace());
                    e.printStackTrace();
                } finally {
                    Logger.logI(TAG, "log_account",
                            "queryVip->back queryVip={}",
                            responseBuy);
                }
            }
        });
    }
}
