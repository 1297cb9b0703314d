/*
 * Main screen of the app: it shows a start-up ad view, then swaps in a three-tab layout whose
 * fragments are created lazily and kept in a map keyed by tab ordinal. onCreate runs the UI set-up
 * on the main thread and submits InitSubThread to a thread pool for account set-up, service start,
 * the update check and login. Update results come back through checkListener, which may show an
 * update dialog. When there is no network, a PhoneDataReceiver stays registered so
 * networkStateChanged can retry the check. The back key goes first to registered listeners, then
 * to the fragment back stack, and finally to a press-twice-to-quit rule timed through mHandler.
 */
package com.pelneren.qkmedia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.message.PhoneDataFilter;
import com.pelneren.message.PhoneDataProcessor;
import com.pelneren.message.PhoneDataReceiver;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.run.QkadMgr;
import com.pelneren.qkad.view.ADView;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.fragment.FindFragment;
import com.pelneren.qkmedia.fragment.LotteryFragment;
import com.pelneren.qkmedia.fragment.MainFragment;
import com.pelneren.qkmedia.fragment.MineFragment;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.protocol.ServerManager;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.qkmedia.service.QuickMediaService;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.AdManager;
import com.pelneren.qkmedia.system.AppManager;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.DataManager;
import com.pelneren.qkmedia.system.FoodManager;
import com.pelneren.qkmedia.system.LotteryManager;
import com.pelneren.qkmedia.system.MediaManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.Settings;
import com.pelneren.qkmedia.system.TicketManager;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.update.ClientUpdate;
import com.pelneren.qkmedia.update.ClientUpdateService;
import com.pelneren.qkmedia.update.UpdateVerInfo;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.ClientUpdateDialog;
import com.pelneren.qkmedia.view.ClientUpdateProgressDialog;
import com.pelneren.qkmedia.view.GloablDialog;
import com.pelneren.qkmedia.view.MyToast;
import com.pelneren.util.ApplicationHelper;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseFragmentActivity implements
        BackKeyDownDelegate, ClientUpdate.ClientUpdateListener, PhoneDataProcessor {

    /**
     * Tab ids whose ordinals serve as keys of the fragments map: tab_find is 0, tab_main is 1 and
     * tab_my is 2.
     */
    enum TabItemIndex {
        tab_find, tab_main, tab_my,
    };

    static {
        // Loads two native libraries when the class is first used. UnsatisfiedLinkError is caught
        // along with Exception, so a missing library does not stop the activity class from
        // loading.
        try {
            System.loadLibrary("encode");
            System.loadLibrary("encode2");
        } catch (Exception e) {
        } catch (UnsatisfiedLinkError e) {
        }

    }

    /**
     * Null until the first selectTabItem call, so the first call never hits the same-tab early
     * return.
     */
    TabItemIndex currentTab;
    /**
     * Tab fragments keyed by TabItemIndex ordinal, filled lazily by selectTabItem; created in
     * initInMain and set to null in unInit.
     */
    private HashMap<Integer, Fragment> fragments;

    @ViewInject(id = R.id.main_layout)
    RelativeLayout mMainLayout;
    /**
     * Bound to the same view id as mAdImageView; showAd also looks that id up directly to attach
     * the ad callbacks.
     */
    @ViewInject(id = R.id.start_adview)
    ADView mLoadingLayout;
    @ViewInject(id = R.id.id_tabbar)
    LinearLayout tabBar;
    @ViewInject(click = "onClick", id = R.id.id_tab_my)
    RelativeLayout tabMy;
    @ViewInject(id = R.id.id_tab_my_image)
    ImageView tabMyImg;
    @ViewInject(click = "onClick", id = R.id.id_tab_main)
    ImageView tabMain;
    @ViewInject(click = "onClick", id = R.id.id_tab_find)
    RelativeLayout tabFind;
    @ViewInject(id = R.id.id_tab_find_image)
    ImageView tabFindImg;
    @ViewInject(id = R.id.start_adview)
    ADView mAdImageView;

    Drawable mTabTag;
    /**
     * Either 0 or 1: set to 1 by the first back press, and reset by the delayed cancel message or
     * by closeSelf.
     */
    private int mBackKeyDownNum = 0;
    Bitmap loadingBitmap;

    /**
     * Click handler named by the ViewInject annotations on the three tab views; each tab id maps
     * to its TabItemIndex, and any other id is ignored.
     */
    public void onClick(View v) {
        int action = v.getId();

        switch (action) {
        case R.id.id_tab_my:
            selectTabItem(TabItemIndex.tab_my);
            break;

        case R.id.id_tab_main:
            selectTabItem(TabItemIndex.tab_main);
            break;
        case R.id.id_tab_find:
            selectTabItem(TabItemIndex.tab_find);
            break;
        default:
            break;
        }
    };

    void setTabItemTag(int tabIndex) {
    }

    /**
     * Hides every cached fragment except the one for the target tab, using one transaction per map
     * entry. The target entry still gets an empty transaction committed. onPause is called
     * directly on each hidden fragment, and its user-visible hint is cleared only if it is added,
     * because the hint is only meaningful for attached fragments.
     */
    private void doSwichTabAnimation(TabItemIndex item) {
        FragmentManager fragManager = getSupportFragmentManager();
        for (Map.Entry<Integer, Fragment> e : fragments.entrySet()) {
            Fragment f = e.getValue();
            FragmentTransaction ft = fragManager.beginTransaction();
            if (item.ordinal() != e.getKey()) {
                ft.hide(f);
                f.onPause();
                if (f.isAdded() == true) {
                    f.setUserVisibleHint(false);
                }
            }
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Resets all three tab icons and selected states first, so only the chosen tab ends up
     * highlighted. The main tab only logs its entry; it keeps its single icon and is never marked
     * selected.
     */
    private void setSelectTabItemIcon(TabItemIndex item) {
        tabFindImg.setImageResource(R.drawable.ioc_fx);
        tabMain.setImageResource(R.drawable.zicon);
        tabMyImg.setImageResource(R.drawable.ico_me);
        tabFind.setSelected(false);
        tabMain.setSelected(false);
        tabMy.setSelected(false);
        switch (item) {
        case tab_my:
            UmengLog.goIntoTab(UmengLog.Tab.my, "client");
            tabMy.setSelected(true);
            tabMyImg.setImageResource(R.drawable.ico_me_press);
            break;

        case tab_main:
            UmengLog.goIntoTab(UmengLog.Tab.main, "client");
            break;
        case tab_find:
            UmengLog.goIntoTab(UmengLog.Tab.find, "client");
            tabFind.setSelected(true);
            tabFindImg.setImageResource(R.drawable.ioc_fx_press);
            break;
        default:
            break;
        }
    }

    /**
     * Back-key listeners in registration order; onKeyDown delivers the key only to the last one,
     * so the most recently added listener wins.
     */
    ArrayList<OnBackKeyDownListener> mBackKeyDownListener = new ArrayList<OnBackKeyDownListener>();

    @Override
    public void addBackKeyDownListener(OnBackKeyDownListener l) {
        // A listener already in the list is not added again, so one removeBackKeyDownListener call
        // always removes it fully.
        if (!mBackKeyDownListener.contains(l)) {
            mBackKeyDownListener.add(l);
        }
    };

    /**
     * Start-up work run on the ThreadPool from onCreate, so its blocking steps (database, account,
     * network and login calls) stay off the main thread. The steps run in a fixed order:
     * DataManager is created before the account is initialised, and the update check comes before
     * the login.
     */
    class InitSubThread implements Runnable {

        @Override
        public void run() {
            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                    "InitSubThread->begin time={}",
                    UtilHelper.currentTimeString());
            // Called only to make sure the singleton exists before the account manager is
            // initialised.
            DataManager.getInstance();

            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                    "InitSubThread->init account begin time={}",
                    UtilHelper.currentTimeString());
            AccountManager.getInstance().initAcount();
            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                    "InitSubThread->init account end time={}",
                    UtilHelper.currentTimeString());

            // 创建快捷方式
            createShortCut();

            // 启动HP服务
            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                    "InitSubThread->start service begin time={}",
                    UtilHelper.currentTimeString());
            // Starts HappyBusService with no extras; onResume and onStop later send it cmd 3.
            Intent i = new Intent(MainActivity.this, HappyBusService.class);
            startService(i);
            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                    "InitSubThread->start service end time={}",
                    UtilHelper.currentTimeString());

            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                    "InitSubThread->checkUpdate begin time={}",
                    UtilHelper.currentTimeString());
            checkUpdate();
            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                    "InitSubThread->checkUpdate end time={}",
                    UtilHelper.currentTimeString());
            // Records the active log, choosing the difi or unknown-network variant inside
            // saveActiveLog.
            saveActiveLog();

            // 注册消息推送服务
            NetworkManager.getInstance().registerXGpush();
            // 有新内容
            MediaManager.getInstance().hasNewVideo(mHandler,
                    R.id.handle_main_check_video_back);
            // Both new-content checks are given mHandler plus a message id for the result;
            // handleMessage in this class has no case for these ids.
            AppManager.getInstance().hasNewApps(mHandler,
                    R.id.handle_main_check_app_back);
            if (ClientManager.getInstance().isAutoDownloadApp()) {
                // The second service is started only when the client setting for automatic app
                // download is on.
                startService(new Intent(MainActivity.this, QuickMediaService.class));
            }
            NetworkManager.getInstance().isConnectedDifi();

            // 匿名登陆
            AccountManager.LoginState ls = AccountManager.getInstance().getLoginState();
            // Login failures and exceptions are logged and swallowed here, so the start-up thread
            // finishes its last log line whatever the login outcome.
            try {
                // A new user with no stored anonymous session needs an anonymous login.
                // tryGetAonymousLock lets only one caller run it; any other caller blocks in
                // getAonymousLock, then reads the session again. If the first login stored a
                // session, the second caller just releases the lock instead of logging in a second
                // time.
                if (ls == AccountManager.LoginState.NEW_USER) {
                    String s = MyPreference.getAnonymousSession(MainActivity.this);
                    if (TextUtils.isEmpty(s)) {
                        // loginAnonymous releases the lock itself, also when it fails.
                        if (AccountManager.getInstance().tryGetAonymousLock()) {
                            AccountManager.getInstance().loginAnonymous();
                        } else {
                            AccountManager.getInstance().getAonymousLock();
                            s = MyPreference.getAnonymousSession(MainActivity.this);
                            if (TextUtils.isEmpty(s)) {
                                AccountManager.getInstance().loginAnonymous();
                            } else {
                                AccountManager.getInstance()
                                        .releaseAnonymousLock();
                            }
                        }
                    }
                } else {
                    // A returning user is logged in automatically; a failed result is handled on
                    // the UI thread because it may show a dialog.
                    ResponseLogin resp = AccountManager.getInstance()
                            .autoLogin();
                    if (!resp.isSuccess()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                switch (resp.error) {
                                // For error code 52 the user sees the session-error dialog, whose
                                // OK button opens LoginActivity. The local session is logged out
                                // and the auth state machine reset right away, without waiting for
                                // the dialog. Other error codes are ignored.
                                case 52:

                                    GloablDialog.OnOkListner onOkListner = new GloablDialog.OnOkListner() {

                                        @Override
                                        public void onClick() {
                                            Intent intent = new Intent(
                                                    MainActivity.this,
                                                    LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    };
                                    GloablDialog.showSessionError(
                                            MainActivity.this, onOkListner,
                                            null);
                                    // 退出登录
                                    AccountManager.getInstance().logout();
                                    NetworkManager.getInstance()
                                            .resetAuthStateMachine();
                                    break;
                                default:
                                    break;
                                }
                            }
                        });

                    }
                }

            } catch (Exception e) {
                Logger.e(TAG, "log_account", " auto login exception e={}", e);
                if (e != null) {
                    e.printStackTrace();
                }
            }

            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                    "InitSubThread->end time={}",
                    UtilHelper.currentTimeString());
        }

    }

    /**
     * Tear-down called from onDestroy. It cancels the start-up task with interruption, drops
     * caches and observers held by the singletons, closes the database and unregisters the network
     * receiver. Every field is null-checked, so it also runs safely when onCreate finished early
     * without initialising anything.
     */
    private void unInit() {
        if (initTask != null) {
            initTask.cancel(true);
        }
        AppManager.getInstance().clearCache();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().stop();
        }
        AppManager.getInstance().removeAllObserver();
        MediaManager.getInstance().deleteObservers();
        AdManager.getInstance().deleteObservers();
        DataManager.getInstance().closeDB();
        AccountManager.getInstance().deleteObservers();
        FoodManager.getInstance().clearData();
        TicketManager.getInstance().clearData();
        unRegisterNetBroadcast();
        // Clears the update checker's listener before dropping the reference, so a check still in
        // progress does not call back into this destroyed activity.
        if (mClientUpdate != null) {
            mClientUpdate.clearListener();
        }
        mClientUpdate = null;

        if (slowWanTask != null) {
            slowWanTask.cancel(true);
            slowWanTask = null;
        }

        if (fragments != null) {
            fragments.clear();
        }
        fragments = null;
        // The bitmap is recycled and nulled so its memory is released with the activity and it is
        // not reused after recycling.
        if (loadingBitmap != null) {
            loadingBitmap.recycle();
            loadingBitmap = null;
        }
        LotteryManager.getInstance().destroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu presses return true, which consumes the event; only other keys, or back
        // with a non-empty fragment back stack, go to the superclass.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A registered listener takes priority over both the fragment back stack and the quit
            // rule, and only the last-added listener is told.
            if (mBackKeyDownListener != null
                    && mBackKeyDownListener.size() > 0) {
                int size = mBackKeyDownListener.size();
                mBackKeyDownListener.get(size - 1).onBackKeyDown();
            } else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                ret = super.onKeyDown(keyCode, event);
            } else {
                // Handle the back button
                if (mBackKeyDownNum <= 0) {
                    // Stay in your current activity.
                    mBackKeyDownNum = 1;
                    MyToast.getToast(this,
                            getString(R.string.two_back_down_quit)).show();
                    mHandler.sendEmptyMessageDelayed(
                            R.id.handle_main_cancel_back_down, 3000);
                } else {
                    closeSelf();
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Passes the current update state so the settings screen can show whether a new
            // version is available.
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            intent.putExtra("hasNewVer", hasNewversion());
            startActivity(intent);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        // Sent by each of the three ad callbacks in showAd, so the main layout replaces the ad
        // view whether the ad ended, failed or was absent.
        case R.id.handle_main_showad_timeout:
            Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "adshow->end time={}",
                    UtilHelper.currentTimeString());
            switchAdAndMain();
            break;
        case R.id.handle_main_cancel_back_down:
            if (mBackKeyDownNum > 0) {
                mBackKeyDownNum = 0;
            }
            break;

        default:
            break;
        }

    }

    /**
     * Update state shared between checkListener, checkUpdate, hasNewversion and showUpdateDialog;
     * mUpdateVerInfo is set before hasNewVersion is ever made true.
     */
    ClientUpdateDialog mClientUpdateDialog = null;
    UpdateVerInfo mUpdateVerInfo;
    boolean isCheckedUpdate = false;

    ClientUpdate mClientUpdate = null;
    boolean hasNewVersion = false;

    /**
     * Callback from ClientUpdate with the result of checkVersion. The dialog is built inside a
     * Runnable posted to mHandler instead of in this callback. Both hasNewVersion and
     * ignoreThisVersion set the hasNewVersion flag, but only the first one shows the dialog.
     */
    @Override
    public void checkListener(UpdateVerInfo info, ClientUpdate.CheckState state) {
        try {
            mUpdateVerInfo = info;
            if (state == ClientUpdate.CheckState.hasNewVersion) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showUpdateDialog();
                        } catch (Exception e) {
                            Logger.logE(TAG, Consts.LOG_MAIN_LOGIC,
                                    "checkListener->excption");
                            if (e != null) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
                if (!ClientUpdate.isLookUpUpdate(this, info.version)) {
                }
                hasNewVersion = true;
                Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                        "checkUpdate->hasNewVersion");
            } else if (state == ClientUpdate.CheckState.noNewVersion) {
                Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                        "checkUpdate->noNewVersion");
            } else if (state == ClientUpdate.CheckState.networkErr) {
                Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                        "checkUpdate->networkErr");
            } else if (state == ClientUpdate.CheckState.ignoreThisVersion) {
                hasNewVersion = true;
                if (!ClientUpdate.isLookUpUpdate(this, info.version)) {
                }
                Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                        "checkUpdate->ignoreThisVersion");
            }
            // The network receiver is dropped for every result except networkErr; after a network
            // error it stays registered, so networkStateChanged can call checkUpdate again.
            if (state != ClientUpdate.CheckState.networkErr) {
                unRegisterNetBroadcast();
            }
        } catch (Exception e) {
            Logger.logE(TAG, Consts.LOG_CLIENT_UPDATE,
                    "checkListener->exception ");
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    private void unRegisterNetBroadcast() {
        if (mPhoneDataReceiver != null) {
            unregisterReceiver(mPhoneDataReceiver);
        }
        mPhoneDataReceiver = null;
    }

    /**
     * True only when a newer version was reported and ClientUpdate.isLookUpUpdate returns false
     * for that version. mUpdateVerInfo is never read while hasNewVersion is still false, because
     * checkListener stores it first.
     */
    public boolean hasNewversion() {
        boolean v = false;
        if (hasNewVersion) {
            if (!ClientUpdate.isLookUpUpdate(this, mUpdateVerInfo.version)) {
                v = true;
            }
        }
        return v;
    }

    /**
     * Command 0 and command 7 both select the main tab, and any other value, such as the -1
     * default from dealEntryMode, does nothing. Command 7 also logs and posts a Runnable delayed
     * by 1000 ms.
     */
    private void dealEntryCmd(final int cmd) {
        switch (cmd) {
        case 0:
            selectTabItem(TabItemIndex.tab_main);
            break;
        case 7:
            selectTabItem(TabItemIndex.tab_main);
            Logger.logI(TAG, Consts.LOG_SPEED_UP, "dealEntryCmd->");
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 1000);

            break;
        }
    }

    /**
     * Synchronized on the activity because it runs both on the start-up thread and from
     * networkStateChanged. isCheckedUpdate is set only once the network is linked, so an offline
     * call just registers the receiver and leaves a later call free to try again. When an update
     * download is already in progress the check is marked done and skipped. The ClientUpdate
     * instance is created once and reused.
     */
    private void checkUpdate() {
        synchronized (this) {

            Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                    "checkUpdate->begin");

            if (isCheckedUpdate) {
                Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                        "checkUpdate-> had checked.return.");
            } else {
                Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                        "checkUpdate->check net begin time = {}",
                        UtilHelper.currentTimeString());
                if (!NetworkManager.getInstance().isLinked()) {
                    Logger.logI(
                            TAG,
                            Consts.LOG_CLIENT_UPDATE,
                            "checkUpdate-> have no network.register net broadcast.");
                    registerNetBroadcast();
                } else {
                    Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                            "checkUpdate->check net end time = {}",
                            UtilHelper.currentTimeString());
                    isCheckedUpdate = true;
                    if (ClientUpdateService.isDownloading) {
                        Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                                "checkUpdate->is downloading return.");
                    } else {
                        if (mClientUpdate == null) {
                            mClientUpdate = new ClientUpdate(this, this);
                        }
                        mClientUpdate.checkVersion(false);
                    }

                }

            }
        }

    }

    private void createShortCut() {

        Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                "createShortCut->begin time={}",
                UtilHelper.currentTimeString());
        // Runs only once per install, as recorded by the Settings flag. Any existing shortcut is
        // deleted before one is created, so a second icon is not added.
        if (!Settings.getInstans().isCreateScreenShot()) {
            ApplicationHelper.delShortcut(this, R.string.app_name);
            ApplicationHelper.createShortCut(this, R.drawable.ic_launcher,
                    R.string.app_name);
            Settings.getInstans().setCreateScreenShot(true);

        }
        Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                "createShortCut->end time={}",
                UtilHelper.currentTimeString());
    }

    private void dealEntryMode(final Intent intent) {
        Logger.logI(TAG, "log_lifecycle_time", "entry intent = {}", intent);
        if (intent != null) {
            // A missing entry_flag gives -1, which dealEntryCmd treats as a no-op.
            int entry = intent.getIntExtra("entry_flag", -1);
            Logger.logI(TAG, "log_lifecycle_time", "entry mod = {}", entry);
            dealEntryCmd(entry);
        }
    }

    /**
     * Cancelled and cleared in unInit if set; nothing in this class assigns it.
     */
    Future<?> slowWanTask = null;

    private void initInMain() {
        Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "initInMain->begin time={}",
                UtilHelper.currentTimeString());
        // The map must exist before selectTabItem runs, because selectTabItem reads it for every
        // tab.
        fragments = new HashMap<Integer, Fragment>();

        // 正常启动
        selectTabItem(TabItemIndex.tab_main);

        FeedbackAgent agent = new FeedbackAgent(getApplicationContext());
        agent.sync();
        Logger.logI(TAG, Consts.LOG_MAIN_LOGIC, "initInMain->end time={}",
                UtilHelper.currentTimeString());
    }

    PhoneDataReceiver mPhoneDataReceiver;

    /**
     * Registers at most one receiver, passing this activity to it as the PhoneDataProcessor.
     * unRegisterNetBroadcast sets the field back to null so the receiver can be registered again
     * later.
     */
    private void registerNetBroadcast() {
        if (mPhoneDataReceiver == null) {
            mPhoneDataReceiver = new PhoneDataReceiver(MainActivity.this);
            registerReceiver(mPhoneDataReceiver, new PhoneDataFilter());
        }
    }

    private void saveActiveLog() {
        Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                "saveActiveLog->begin time={}",
                UtilHelper.currentTimeString());
        // The difi log is saved only when the network is difi and a non-empty difi id is
        // available. Any other case falls through to the unknown-network log.
        if (NetworkManager.getInstance().isDifiNetwork()) {
            String difi = NetworkManager.getInstance().getDifiId();
            if (!TextUtils.isEmpty(difi)) {
                ActionLog.getInstance().saveActiveOnDifiLog(difi,
                        getApplicationContext());
                Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                        "saveActiveLog->end in difi. time={}",
                        UtilHelper.currentTimeString());
                return;
            }
        }
        ActionLog.getInstance().saveActiveunknownNetworkLog(
                getApplicationContext());
        Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                "saveActiveLog->end in unknown. time={}",
                UtilHelper.currentTimeString());
    }

    /**
     * Switches to a tab and throws on null. Selecting the current tab again does nothing. Other
     * fragments are hidden first, then the target is either added on first use (and cached under
     * its ordinal) or shown again. The icons are updated after the commit. Example: the first tap
     * on Find adds a new FindFragment under key 0; later taps just show it.
     */
    private void selectTabItem(TabItemIndex item) {
        Logger.d(TAG, "", "begin item={}", item);
        if (item == null) {
            throw new RuntimeException("selectItem item==null");
        }
        if (item == currentTab) {
            Logger.d(TAG, "log_main", "currentTab is ={} return.", currentTab);
            return;
        }
        doSwichTabAnimation(item);
        currentTab = item;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (item) {
        case tab_find:

            Fragment ff = fragments.get(TabItemIndex.tab_find.ordinal());

            if (ff == null) {
                FindFragment ff1 = new FindFragment();
                ft.add(R.id.id_main_tab_content, ff1);
                fragments.put(TabItemIndex.tab_find.ordinal(), ff1);
            } else {
                ft.show(ff);
            }
            break;

        case tab_main:
            Fragment mf = fragments.get(TabItemIndex.tab_main.ordinal());
            if (mf == null) {
                MainFragment mf1 = new MainFragment();
                ft.add(R.id.id_main_tab_content, mf1);
                fragments.put(TabItemIndex.tab_main.ordinal(), mf1);
            } else {
                // A main fragment being shown again gets its visible hint restored and onResume
                // called directly, matching the direct onPause in doSwichTabAnimation; the find
                // fragment gets neither call.
                ft.show(mf);
                mf.setUserVisibleHint(true);
                mf.onResume();
            }
            break;
        case tab_my:
            Fragment myf = fragments.get(TabItemIndex.tab_my.ordinal());
            if (myf == null) {
                MineFragment myf1 = new MineFragment();
                ft.add(R.id.id_main_tab_content, myf1);
                fragments.put(TabItemIndex.tab_my.ordinal(), myf1);
            } else {
                ft.show(myf);
                myf.onResume();
            }
            break;
        }

        // commitAllowingStateLoss is used so a tab switch after the activity state has been saved
        // does not throw.
        ft.commitAllowingStateLoss();
        setSelectTabItemIcon(item);

    }

    AtomicBoolean isInitAccount = null;
    Future<?> initTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved fragment state is restored,
        // which matches the fragments map always starting out empty.
        super.onCreate(null);
        setContentView(R.layout.layout_main);
        Intent intent = getIntent();
        // An intent with finish=true closes the activity before any initialisation, so no ad, tabs
        // or start-up task are set up.
        if (intent != null && intent.getBooleanExtra("finish", false)) {
            finish();
        } else {
            QkadMgr.init(this, new QkadMgr.UMengDownload() {

                @Override
                public void onOpenDownload() {
                    UmengLog.intoAdDownloadPage();
                }
            });
            ServerManager.getInstance().resetServerInfo();
            // The order matters: the ad callback is attached, then initInMain selects the main tab
            // behind the ad view, and only then is the background start-up task submitted. Its
            // Future is kept so unInit can cancel it.
            showAd();
            initInMain();
            initTask = ThreadPool.getInstance().submitTask(new InitSubThread());
        }
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy, and the client and account managers are
        // detached afterwards.
        unInit();
        super.onDestroy();
        ClientManager.getInstance().setEntryActivity(null);
        AccountManager.getInstance().uninit();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logV(TAG, "log_lifecycle_time", "onNewIntent->");
        dealEntryMode(intent);
        // The entry command is handled first, so a finish=true intent still runs its command
        // before the activity closes.
        if (intent.getBooleanExtra("finish", false)) {
            closeSelf();
        }
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.logV(TAG, "log_lifecycle_time", "onRestart -> time={}",
                UtilHelper.currentTimeString());
        super.onRestart();
        if (!Settings.getInstans().isUsed(this)) {
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The first resume only records that the app has been used. Later resumes mark the Mine
        // tab icon as new when downloaded ad data exists and Mine is not the current tab, then
        // send HappyBusService cmd 3 with the net notification turned off.
        if (!Settings.getInstans().isUsed(this)) {
            Settings.getInstans().setIsUsed(this);
        } else {
            if (currentTab != TabItemIndex.tab_my) {
                if (QkadMgr.isHaveDownloadedData()) {
                    tabMyImg.setImageResource(R.drawable.ico_me_new);
                }
            }

            Logger.logI(TAG, "log_lifecycle_time", "onResume->end time={}",
                    UtilHelper.currentTimeString());
            Intent intent = new Intent(this, HappyBusService.class);
            intent.putExtra("cmd", 3);
            intent.putExtra("isShowNetNotification", false);
            startService(intent);
            Logger.logI(TAG, "log_lifecycle_time", "onResume->end1 time={}",
                    UtilHelper.currentTimeString());

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends the same cmd 3 as onResume but with isShowNetNotification true, so the
        // notification flag is on while the activity is stopped and off while it is resumed.
        Intent intent = new Intent(this, HappyBusService.class);
        intent.putExtra("cmd", 3);
        intent.putExtra("isShowNetNotification", true);
        startService(intent);

    }

    @Override
    public void receiveSMS(SmsMessage sms) {
    }

    @Override
    public void networkStateChanged(boolean success) {

        if (success) {
            Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
                    "networkStateChanged->triggered check client update");
            checkUpdate();
        }

    }

    @Override
    public void networkChanged(int wifiMobileOtherNetWork) {
    }

    /**
     * Builds and shows the update dialog from mUpdateVerInfo. The update button dismisses the
     * dialog and calls startUpdate. For a forced update, the app closes at once if the APK is
     * already on disk; otherwise a progress dialog is shown whose cancel closes the app. Example
     * path: apk dir plus "/update_2.0.apk" for version "2.0". Only optional updates get an ignore
     * button, and cancelling a forced update closes the activity.
     */
    private void showUpdateDialog() {
        ClientUpdateDialog.Builder builder = new ClientUpdateDialog.Builder(this);
        builder.setMessage(getString(R.string.client_update_message));
        builder.setDescription(mUpdateVerInfo.description);
        builder.setVersion(mUpdateVerInfo.version);
        builder.setUpdateButtonOnClicklistener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check and reset mean a second tap after dismissal does nothing, so an
                // update cannot be started twice from one dialog.
                if (mClientUpdateDialog != null) {
                    mClientUpdateDialog.dismiss();
                    mClientUpdateDialog = null;
                    String apkpath = ClientManager.getInstance().getApkDir()
                            + "/update_" + mUpdateVerInfo.version + ".apk";

                    ClientUpdate.startUpdate(MainActivity.this, mUpdateVerInfo);
                    if (mUpdateVerInfo.isForceUpdate) {
                        if (!FileHelper.isExists(apkpath)) {
                            com.pelneren.qkmedia.view.ClientUpdateProgressDialog.Builder progressBuilder = new ClientUpdateProgressDialog.Builder(
                                    MainActivity.this);
                            progressBuilder.setUpdateInfo(mUpdateVerInfo);

                            progressBuilder
                                    .setCancleButtonOnClicklistener(new ClientUpdateProgressDialog.OnCancelListener() {

                                        @Override
                                        public void onCancel(
                                                ClientUpdateProgressDialog d) {
                                            d.dismiss();
                                            closeSelf();
                                        }
                                    });
                            progressBuilder.create().show();
                        } else {
                            closeSelf();
                        }

                    }
                }
            }
        });
        if (!mUpdateVerInfo.isForceUpdate) {
            builder.setIgnoreButtonOnClicklistener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mClientUpdateDialog != null) {
                        mClientUpdateDialog.dismiss();
                        mClientUpdateDialog = null;
                        // Marks this exact version as ignored, which later affects the
                        // isLookUpUpdate check in hasNewversion and checkListener.
                        ClientUpdate.setIgnore(MainActivity.this,
                                mUpdateVerInfo.version, true);
                    }
                }
            });
        }
        mClientUpdateDialog = builder.create();
        if (mUpdateVerInfo.isForceUpdate) {
            mClientUpdateDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            closeSelf();
                        }
                    });
        }
        mClientUpdateDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the social SSO handler registered for this request code on
        // LotteryFragment's shared controller, if there is one.
        final UMSsoHandler ssoHandler = LotteryFragment.mController
                .getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void switchAdAndMain() {
        Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                "switchAdAndMain->begin time={}",
                UtilHelper.currentTimeString());
        // The ad view slides out to the left and the main layout slides in from the right; the
        // animations are attached before the visibility change that reveals the main layout.
        Animation ad_action = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.anim_left_out_set);
        Animation main_action = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.anim_right_in_set);
        mMainLayout.setAnimation(main_action);
        mLoadingLayout.setAnimation(ad_action);
        mLoadingLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
        Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
                "switchAdAndMain->end time={}",
                UtilHelper.currentTimeString());
    }

    private void showAd() {
        ((ADView) findViewById(R.id.start_adview))
                .setADCallback(new ADViewCallBack() {

                    @Override
                    public void onError() {
                        mHandler.sendEmptyMessage(R.id.handle_main_showad_timeout);
                    }

                    @Override
                    public void onFinishBySelf() {
                        mHandler.sendEmptyMessage(R.id.handle_main_showad_timeout);
                    }

                    @Override
                    public void onNotADs() {
                        super.onNotADs();
                        mHandler.sendEmptyMessage(R.id.handle_main_showad_timeout);
                    }

                });
    }

    /**
     * Besides finishing with a fade transition, it resets the back-press counter and removes any
     * pending reset message, so no stale cancel message runs after the close.
     */
    public void closeSelf() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mBackKeyDownNum = 0;
        mHandler.removeMessages(R.id.handle_main_cancel_back_down);
    };

    @Override
    public void removeBackKeyDownListener(OnBackKeyDownListener l) {
        // Removes the listener if present; because add skips duplicates, the listener holds at
        // most one entry.
        mBackKeyDownListener.remove(l);
    }
}
