/*
 * Drives the app's home screen: a pinned-section list of food posts and topic banners loaded page
 * by page, the title bar's avatar, red dot and network button, a slide-in account fragment, and
 * the client update check. getDataSource sends a home-page request, and its reply comes back
 * through the EventBus subscriber tagged "getHomePageDataSource". That subscriber queues the posts
 * and topics, mergeList interleaves them, refineList inserts date headers, and MyAdapter renders
 * homePageItemDatas. Liking or favoriting a row changes the item at once and sends a request; the
 * tagged reply either confirms with a toast or resets the flag. mineFragmentState, kept by
 * showMineFragment, decides what the back key and both title buttons do, and the update check runs
 * once, waiting for a network broadcast when offline.
 */
package com.pelneren.xunwei.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.TaskExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.message.PhoneDataFilter;
import com.pelneren.message.PhoneDataProcessor;
import com.pelneren.message.PhoneDataReceiver;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.InternetActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.service.HappyBusService;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.data.FlavorImage;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.data.ManuallyModifyFavoriteMessage;
import com.pelneren.xunwei.data.TopicInfo;
import com.pelneren.xunwei.data.User;
import com.pelneren.xunwei.fragment.MineFragment;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.ApproveRequest;
import com.pelneren.xunwei.protocol.request.FavoriteRequest;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.ResponseHomePage;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.protocol.response.Update;
import com.pelneren.xunwei.service.XwService;
import com.pelneren.xunwei.umeng.Umenglog;
import com.pelneren.qkmedia.update.ClientUpdate;
import com.pelneren.qkmedia.update.ClientUpdate.CheckState;
import com.pelneren.xunwei.update.ClientUpdateService;
import com.pelneren.qkmedia.update.UpdateVerInfo;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.ClientUpdateDialog;
import com.pelneren.xunwei.view.ClientUpdateProgressDialog;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast.ToastType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ExecutionException;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements MyPinnedSectionListView.IXListViewListener,
		MineFragment.MineFragmentBackBtnListener, MessageProcessor,
		ClientUpdate.ClientUpdateListener {

	/**
	 * Module name passed alongside TAG to most Logger calls in this class.
	 */
	public static final String MOD = "log_MainActivity";

	@ViewInject(R.id.main_mypinnedsectionlistview)
	MyPinnedSectionListView mpsListView;

	@ViewInject(R.id.activity_main_loading_hint)
	RelativeLayout loadingHint;

	@ViewInject(R.id.activity_main_warning_hint)
	RelativeLayout warningHint;

	@ViewInject(R.id.activity_main_warning_image)
	ImageView warningImage;

	@ViewInject(R.id.activity_main_empty_hint)
	RelativeLayout emptyHint;

	/**
	 * The last home-page request handed to the executor, kept so onDestroy can cancel it; it is
	 * assigned on the background thread inside getDataSource.
	 */
	RequestTask<ResponseHomePage> getHomePageTask;

	private MyAdapter myAdapter;

	CircleImageView headImage;

	RelativeLayout headRoot;

	RelativeLayout headBack;

	MineFragment mineFragment;

	/**
	 * The what of the delayed message that onKeyDown sends through handler to close the two-press
	 * exit window.
	 */
	private static final int MSG_BACK_KEY = 1;
	/**
	 * Separate from handler further down: checkListener posts the update dialog through this one,
	 * while the back-key timeout goes through handler, which closeSelf clears.
	 */
	TaskHandler mHandler = new TaskHandler(this);

	/**
	 * Tracks whether MineFragment is on screen. Only showMineFragment changes it, and onKeyDown,
	 * both title buttons and onResume branch on it.
	 */
	private enum MineFragmentState {
		EXISTENCE, UNEXISTENCE,
	}

	MineFragmentState mineFragmentState = MineFragmentState.UNEXISTENCE;

	/**
	 * Per-response staging queues. getHomePageBack refills them from the result and mergeList
	 * drains them with poll, so both are empty again after each merge.
	 */
	private Queue<FlavorInfo> tempFlavorInfos = new LinkedList<FlavorInfo>();
	private Queue<TopicInfo> tempTopicInfos = new LinkedList<TopicInfo>();
	/**
	 * The rows MyAdapter shows: the unrefined items plus the date headers refineList inserts.
	 * refineList replaces this reference with a new list each time, so code must read the field
	 * rather than hold on to the list.
	 */
	private ArrayList<HomePageItemData> homePageItemDatas = new ArrayList<HomePageItemData>();
	/**
	 * Every flavor and topic row loaded since the last page-0 request, in merge order and without
	 * headers. A page-0 success clears it and later pages append to it.
	 */
	private ArrayList<HomePageItemData> unrefinedHomePageItemDatas = new ArrayList<HomePageItemData>();
	/**
	 * Page number from the last successful response, used as the next page to request. 0 means no
	 * further page: setLoadMoreState turns pull-to-load off and onLoadMore shows a last-page
	 * toast.
	 */
	int page = 0;
	/**
	 * True until the first successful load. While it is true, a failed load replaces the screen
	 * with a warning hint; after that, failures only show a toast and the list stays.
	 */
	boolean isFirstgetData = true;
	/**
	 * Page of the request in flight, set before the request leaves. getHomePageBack reads it to
	 * decide whether the reply replaces the unrefined list (page 0) or extends it.
	 */
	int lastGetPage = -1;

	/**
	 * Type-1 topics collected by mergeList and passed as "topicList" to FlavorInfoActivity.
	 * mergeList only appends to it, so entries build up over every merged page.
	 */
	ArrayList<TopicInfo> topicTypeOnes = new ArrayList<TopicInfo>();

	TaskHandler handler = new TaskHandler(this);
	/**
	 * Mirrors whether the window is attached: set in onAttachedToWindow and cleared in
	 * onDetachedFromWindow.
	 */
	boolean isAttachWindow = false;
	/**
	 * Back presses counted toward the two-press exit. At 0 the next back press only warns; at 1
	 * the next one closes the activity.
	 */
	private int mBackKeyDownNum = 0;

	/**
	 * When the MSG_BACK_KEY scheduled by the first back press arrives 3000 ms later, the count
	 * drops back to 0. A back press after that window warns again instead of exiting.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_BACK_KEY:
			if (mBackKeyDownNum > 0) {
				mBackKeyDownNum = 0;
			}
			break;
		}
	}
	/**
	 * Order matters here. The title-bar views are looked up before the signed-in branch uses them,
	 * and showLoading runs before getDataSource(0) so the loading hint covers the screen until
	 * getHomePageBack clears it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, MOD, "onCreate");

		// Pops the top back-stack entry if the fragment manager holds one, so no MineFragment is
		// left on screen while mineFragmentState starts as UNEXISTENCE.
		getSupportFragmentManager().popBackStackImmediate();

		// The right button gets the network icon only when ClientManager reports being online;
		// otherwise it stays as the base activity set it.
		setLeftBtn(R.mipmap.ico_login);
		if (ClientManager.getInstance().isOnline()) {
			setRightBtn(R.mipmap.ico_wifi);
		}
		setTitle(R.string.str_title_home);
		headImage = (CircleImageView) getSupportActionBar().getCustomView()
				.findViewById(R.id.titlebar_head_image);
		headRoot = (RelativeLayout) getSupportActionBar().getCustomView()
				.findViewById(R.id.titlebar_head);
		headBack = (RelativeLayout) getSupportActionBar().getCustomView()
				.findViewById(R.id.titlebar_head_back);
		headRed = (FontTextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.titlebar_head_red_point);
		headRoot.setVisibility(View.VISIBLE);
		// A signed-in user gets the avatar and a red-dot update request. The tag "getUpdate"
		// routes the reply to getUpdateBack, and MyPreference.getRedTime supplies the time of the
		// last successful update check.
		if (!MyApplication.getInstance().isNewUser()) {
			User user = MyApplication.getInstance().getUser_2();
			RequestTask<Update> getUpdateTask = ProtocolManager.getInstance()
					.getUpdate(MyApplication.getInstance().getUser_2().uid,
							MyPreference.getRedTime(this), "getUpdate");

			TaskExecutor.newOrderedExecutor().put(getUpdateTask).start();
			// A positive photo value is combined with the uid to build the photo URL; 0 or less
			// shows the placeholder head.
			if (user.photo > 0) {
				ImageLoader.getInstance().displayImage(
						ProtocolHelper.getPhotoUrl(user.uid, user.photo),
						headImage, ImageLoaderHelpers.dio);
			} else {
				headImage.setImageResource(R.mipmap.bg_nohead);
			}

			headBack.setVisibility(View.VISIBLE);
			headImage.setVisibility(View.VISIBLE);
		}

		// The list calls back onRefresh and onLoadMore. Both pull directions start enabled, and
		// getHomePageBack later turns load-more off when the server returns page 0.
		mpsListView.setXListViewListener(this);
		mpsListView.setPullRefreshEnable(true);
		mpsListView.setPullLoadEnable(true);

		// init data

		showLoading();
		// Page 0 asks for the first page, so getHomePageBack clears the unrefined list before
		// filling it.
		getDataSource(0);
		// checkUpdate
		EventBus.getDefault().post(new Object(), "checkUpdate");
		// getui sdk
		PushManager.getInstance().initialize(this.getApplicationContext());
		// XwService's subscribers (the token's renewal) listen from the start, not only after a push
		startService(new Intent(this, XwService.class));
	}

	/**
	 * Showing the network button here can open the first-visit tips popup through
	 * showRightWifiBtn. Doing it once the window exists gives that popup a window to anchor to.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachWindow = true;
		if(ClientManager.getInstance().isOnline()){
			showRightWifiBtn(R.mipmap.ico_wifi);
		}

	}

	@Override
	public void onDetachedFromWindow() {
		isAttachWindow = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Shows the first-visit hint popup at most once per activity instance. isShowNetTips is set on
	 * the first call and cleared only when the user closes the popup; if the visited record is
	 * already saved, the flag stays set and nothing is shown.
	 */
	private void showNetTips() {
		if(isShowNetTips==true){return;}
		else{
			isShowNetTips = true;
		// 显示引导popwindow
		if (!MyPreference.getVisitedRecord(this)) {
			View popView = View.inflate(this,
					R.layout.popup_first_enter_hint, null);
			firstEnterHint = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Closing the popup saves the visited record, so later launches skip it, and clears
			// isShowNetTips.
			popView.findViewById(R.id.popup_first_enter_close_btn)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyPreference.saveVisitdRecord(MainActivity.this,
									true);
							isShowNetTips = false;
							firstEnterHint.dismiss();
						}
					});
			// The popup is shown after a 500 ms delay, and any exception raised while showing it
			// is caught and discarded, so a failure here is silent.
			Handler handler =new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Rect rect = new Rect();
						View decorView = getWindow().getDecorView();
						decorView.getWindowVisibleDisplayFrame(rect);
						// rect.height() is the height of the window's visible display frame. The
						// popup drops below activity_main_content and is shifted up by that
						// amount.
						int statusHeight = rect.height();
						firstEnterHint.showAsDropDown(
								findViewById(R.id.activity_main_content), 0, -statusHeight);

					} catch (Exception e) {
					}
				}
			}, 500);
			}
		}
	}

	PopupWindow firstEnterHint;

	/**
	 * Handles replies to the "getUpdate" requests sent by onCreate and loginBack. On success the
	 * current time is stored as the new red time, and each flag equal to 1 is saved to preferences
	 * and shows the red dot. A flag of 0 neither hides the dot nor clears the saved flag.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "getUpdate")
	private void getUpdateBack(Response<Update> response) {
		Logger.i(TAG, MOD, "getUpdateBack start");
		// code 1 表示有新的 0表示没有新的
		if (response == null) {
			Logger.e(TAG, MOD, "response == null");

		} else {
			Update result = response.getResult();
			if (result == null) {
				Logger.e(TAG, MOD, "result == null");
			} else if (result.isSucess()) {
				Logger.i(TAG, MOD, "attention:" + result.attention + " fans"
						+ result.fans);
				// 保存当前更新获取成功的状气时间
				MyPreference.setRedTime(this, System.currentTimeMillis());
				if (result.attention == 1) {
					MyPreference.saveIsAttentionRed(this, true);
					headRed.setVisibility(View.VISIBLE);
				}
				if (result.fans == 1) {
					MyPreference.saveIsFansRed(this, true);
					headRed.setVisibility(View.VISIBLE);
				}
			} else {
				Logger.i(TAG, MOD, "result is not success.error code is "
						+ result.error);
			}
		}
	}

	/**
	 * Fetches one home page off the main thread. lastGetPage is set first, before any reply can
	 * arrive, so getHomePageBack knows which page a reply answers; the request's tag ties its
	 * reply to getHomePageBack.
	 */
	private void getDataSource(int page) {
		Logger.i(TAG, MOD, "getDataSource start with page " + page);
		// get data
		lastGetPage = page;
		AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {

			@Override
			protected Void doInBackground(Integer... integers) {
				String linkId = null;
				// On this network type a link id is fetched first by a second task and waited for
				// with get(), so the outer background task blocks until it returns. If that wait
				// is interrupted or fails, linkId stays null and the request goes out without it.
				if (NetworkManager.getInstance().isDifiNetwork()) {
					AsyncTask<Void, Void, String> task = getDifiIdTask();
					try {
						task.execute();
						linkId = task.get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}

				// Stored in the field so onDestroy can cancel it; only the latest request is kept.
				getHomePageTask = ProtocolManager.getInstance().getHomePage(
						page, linkId, "getHomePageDataSource");
				TaskExecutor.newOrderedExecutor().put(getHomePageTask).start();
				return null;
			}
		};
		task.execute();

	}

	/**
	 * Wraps NetworkManager.getDifiId in a task. The caller executes it and reads the id with
	 * get().
	 */
	private AsyncTask<Void, Void, String> getDifiIdTask() {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String difiId = NetworkManager.getInstance().getDifiId();
				return difiId;
			}
		};
		return task;

	}

	/**
	 * Handles every home-page reply on the main thread. Hints are cleared first, then one of three
	 * paths runs: a transport exception, a result that is not a success, or a success that
	 * rebuilds the rows. After any of these, load-more state is set from page and both pull
	 * indicators stop; a null response returns after showing the resource-error hint and does not
	 * reach that step.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "getHomePageDataSource")
	public void getHomePageBack(Response<ResponseHomePage> response) {
		Logger.i(TAG, MOD, "getDataSourceBack start");
		clearHints();
		if (response == null) {
			Logger.i(TAG, MOD, "response is null");
			showResourceError();
		} else {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "getDataSourceBack Exception when isFirstgetData = "+isFirstgetData);
				// Before any success, the exception chooses a full-screen hint through
				// handleHttpException. After one, a toast is shown and the pull indicators stop
				// right away.
				if (isFirstgetData) {
					handleHttpException(response.getException());
				} else {
					showToast("获取主页列表数据失败！",ToastType.warn);
					mpsListView.stopRefresh();
					mpsListView.stopLoadMore();
				}

				// 401 or 403 means the token was refused, so handleTokenError runs in addition to
				// the hint or toast above.
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					Logger.i(TAG,MOD,"getDataSourceBack Exception when token error");
					handleTokenError();
				}

			} else {
				ResponseHomePage result = response.getResult();
				if (result != null && result.isSucess()) {
					Logger.i(TAG, MOD, "result success");
					// A page-0 reply (first load, pull-to-refresh, a retry, login or logout)
					// replaces the loaded rows; a reply for any other page is appended.
					if(lastGetPage==0){
						unrefinedHomePageItemDatas.clear();
					}
					// The response's page becomes the next page for onLoadMore, and 0 ends paging.
					page = result.page;
					tempFlavorInfos.clear();
					tempFlavorInfos.addAll(result.flavor_list);
					tempTopicInfos.clear();
					tempTopicInfos.addAll(result.topic_list);
					// mergeList adds this page to the unrefined list, then refineList rebuilds
					// homePageItemDatas with headers from that whole list.
					sortLists();
					mpsListView.setVisibility(View.VISIBLE);
					// The adapter is created on the first success only. From then on, the hint
					// methods that check myAdapter leave the list visible.
					if (myAdapter == null) {
						myAdapter = new MyAdapter();
						mpsListView.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
					// handle empty
					if (homePageItemDatas.size() == 0) {
						showEmpty();
					}
					// Together with isOnResume, this lets saveShowMainLog record the first display
					// once; later successes are logged as refreshes instead.
					isGetMainListSuccess = true;
					if (isFirstgetData) {
						saveShowMainLog();
						isFirstgetData = false;
					} else {
						Umenglog.refreshMain();
					}

				} else {
					Logger.i(TAG, MOD,
							"result is not success.error code is "
									+ (result == null ? null : result.error));
					// For a failed result, the resource-error hint appears before the first
					// success; after that only a toast is shown.
					if (isFirstgetData) {
						showResourceError();
					} else {
						showToast("获取主页列表数据失败！",ToastType.warn);
					}
				}

			}
			// 设置pull刷新尾部视图的显示
			setLoadMoreState(page);
			// 停止刷新和加载更多
			mpsListView.stopRefresh();
			mpsListView.stopLoadMore();

		}
	}

	/**
	 * Disables pull-to-load when page is 0, the value the server uses for no further page, and
	 * enables it for any other page.
	 */
	private void setLoadMoreState(int page) {
		if(page==0){
    		mpsListView.setPullLoadEnable(false);
    	}else{
    		mpsListView.setPullLoadEnable(true);
    	}
	}

	/**
	 * Order matters: mergeList must add the new page to the unrefined list before refineList
	 * rebuilds the visible rows from it.
	 */
	private void sortLists() {
		Logger.i(TAG, MOD, "sortLists start");
		mergeList();
		refineList();
	}

	/**
	 * Builds rows from the staging queues, one topic then up to four flavors per round, until both
	 * queues are empty. For example, 2 topics and 6 flavors give T1 F1 F2 F3 F4 T2 F5 F6, and once
	 * the topics run out the remaining flavors follow four per round. A topic row takes the
	 * topic's ts as its time, and a flavor row takes base.getTs().
	 */
	private void mergeList() {

		Logger.i(TAG, MOD, "mergeList start");
		ArrayList<HomePageItemData> tempList = new ArrayList<HomePageItemData>();
		while (tempTopicInfos.peek() != null || tempFlavorInfos.peek() != null) {
			if (tempTopicInfos.peek() != null) {
				// Type-1 topics are also kept in topicTypeOnes; peek is used here, before poll
				// removes the topic from the queue.
				if(tempTopicInfos.peek().type==1){
					topicTypeOnes.add(tempTopicInfos.peek());
				}
				HomePageItemData data = new HomePageItemData();
				data.setType(1);
				data.setTime(tempTopicInfos.peek().ts);
				// peek() is read twice before poll() removes that same head, so a row's time and
				// content always come from one topic.
				data.setTopicInfo(tempTopicInfos.poll());
				tempList.add(data);
			}
			for (int i = 0; i < 4; i++) {
				if (tempFlavorInfos.peek() != null) {
					HomePageItemData data = new HomePageItemData();
					data.setType(0);
					data.setTime(tempFlavorInfos.peek().base.getTs());
					data.setFlavorInfo(tempFlavorInfos.poll());
					tempList.add(data);
				}
			}
		}
		unrefinedHomePageItemDatas.addAll(tempList);
		Logger.i(TAG, MOD, "mergeList end");
	}

	/**
	 * Rebuilds homePageItemDatas from the whole unrefined list. A date header (type 2) goes before
	 * an item when the first flavor at or after that item is earlier than midnight of the current
	 * header's day. A topic takes the next flavor's time, so a header goes above a topic that
	 * starts a new day, and items after the last flavor get no header. A header appears only when
	 * times go down, so the layout expects newest-first data.
	 */
	private void refineList() {
		Logger.i(TAG, MOD, "refineList start");
		new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		ArrayList<HomePageItemData> tempList = new ArrayList<HomePageItemData>();

		long prevTime = -1;
		long itemTime = -1;
		Calendar calendar = Calendar.getInstance();
		int i, j;
		// Take flavors at day 10 15:00, day 10 09:00 and day 9 20:00. The first gets a day-10
		// header and prevTime becomes day 10 00:00. The second is not earlier than that, so it
		// gets no header. The third is earlier, so a day-9 header goes in before it.
		for (i = 0; i < unrefinedHomePageItemDatas.size(); i++) {
			itemTime = -1;
			// Looks ahead for the first flavor from i onward. itemTime stays -1 when none is left,
			// and that blocks a header.
			for (j = i; j < unrefinedHomePageItemDatas.size(); j++) {
				if (unrefinedHomePageItemDatas.get(j).getType() == 0) {
					itemTime = unrefinedHomePageItemDatas.get(j).getTime();
					break;
				}
			}
			if ((prevTime == -1 || itemTime < prevTime) && itemTime != -1) {

				HomePageItemData pinnerData = new HomePageItemData();
				pinnerData.setType(2);// type为2代表该对象为pinner
				pinnerData.setTime(itemTime);
				tempList.add(pinnerData);
				// prevTime is set to the start of the header's local day, so a later flavor on the
				// same day adds no header.
				calendar.setTimeInMillis(itemTime);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				prevTime = calendar.getTimeInMillis();
			}
			tempList.add(unrefinedHomePageItemDatas.get(i));
		}
		// The field is replaced, not updated, so the adapter reads the new list on its next call.
		homePageItemDatas = tempList;
		for (i = 0; i < homePageItemDatas.size(); i++) {
			int type = homePageItemDatas.get(i).getType();
			if (type == 0) {
				Logger.i(
						TAG,
						MOD,
						"HPID(" + i + ")->flaver:"
								+ homePageItemDatas.get(i).getFlavorInfo()
										.toString());
			} else if (type == 1) {
				Logger.i(
						TAG,
						MOD,
						"HPID(" + i + ")->topic:"
								+ homePageItemDatas.get(i).getTopicInfo()
										.toString());
			} else if (type == 2) {

				Logger.i(TAG, MOD, "HPID(" + i + ")->pinner:"
						+ homePageItemDatas.get(i).getTime());
			}
		}
		Logger.i(TAG, MOD, "refineList end");

	}

	FontTextView headRed;

	@Override
	protected void onPause() {
		super.onPause();
		isOnResume = false;

	}

	/**
	 * Records the first display once the screen is resumed and the list has loaded. Then, only
	 * while MineFragment is closed, it redraws the avatar and the list, so flags changed without a
	 * redraw, such as favorites set by elsewhereFavoriteBack, show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isOnResume = true;
		saveShowMainLog();

		// show head Image
		if (mineFragmentState == MineFragmentState.UNEXISTENCE) {
			if (!MyApplication.getInstance().isNewUser()) {
				User user = MyApplication.getInstance().getUser_2();
				if (user != null && user.photo > 0) {
					String photoUrl = ProtocolHelper.getPhotoUrl(user.uid, user.photo);
					Logger.i(TAG, "displayHead", "mainActivity onResumeShowHead "
							+ photoUrl);
					ImageLoader.getInstance().displayImage(
							ProtocolHelper.getPhotoUrl(user.uid, user.photo),
							headImage, ImageLoaderHelpers.dio);
				} else {
					headImage.setImageResource(R.mipmap.bg_nohead);
				}
				headBack.setVisibility(View.VISIBLE);
				headImage.setVisibility(View.VISIBLE);
			}
			if (myAdapter != null) {
				Logger.i(TAG, MOD, "notifyDataSetChanged in onResume");
				// refresh mainlist data
				myAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * isOnResume and isGetMainListSuccess are the two conditions saveShowMainLog waits for;
	 * isSavedShowMainLog makes it fire only once per activity instance.
	 */
	public boolean isOnResume = false;
	public boolean isGetMainListSuccess = false;
	public boolean isSavedShowMainLog = false;

	/**
	 * Called from onResume and from the first successful load, so whichever of the two comes
	 * second triggers Umenglog.showMain.
	 */
	public void saveShowMainLog() {
		Logger.d(TAG, "log_umeng", "isOnResume={},isGetMainListSuccess={},isSavedShowMainLog={}", isOnResume, isGetMainListSuccess, isSavedShowMainLog);
		if (isOnResume && isGetMainListSuccess && !isSavedShowMainLog) {		
			Umenglog.showMain();
			isSavedShowMainLog = true;
		}
	}

	/**
	 * Cancels the last home-page request, if there is one, and empties the image loader's memory
	 * cache.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getHomePageTask != null) {
			getHomePageTask.cancel(true);
			getHomePageTask = null;
		}
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Pull-to-refresh always asks for page 0, which replaces the loaded rows.
	 */
	@Override
	public void onRefresh() {
		Logger.i(TAG, MOD, "refresh");
		getDataSource(0);
	}

	/**
	 * page holds the next page from the last reply. At 0 the server has no more, so the footer
	 * stops with a toast instead of sending a request.
	 */
	@Override
	public void onLoadMore() {
		Logger.i(TAG, MOD, "loadMore "+page);
		if (page == 0) {
			showToast("已经是最后一页啦～", ToastType.warn);
			mpsListView.stopLoadMore();
		} else {
			getDataSource(page);
		}
	}

	/**
	 * Hides all three hints without touching the list's visibility. getHomePageBack calls this
	 * first, then shows whatever hint its outcome needs.
	 */
	private void clearHints() {
		Logger.i(TAG, MOD, "clearHints");
		emptyHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * The error hints and showEmpty change the screen only while no adapter exists, that is,
	 * before the first successful load. Later failures leave the list as it is.
	 */
	private void showNetError() {
		Logger.i(TAG, MOD, "showNetError");
		if (myAdapter == null) {
			emptyHint.setVisibility(View.GONE);
			mpsListView.setVisibility(View.GONE);
			warningImage.setImageResource(R.mipmap.ima_wrong);
			warningHint.setVisibility(View.VISIBLE);
			loadingHint.setVisibility(View.GONE);
		}

	}

	private void showResourceError() {
		Logger.i(TAG, MOD, "showResourceError");
		if (myAdapter == null) {
			emptyHint.setVisibility(View.GONE);
			mpsListView.setVisibility(View.GONE);
			warningImage.setImageResource(R.mipmap.ico_nothing);
			warningHint.setVisibility(View.VISIBLE);
			loadingHint.setVisibility(View.GONE);
		}

	}

	private void showEmpty() {
		Logger.i(TAG, MOD, "showEmpty");
		if (myAdapter == null) {
			mpsListView.setVisibility(View.GONE);
			emptyHint.setVisibility(View.VISIBLE);
			warningHint.setVisibility(View.GONE);
			loadingHint.setVisibility(View.GONE);
		}

	}

	/**
	 * Unlike the other hint methods, this acts unconditionally and hides the list, so every caller
	 * that reloads page 0 blanks the screen until the reply arrives.
	 */
	private void showLoading() {
		Logger.i(TAG, MOD, "showLoading");
		emptyHint.setVisibility(View.GONE);
		mpsListView.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Tapping the warning hint or the empty hint retries from page 0.
	 */
	@OnClick({ R.id.activity_main_warning_hint, R.id.activity_main_empty_hint })
	private void clickWarning(View view) {
		Logger.i(TAG, MOD, "clickWarning or empty");
		showLoading();
		getDataSource(0);
	}

	/**
	 * isShowMineFragment mirrors mineFragmentState for the network-icon code. isPopupWindowShowing
	 * remembers that the back-to-top button was hidden, so closing the fragment can show it again.
	 */
	boolean isShowMineFragment = false;
	boolean isShowNetTips = false;
	private boolean isPopupWindowShowing = false;
	
	/**
	 * Opens (true) or closes (false) MineFragment and switches the title bar to match, with
	 * backBtn unclickable until the switch ends. Opening adds the fragment to R.id.root on the
	 * back stack as "mine" and hides the back-to-top button if it is showing. Closing pops the
	 * back stack and restores the right button, title, back-to-top button, avatar area and red
	 * dot.
	 */
	private void showMineFragment(boolean command) {
		if (command) {
			Logger.i(TAG, MOD, "show MineFragment");
			Umenglog.clickMine();
			backBtn.setClickable(false);
			backBtn.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fragment_mine_btn_rolate_right));

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_mine_in,
					R.anim.fragment_mine_out, R.anim.fragment_mine_in,
					R.anim.fragment_mine_out);
			mineFragment = new MineFragment();
			ft.add(R.id.root, mineFragment);
			ft.addToBackStack("mine");
			// commitAllowingStateLoss lets the transaction go through even after the activity's
			// state was saved, where a plain commit would throw.
			ft.commitAllowingStateLoss();

			
			Logger.d(TAG, "log_showbus_icon","stateMachine={}",stateMachine );
			setRightBtn(R.drawable.ico_setting_selector);

			setTitle("我的账户");
			isShowMineFragment = true;
			if (mpsListView.isBttBtnShowing()) {
				isPopupWindowShowing = true;
				mpsListView.showPopupBackToTopBtn(false);
			}
			mineFragmentState = MineFragmentState.EXISTENCE;
			backBtn.setClickable(true);
			// 隐藏掉
			headRoot.setVisibility(View.GONE);
		} else {
			isShowMineFragment = false;
			Logger.i(TAG ,MOD,"dismiss MineFragment");
			backBtn.setClickable(false);
			backBtn.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fragment_mine_btn_rolate_left));
			getSupportFragmentManager().popBackStack();
			Logger.d(TAG, "log_showbus_icon","stateMachine={}",stateMachine );
			// When offline, the right button is hidden rather than left showing the settings icon
			// set on opening.
			if (ClientManager.getInstance().isOnline()) {
				setRightBtn(R.mipmap.ico_wifi);
			} else {
				rightBtn.setVisibility(View.INVISIBLE);
			}
			setTitle(getString(R.string.str_title_home));
			if (isPopupWindowShowing) {
				isPopupWindowShowing = false;
				mpsListView.showPopupBackToTopBtn(true);
			}
			mineFragmentState = MineFragmentState.UNEXISTENCE;
			backBtn.setClickable(true);
			// 显示
			headRoot.setVisibility(View.VISIBLE);
			// The red dot is restored from the saved attention and fans flags, because the head
			// area was hidden while the fragment was open.
			if (MyPreference.getIsAttentionRed(this)
					|| MyPreference.getIsFansRed(this)) {
				headRed.setVisibility(View.VISIBLE);
			} else {
				headRed.setVisibility(View.GONE);
			}
			// refresh mainlist data
			if (myAdapter != null) {
				Logger.i(TAG, MOD, "notifyDataSetChanged in showMineFragment");
				myAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Maps a home-page failure to a hint. Every client and server exception type leads to
	 * showResourceError and every network type to showNetError; the switch cases differ only in
	 * their log text. Each callback first passes the exception to the activity's own method of the
	 * same name.
	 */
	@Override
	protected void handleHttpException(HttpException e) {
		HttpExceptionHandler h = new HttpExceptionHandler() {

			@Override
			protected void onClientException(HttpClientException e,
					ClientException type) {
				MainActivity.this.onClientException(e, type);
				switch (e.getExceptionType()) {
				case UrlIsNull:
					Logger.i(TAG, MOD, "onClientException: url is null");
					showResourceError();
					break;
				case ContextNeeded:
					Logger.i(TAG, MOD, "onClientException: context needed");
					showResourceError();
					break;
				case PermissionDenied:
					Logger.i(TAG, MOD, "onClientException: permission denied");
					showResourceError();
					break;
				case SomeOtherException:
					Logger.i(TAG, MOD,
							"onClientException: some other exception");
					showResourceError();
					break;
				default:
					Logger.i(TAG, MOD, "onClientException: default");
					showResourceError();
					break;
				}
			}

			@Override
			protected void onNetException(HttpNetException e, NetException type) {
				MainActivity.this.onNetException(e, type);
				switch (e.getExceptionType()) {
				case NetworkNotAvilable:
					Logger.i(TAG, MOD,
							"onNetException: network not available");
					showNetError();
					break;
				case NetworkUnstable:
					Logger.i(TAG, MOD, "onNetException: network unstable");
					showNetError();
					break;
				case NetworkDisabled:
					Logger.i(TAG, MOD, "onNetException: network disabled");
					showNetError();
					break;
				default:
					Logger.i(TAG, MOD, "onNetException: default");
					showNetError();
					break;
				}
			}

			@Override
			protected void onServerException(HttpServerException e,
					ServerException type, HttpStatus status) {
				MainActivity.this.onServerException(e, type, status);
				switch (e.getExceptionType()) {
				case ServerInnerError:
					Logger.i(TAG, MOD, "onServerException: server inner error");
					showResourceError();
					break;
				case ServerRejectClient:
					Logger.i(TAG, MOD,
							"onServerException: server reject client");
					showResourceError();
					break;
				case RedirectTooMuch:
					Logger.i(TAG, MOD, "onServerException: redirect too much");
					showResourceError();
					break;
				default:
					Logger.i(TAG, MOD, "onServerException: default");
					showResourceError();
					break;
				}
			}
		};
		h.handleException(e);
	}

	// update favorite information to mainlist

	@Subscriber(mode = ThreadMode.MAIN, tag = "manuallyModifyFavorite")
	private void elsewhereFavoriteBack(ManuallyModifyFavoriteMessage result) {
    	// Applies a favorite change made elsewhere to every loaded flavor row with that id, not
    	// just the first. It does not redraw, so rows show the new flag on the next
    	// notifyDataSetChanged, for example in onResume.
    	Logger.i(TAG,MOD,"elsewhereFavoriteBack start");
		for (int i = 0; i < myAdapter.getCount(); i++) {
			HomePageItemData item = (HomePageItemData) myAdapter.getItem(i);
			if (item.getType() == 0) {
				FlavorInfo info = item.getFlavorInfo();
				if (info.base != null && info.base.getFid() == result.getFlavorId()) {
					if (result.isFavorite()) {
						info.is_collect = 1;
					} else {
						info.is_collect = 0;
					}
				}
			}
		}

	}
	

	/**
	 * Runs after login completes: it redraws the avatar and reloads the list from page 0 behind
	 * the loading hint, with the back-to-top popup reset. The red-dot update request goes out only
	 * when the user has a photo. An exception shows a toast, or calls handleTokenError for 401 or
	 * 403, and the result is still checked afterwards.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "login_complete")
	private void loginBack(Response<ResponseUserInfo> response) {
		
		Logger.i(TAG, MOD, "loginMyInfo callBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "loginComplete Exception");
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			}
			ResponseUserInfo result = response.getResult();
			if (result != null && result.isSucess()) {
				// handle uid photo
				if (result.user.photo > 0) {
					Logger.i(TAG, MOD, "loginBack show headPhoto");
					ImageLoader.getInstance().displayImage(
							ProtocolHelper.getPhotoUrl(result.user.uid,
									result.user.photo), headImage,
							ImageLoaderHelpers.dio);
					// 获取是否有关注，和粉丝的更新
					Logger.i(TAG, MOD, "loginBack getUpdate");
					RequestTask<Update> getUpdateTask = ProtocolManager
							.getInstance().getUpdate(result.user.uid,
									MyPreference.getRedTime(MainActivity.this),
									"getUpdate");

					TaskExecutor.newOrderedExecutor().put(getUpdateTask)
							.start();
				} else {
					headImage.setImageResource(R.mipmap.bg_nohead);
				}

				headImage.setVisibility(View.VISIBLE);
				headBack.setVisibility(View.VISIBLE);
				// refresh
				showLoading();
				mpsListView.resetPopWindow();
				getDataSource(0);
			} else {
				Logger.i(TAG, MOD, "loginBack failed");
			}
		}
	}

	/**
	 * Back closes MineFragment when it is open. Otherwise back runs the two-press exit: the first
	 * press warns and schedules MSG_BACK_KEY 3000 ms later, and a second press before then closes
	 * the activity. A repeated back event (repeat count above 0) while the fragment is open also
	 * falls into the exit branch. Menu opens SettingActivity, other keys go to the base class, and
	 * handled keys return true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)
				&& mineFragmentState == MineFragmentState.EXISTENCE) {
			showMineFragment(false);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			if(mBackKeyDownNum <= 0){
				mBackKeyDownNum = 1;
				showToast(getString(R.string.two_back_down_quit), ToastType.warn);
				// Sent through handler, which closeSelf clears, so the pending reset is dropped
				// when the activity closes.
				handler.sendEmptyMessageDelayed(MSG_BACK_KEY, 3000);
				
			}else{
				closeSelf();
			}
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this,SettingActivity.class);
            startActivity(intent);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Finishes with a fade transition, then resets the back count and removes all pending messages
	 * and callbacks from handler.
	 */
	public void closeSelf() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		mBackKeyDownNum = 0;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * MineFragment's own back button closes the fragment the same way the back key does.
	 */
	@Override
	public void onBackBtnClick() {
		showMineFragment(false);
		Logger.i(TAG, MOD, "popshowing is " + mpsListView.isBttBtnShowing());
	}

	/**
	 * After logout from MineFragment, reloads the list from page 0 behind the loading hint.
	 */
	@Override
	public void onUnLogin() {
		Logger.i(TAG, MOD, "unLogin refresh");
		showLoading();
		mpsListView.resetPopWindow();
		getDataSource(0);
	}

	/**
	 * Redraws the title-bar avatar for a signed-in user, falling back to the placeholder when the
	 * user or the photo is missing.
	 */
	@Override
	public void onRefreshHead() {
		if (!MyApplication.getInstance().isNewUser()) {
			Logger.i(TAG, "refreshHead", "mainActivity refreshHead");
			User user = MyApplication.getInstance().getUser_2();
			if (user != null && user.photo > 0) {
				String photoUrl = ProtocolHelper.getPhotoUrl(user.uid, user.photo);
				Logger.i(TAG, "displayHead", "mainActivity onRefreshHeadShowHead "
						+ photoUrl);

				ImageLoader.getInstance().displayImage(photoUrl, headImage,
						ImageLoaderHelpers.dio);
			} else {
				headImage.setImageResource(R.mipmap.bg_nohead);
			}
			headBack.setVisibility(View.VISIBLE);
			headImage.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * On the "logout" event the avatar and its background are hidden; the list is not reloaded
	 * here.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "logout")
	private void tokenOverdueBack(Object o) {
		Logger.i(TAG, MOD, "tokenOverdueBack");
		headBack.setVisibility(View.GONE);
		headImage.setVisibility(View.GONE);
	}

	/**
	 * The left button toggles MineFragment according to mineFragmentState. The synthetic
	 * ACTION_CANCEL is sent only before opening, so a press or scroll begun on the list is dropped
	 * instead of finishing under the fragment.
	 */
	@Override
	protected void onClickLeftBtn(View v) {
		if(mineFragmentState == MineFragmentState.UNEXISTENCE){
		// cancel any touch in progress on the list
		mpsListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,0,0,0));
		showMineFragment(true);
		}else{
			showMineFragment(false);
		}
	}

	/**
	 * While the fragment is closed, the right button opens InternetActivity for a result under
	 * code 888, which onActivityResult handles as REQUESTCODE_AUTH. While it is open, the button
	 * is the settings entry.
	 */
	@Override
	protected void onClikRightBtn(View v) {
		if(mineFragmentState==MineFragmentState.UNEXISTENCE){
			Umenglog.ClickBusIcon();
			Intent intent = new Intent(this,InternetActivity.class);
			startActivityForResult(intent, 888);
		}else{
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Must stay equal to the literal 888 passed in onClikRightBtn.
	 */
	public final int REQUESTCODE_AUTH = 888;
	/**
	 * Handles replies to like requests sent from a row with the tag "approveInMain". The row was
	 * already marked liked on click. When the reply has no result or a failed one, the first row
	 * with the request's flavor id gets is_approve reset to 0 and the list redraws. A transport
	 * exception shows a toast, or calls handleTokenError for 401 or 403, without touching the row.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "approveInMain")
	private void approveBack(Response<BaseResponse> response) {
		Logger.i(TAG, MOD, "approveBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "approveBack Exception");
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				// The request is cast back to ApproveRequest to learn which flavor this reply
				// belongs to.
				ApproveRequest request = (ApproveRequest) response.getRequest();
				long fid = request.flavorId;
				if (response.getResult() == null
						|| !response.getResult().isSucess()) {
					showToast("点赞失败", ToastType.warn);
					for (int i = 0; i < homePageItemDatas.size(); i++) {
						HomePageItemData data = homePageItemDatas.get(i);
						if (data.type == 0 && data.flavorInfo != null
								&& data.flavorInfo.base != null
								&& data.flavorInfo.base.getFid() == fid) {
							data.flavorInfo.is_approve = 0;
							break;
						}
					}
					myAdapter.notifyDataSetChanged();
				} else {
					showToast("点赞成功", ToastType.success);
				}
			}
		}
	}

	/**
	 * Mirror of approveBack for un-liking: on a failed result the first matching row is set back
	 * to is_approve 1.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "cancelApproveInMain")
	private void cancelApproveBack(Response<BaseResponse> response) {
		Logger.i(TAG, MOD, "cancelApproveBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "cancelApproveBack Exception");
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				} else {
					showToast("取消点赞失败", ToastType.warn);
				}
			} else {
				// Cancel-like replies also carry an ApproveRequest, which is read for the flavor
				// id.
				ApproveRequest request = (ApproveRequest) response.getRequest();
				long fid = request.flavorId;
				if (response.getResult() == null
						|| !response.getResult().isSucess()) {
					showToast("取消点赞失败", ToastType.warn);
					for (int i = 0; i < homePageItemDatas.size(); i++) {
						HomePageItemData data = homePageItemDatas.get(i);
						if (data.type == 0 && data.flavorInfo != null
								&& data.flavorInfo.base != null
								&& data.flavorInfo.base.getFid() == fid) {
							data.flavorInfo.is_approve = 1;
							break;
						}
					}
					myAdapter.notifyDataSetChanged();
				} else {
					showToast("取消点赞成功", ToastType.success);
				}
			}
		}
	}

	/**
	 * Handles replies to favorite requests. On a failed result the first row with the flavor id
	 * goes back to is_collect 0 and the list redraws.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "favoriteInMain")
	private void favoriteBack(Response<BaseResponse> response) {
		Logger.i(TAG, MOD, "favoriteBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "favoriteBack Exception");
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				FavoriteRequest request = (FavoriteRequest) response
						.getRequest();
				long fid = request.flavorId;
				if (response.getResult() == null
						|| !response.getResult().isSucess()) {
					showToast("收藏失败", ToastType.warn);
					for (int i = 0; i < homePageItemDatas.size(); i++) {
						HomePageItemData data = homePageItemDatas.get(i);
						if (data.type == 0 && data.flavorInfo != null
								&& data.flavorInfo.base != null
								&& data.flavorInfo.base.getFid() == fid) {
							data.flavorInfo.is_collect = 0;
							break;
						}
					}
					myAdapter.notifyDataSetChanged();
				} else {
					showToast("收藏成功", ToastType.success);
				}
			}
		}
	}

	/**
	 * Mirror of favoriteBack: a failed cancel sets is_collect back to 1 on the first matching row.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "cancelFavoriteInMain")
	private void cancelFavoriteBack(Response<BaseResponse> response) {
		Logger.i(TAG, MOD, "cancelFavoriteBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "cancelFavoriteBack Exception");
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				FavoriteRequest request = (FavoriteRequest) response
						.getRequest();
				long fid = request.flavorId;
				if (response.getResult() == null
						|| !response.getResult().isSucess()) {
					showToast("取消收藏失败", ToastType.warn);
					for (int i = 0; i < homePageItemDatas.size(); i++) {
						HomePageItemData data = homePageItemDatas.get(i);
						if (data.type == 0 && data.flavorInfo != null
								&& data.flavorInfo.base != null
								&& data.flavorInfo.base.getFid() == fid) {
							data.flavorInfo.is_collect = 1;
							break;
						}
					}
					myAdapter.notifyDataSetChanged();
				} else {
					showToast("取消收藏成功", ToastType.success);
				}
			}
		}
	}

	/**
	 * Renders homePageItemDatas with three view types that match HomePageItemData.type: 0 a flavor
	 * row, 1 a topic banner, 2 a date header, which is the pinned type. Every read goes through
	 * the field, so the adapter sees whichever list refineList last assigned.
	 */
	class MyAdapter extends MyPinnedSectionAdapter {
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 2;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the types 0 through 2 that getItemViewType returns.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return homePageItemDatas.get(position).getType();
		}

		@Override
		public int getCount() {
			 return homePageItemDatas.size();
		}

		@Override
		public Object getItem(int position) {
			 return homePageItemDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever rows or headers are inserted
			// above.
			return position;
		}

		/**
		 * Each case reuses convertView only when its tag holds that type's holder class; otherwise
		 * it inflates the type's layout and tags it with a new holder. Click listeners are set
		 * again on every bind, so each captures the current position and item.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int type = getItemViewType(position);
			FoodHolder foodHolder;
			SpecialHolder specialHolder;
			SectionHolder sectionHolder;

			switch (type) {
			case 0:
				// init convertView 初始化此position的空间集合
				if (convertView != null
						&& convertView.getTag() instanceof FoodHolder) {
					foodHolder = (FoodHolder) convertView.getTag();
				} else {
					convertView = View.inflate(MainActivity.this,
							R.layout.item_mainlist_type_food, null);
					foodHolder = new FoodHolder(convertView);
					convertView.setTag(foodHolder);
				}

				// info is final, so the listeners below change this row's FlavorInfo object
				// itself. The reply handlers search homePageItemDatas and reach the same objects.
				final FlavorInfo info = homePageItemDatas.get(position)
						.getFlavorInfo();

				// get user's head photo

				if (info.user != null) {
					if (info.user.photo > 0) {
						ImageLoader.getInstance().displayImage(
								ProtocolHelper.getPhotoUrl(info.user.uid,
										info.user.photo), foodHolder.headImg,
								ImageLoaderHelpers.dio);
					} else {
						foodHolder.headImg.setImageResource(R.mipmap.bg_nohead);
					}

				} else {
					foodHolder.headImg.setImageResource(R.mipmap.bg_nohead);
				}

				foodHolder.headImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (info.user != null) {
							Logger.i(TAG, MOD, "click headImg in item "
									+ position);
							Intent intent = new Intent(MainActivity.this,
									FinderHomeActivity.class);
							intent.putExtra("finderId", info.user.uid);
							startActivity(intent);

						}
					}
				});

				setFlavorImage(foodHolder, position);
				foodHolder.content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Logger.i(TAG, MOD, "click viewpager in item "
								+ position);
						if (info.base != null) {
							Intent intent = new Intent(MainActivity.this,
									FlavorInfoActivity.class);
							intent.putExtra("flavorId", info.base.getFid());
							intent.putParcelableArrayListExtra("topicList", topicTypeOnes);
							startActivity(intent);
						}
					}
				});

				// init score

				if (info.stat != null) {
					foodHolder.score.setText("" + info.stat.grad);
					foodHolder.commentCount.setText(UtilHelper
							.editCount(info.stat.comment));
				} else {
					foodHolder.score.setText("无");
					foodHolder.commentCount.setText("无");
				}

				foodHolder.scoreRoot.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The grade screen opens only when base and stat exist and the grade is
						// not 0.
						if (info.base != null && info.stat != null
								&& info.stat.grad != 0) {
							Intent intent = new Intent(MainActivity.this,
									GradeActivity.class);
							intent.putExtra("flavorId", info.base.getFid());
							intent.putExtra("score", info.stat.grad);
							startActivity(intent);
						}
					}
				});

				// init button images
				foodHolder.commentBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (info.base != null) {
							Logger.i(TAG, MOD, "click commentBtn in item "
									+ position);
							Intent intent = new Intent(MainActivity.this,
									CommentActivity.class);
							intent.putExtra("flavorId", info.base.getFid());
							// The count is passed only when stat is present.
							if (info.stat != null) {
								intent.putExtra("count", info.stat.comment);
							}
							startActivity(intent);
						}
					}
				});

				// Icons are taken from the item's flags on every bind, so a recycled view shows
				// this row's state.
				if (info.is_collect == 0) {
					foodHolder.favoriteBtn.setImageResource(R.mipmap.ico_col);
				} else {
					foodHolder.favoriteBtn
							.setImageResource(R.mipmap.ico_col_press);
				}
				// Final copy for the listener, which updates the icon directly instead of
				// redrawing the list.
				final FoodHolder finalHolder = foodHolder;
				foodHolder.favoriteBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Logger.i(TAG, MOD, "click favoriteBtn in item "
								+ position);
						// A user without an account is sent to LoginActivity and nothing else
						// changes. Otherwise the request goes out and the flag and icon flip at
						// once, ahead of the reply that favoriteBack or cancelFavoriteBack
						// handles.
						if (MyApplication.getInstance().isNewUser()) {
							Logger.i(TAG, MOD, "uid is -1");
							startActivity(new Intent(MainActivity.this,
									LoginActivity.class));
						} else {
							long uid = MyApplication.getInstance().getUid();
							if (info.is_collect == 0) {
								Logger.i(TAG, MOD, "favorite item " + position);
								RequestTask<BaseResponse> favoriteTask = ProtocolManager
										.getInstance().favorite(uid,
												info.base.getFid(),
												"favoriteInMain");
								TaskExecutor.newOrderedExecutor()
										.put(favoriteTask).start();
								info.is_collect = 1;
								finalHolder.favoriteBtn
										.setImageResource(R.mipmap.ico_col_press);
							} else {
								Logger.i(TAG, MOD, "cancel favorite item "
										+ position);
								RequestTask<BaseResponse> cancelFavoriteTask = ProtocolManager
										.getInstance().cancelFavorite(uid,
												info.base.getFid(),
												"cancelFavoriteInMain");
								TaskExecutor.newOrderedExecutor()
										.put(cancelFavoriteTask).start();
								info.is_collect = 0;
								finalHolder.favoriteBtn
										.setImageResource(R.mipmap.ico_col);
							}

						}
					}
				});

				if (info.stat != null) {
					foodHolder.praiseCount.setText(UtilHelper
							.editCount(info.stat.approve));
				} else {
					foodHolder.praiseCount.setText("无");
				}

				if (info.is_approve == 0) {
					foodHolder.praiseBtn.setImageResource(R.mipmap.ico_zan);
				} else {
					foodHolder.praiseBtn
							.setImageResource(R.mipmap.ico_zan_press);
				}
				foodHolder.praiseBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Requires both base and stat, because a click changes stat.approve and,
						// when signed in, sends base's id.
						if (info.base != null && info.stat != null) {
							Logger.i(TAG, MOD, "click praiseBtn in item "
									+ position);
							// 特判未登录的状态
							if (MyApplication.getInstance().isNewUser()) {
								// Without an account the like is toggled on this device only: the
								// flag, count and icon change, but no request is sent.
								Logger.i(TAG, MOD, "uid is -1");
								if (info.is_approve == 0) {
									Logger.i(TAG, MOD, "praise item "
											+ position);
									info.is_approve = 1;
									info.stat.approve = info.stat.approve + 1;
									finalHolder.praiseCount
											.setText(UtilHelper
													.editCount(info.stat.approve));
									finalHolder.praiseBtn
											.setImageResource(R.mipmap.ico_zan_press);

								} else {
									Logger.i(TAG, MOD, "cancel praise item "
											+ position);
									info.is_approve = 0;
									info.stat.approve = info.stat.approve - 1;
									finalHolder.praiseCount
											.setText(UtilHelper
													.editCount(info.stat.approve));
									finalHolder.praiseBtn
											.setImageResource(R.mipmap.ico_zan);
								}

							} else {
								// 这种状态为网络数据的正常状态
								long uid = MyApplication.getInstance().getUid();
								// When signed in, the request goes out with a tag that approveBack
								// or cancelApproveBack handles, and the count moves by one at
								// once. For example, 12 likes becomes 13 on a like, and a second
								// click sends the cancel and shows 12 again.
								if (info.is_approve == 0) {
									Logger.i(TAG, MOD, "praise item "
											+ position);
									RequestTask<BaseResponse> approveTask = ProtocolManager
											.getInstance().approve(uid,
													info.base.getFid(),
													"approveInMain");
									TaskExecutor.newOrderedExecutor()
											.put(approveTask).start();
									info.is_approve = 1;
									info.stat.approve = info.stat.approve + 1;
									finalHolder.praiseCount
											.setText(UtilHelper
													.editCount(info.stat.approve));
									finalHolder.praiseBtn
											.setImageResource(R.mipmap.ico_zan_press);

								} else {
									Logger.i(TAG, MOD, "cancel praise item "
											+ position);
									RequestTask<BaseResponse> cancelApproveTask = ProtocolManager
											.getInstance()
											.cancelApprove(uid,
													info.base.getFid(),
													"cancelApproveInMain");
									TaskExecutor.newOrderedExecutor()
											.put(cancelApproveTask).start();
									info.is_approve = 0;
									info.stat.approve = info.stat.approve - 1;
									finalHolder.praiseCount
											.setText(UtilHelper
													.editCount(info.stat.approve));
									finalHolder.praiseBtn
											.setImageResource(R.mipmap.ico_zan);
								}

							}

						}
					}
				});

				// init info
				if (info.user != null) {
					// Fallback texts are shown when user, base or stat is missing.
					foodHolder.provider.setText(info.user.nick);
				} else {
					foodHolder.provider.setText("寻味大使");
				}

				if (info.base != null) {
					foodHolder.name.setText(info.base.getName());
					foodHolder.info.setText(info.base.getDes());
				} else {
					foodHolder.name.setText("美食名称");
					foodHolder.info.setText("美食简介");
				}

				if (info.stat != null) {
					foodHolder.watchCount.setText(info.stat.brow + "次");
				} else {
					foodHolder.watchCount.setText("无 次");
				}

				break;
			case 1:
				if (convertView != null
						&& convertView.getTag() instanceof SpecialHolder) {
					specialHolder = (SpecialHolder) convertView.getTag();
				} else {
					convertView = View.inflate(MainActivity.this,
							R.layout.item_mainlist_type_special, null);
					specialHolder = new SpecialHolder(convertView);
					convertView.setTag(specialHolder);
				}
				final TopicInfo topicInfo = homePageItemDatas.get(position)
						.getTopicInfo();
				// Each holder tags its image view with the last topic it loaded. The image is
				// requested only when the recycled view now shows a different topic, so
				// rebinding the same row does not reload it.
				Object lastTopic = specialHolder.specialImage.getTag();
				// This compares by reference, so a reloaded topic object loads its image again.
				if (lastTopic != topicInfo) {
					specialHolder.specialImage.setTag(topicInfo);
					ImageLoader.getInstance().displayImage(
							ProtocolHelper.getAbsUrl(topicInfo.image),
							specialHolder.specialImage,
							ImageLoaderHelpers.getImageLoadListener());
				}
				specialHolder.specialImage
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Logger.i(TAG, MOD, "click topic item "
										+ position);
								// Sends the topic-by-id request on each tap before navigating; no
								// subscriber in this class uses its tag "notcare".
								ProtocolManager.getInstance().getTopicById(topicInfo.tid,"notcare").execute();
								// Type-1 topics open their link and title in
								// HuodongWebViewActivity; any other type opens SpecialActivity
								// with the whole TopicInfo.
								if (topicInfo.type==1) {
									Intent intent = new Intent(
											MainActivity.this,
											HuodongWebViewActivity.class);
									intent.putExtra("url",topicInfo.link);
									intent.putExtra("extra_activity_title", topicInfo.title);
									startActivity(intent);
								}else {
									Intent intent = new Intent(
											MainActivity.this,
											SpecialActivity.class);
									intent.putExtra("topic_info", topicInfo);
									startActivity(intent);
								}
								
							}
						});
				break;
			case 2:
				if (convertView != null
						&& convertView.getTag() instanceof SectionHolder) {
					sectionHolder = (SectionHolder) convertView.getTag();
				} else {
					convertView = View.inflate(MainActivity.this,
							R.layout.pinner_baselist, null);
					sectionHolder = new SectionHolder(convertView);
					convertView.setTag(sectionHolder);
				}
				long time = homePageItemDatas.get(position).getTime();
				// The header shows the day from time (the first flavor time set by refineList) in
				// a month-day pattern followed by fixed text, using the default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日美食分享");
				Log.i("AAA", "" + (sectionHolder.tv == null));
				sectionHolder.tv.setText(sdf.format(new Date(time)));
				// Only the header at position 0 is set to black; any other header keeps whatever
				// text color its layout or recycled view already had.
				if (position == 0) {
					sectionHolder.tv.setTextColor(Color
							.parseColor("#000000"));
				}
				break;
			}
			return convertView;
		}

		/**
		 * Tags the image view with its row position, so one listener can look the row up at click
		 * time, then shows the first image's url_s or the loading drawable.
		 */
		private void setFlavorImage(FoodHolder holder, int pos) {
			Integer lastPos = -1;
			if (holder.image.getTag() != null) {
				lastPos = (Integer) holder.image.getTag();
			}
			if (lastPos != pos) {
				holder.image.setTag(pos);
			}
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the position from the tag, not from the captured pos, so a recycled
					// view opens the row it currently shows.
					FlavorInfo fi = homePageItemDatas.get((Integer) v.getTag())
							.getFlavorInfo();
					if (fi != null && fi.base != null) {
						Intent intent = new Intent(v.getContext(),
								FlavorInfoActivity.class);
						intent.putExtra("flavorId", fi.base.getFid());
						intent.putParcelableArrayListExtra("topicList", topicTypeOnes);
						v.getContext().startActivity(intent);
					}

				}
			});
			// A row without base data or without images shows the loading drawable instead.
			if (homePageItemDatas.get(pos).getFlavorInfo().base == null
					|| homePageItemDatas.get(pos).getFlavorInfo().base.getImgs() == null
					|| homePageItemDatas.get(pos).getFlavorInfo().base
							.getImgs().isEmpty()) {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.drawable.loading);
			} else {
				FlavorImage img = homePageItemDatas.get(pos).getFlavorInfo().base
						.getImgs().get(0);
				ImageLoader.getInstance().displayImage(
						ProtocolHelper.getAbsUrl(img.url_s), holder.image,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								// On failure the view is sized to the full screen width with
								// height two thirds of it: a 1080-pixel-wide screen gives 1080 * 2
								// / 3 = 720 pixels.
								ImageView imgView = (ImageView) arg1;
								int scw = imgView.getResources()
										.getDisplayMetrics().widthPixels;
								int imageH = scw * 2 / 3;
								imgView.setScaleType(ImageView.ScaleType.FIT_XY);
								imgView.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT, imageH));
								imgView.setImageResource(R.mipmap.ima_picture_failure_grey);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								ImageView imgView = (ImageView) arg1;
								int bitmapW = arg2.getWidth();
								int bitmapH = arg2.getHeight();
								int scw = imgView.getResources()
										.getDisplayMetrics().widthPixels;
								// The height keeps the bitmap's aspect ratio at the full screen
								// width. An 800 x 600 bitmap on a 1080-pixel-wide screen gives
								// 1080 * 600 / 800 = 810 pixels; multiplying before dividing keeps
								// integer rounding small.
								int imageH = scw * bitmapH / bitmapW;
								imgView.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT, imageH));

								imgView.setImageBitmap(arg2);

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});
			}

		}

		/**
		 * Holds the topic banner row's image view, found by the id in its annotation.
		 */
		class SpecialHolder extends BaseHolder {

			public SpecialHolder(View contentView) {
				super(contentView);
			}

			@ViewInject(R.id.item_mainlist_type_special_image)
			ImageView specialImage;

		}

		class SectionHolder extends BaseHolder {

			public SectionHolder(View contentView) {
				super(contentView);
			}

			@ViewInject(R.id.pinner_baselist_text)
			FontTextView tv;

		}

		/**
		 * View references for one flavor row, each found by the id in its annotation.
		 */
		class FoodHolder extends BaseHolder {

			public FoodHolder(View contentView) {
				super(contentView);
			}

			@ViewInject(R.id.item_mainlist_type_food_head_image)
			CircleImageView headImg;

			@ViewInject(R.id.item_mainlist_watch_text)
			FontTextView watchCount;

			@ViewInject(R.id.item_mainlist_type_food_content)
			RelativeLayout content;

			@ViewInject(R.id.item_mainlist_type_food_score_root)
			RelativeLayout scoreRoot;

			@ViewInject(R.id.item_mainlist_type_food_score_value)
			FontTextView score;

			@ViewInject(R.id.item_mainlist_type_food_praise_btn)
			ImageView praiseBtn;

			@ViewInject(R.id.item_mainlist_type_food_favorite_btn)
			ImageView favoriteBtn;

			@ViewInject(R.id.item_mainlist_type_food_comment_btn)
			ImageView commentBtn;

			@ViewInject(R.id.item_mainlist_type_food_provider)
			FontTextView provider;

			@ViewInject(R.id.item_mainlist_type_food_Image)
			ImageView image;

			@ViewInject(R.id.item_mainlist_type_food_name)
			FontTextView name;

			@ViewInject(R.id.item_mainlist_type_food_info)
			FontTextView info;

			@ViewInject(R.id.item_mainlist_type_food_comment_count)
			FontTextView commentCount;

			@ViewInject(R.id.item_mainlist_type_food_praise_count)
			FontTextView praiseCount;

		}

	}

	/**
	 * One row of the home list: type 0 holds a FlavorInfo, type 1 a TopicInfo, and type 2 is a
	 * date header with only time set. time is the value refineList compares: the flavor or topic
	 * timestamp, or, for a header, the first flavor time it covers.
	 */
	class HomePageItemData {

		/**
		 * The reply handlers read type directly as well as through getType.
		 */
		int type = 0;
		private FlavorInfo flavorInfo;
		private TopicInfo topicInfo;
		private long time;

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public void setFlavorInfo(FlavorInfo flavorInfo) {
			this.flavorInfo = flavorInfo;
		}

		public void setTopicInfo(TopicInfo topicInfo) {
			this.topicInfo = topicInfo;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public FlavorInfo getFlavorInfo() {
			return flavorInfo;
		}

		public TopicInfo getTopicInfo() {
			return topicInfo;
		}

		public long getTime() {
			return time;
		}
	}

	// 更新流程
	ClientUpdateDialog mClientUpdateDialog = null;

	/**
	 * Set once a check actually starts, so later checkUpdate calls, from the network receiver or
	 * another post, return at once.
	 */
	boolean isCheckedUpdate = false;
	ClientUpdate mClientUpdate = null;

	/**
	 * Set when the check reports a new version or an ignored one.
	 */
	boolean hasNewVersion = false;

	/**
	 * Registered by registerNetBroadcast when checkUpdate finds no network, and released by
	 * unRegisterNetBroadcast after a check that ends in anything but a network error.
	 */
	PhoneDataReceiver mPhoneDataReceiver;
	/* 网络广播处理 */
	PhoneDataProcessor phoneDataProcessor = new PhoneDataProcessor() {

		@Override
		public void receiveSMS(SmsMessage msg) {

		}

		@Override
		public void networkChanged(int type) {

		}

		// Only the network-available event matters here: it retries the update check. SMS and
		// network-type events are ignored.
		@Override
		public void networkStateChanged(boolean isAvailable) {
			if (isAvailable) {
				Logger.i(TAG, Consts.LOG_CLIENT_UPDATE,
						"networkStateChanged->triggered check client update");
				checkUpdate(new Object());
			}
		}
	};

	/**
	 * Runs off the main thread for the "checkUpdate" event and is synchronized, so overlapping
	 * calls run one at a time. With no network it registers the receiver and returns without
	 * setting isCheckedUpdate, leaving the check until the network returns. The flag is set before
	 * the download check, so a download in progress also ends every later check.
	 */
	@Subscriber(mode = ThreadMode.ASYNC, tag = "checkUpdate")
	private synchronized void checkUpdate(Object o) {
		Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE, "checkUpdate->begin");
		if (isCheckedUpdate) {
			Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
					"checkUpdate-> had checked.return.");
			return;
		}
		Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
				"checkUpdate->check net begin time = {}",
				UtilHelper.currentTimeString());
		if (!NetworkManager.getInstance().isLinked()) {
			Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
					"checkUpdate-> have no network.register net broadcast.");
			registerNetBroadcast();
			return;
		}

		Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
				"checkUpdate->check net end time = {}",
				UtilHelper.currentTimeString());

		isCheckedUpdate = true;
		// 如果正在下载
		if (ClientUpdateService.isDownloading) {
			Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
					"checkUpdate->is downloading return.");
			return;
		}

		// The ClientUpdate is created once and reports back through checkListener.
		if (mClientUpdate == null) {
			mClientUpdate = new ClientUpdate(this, this);
		}

		mClientUpdate.checkVersion(false);
	}

	UpdateVerInfo mUpdateVerInfo;

	// 检查回调
	@Override
	public void checkListener(UpdateVerInfo result, CheckState state) {
		// Receives the version check result. For a new version it hands showUpdateDialog to
		// mHandler, whose Runnable catches and logs dialog errors. Any state except networkErr
		// unregisters the network receiver, and a network error keeps it.
		try {
			// Stored before the dialog is posted, because showUpdateDialog reads the info from
			// this field.
			mUpdateVerInfo = result;
			// 弹出对话框
			if (state == CheckState.hasNewVersion) {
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

				if (!ClientUpdate.isLookUpUpdate(this, result.version)) {
				}

				hasNewVersion = true;
				Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
						"checkUpdate->hasNewVersion");
			} else if (state == CheckState.noNewVersion) {
				Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
						"checkUpdate->noNewVersion");
			} else if (state == CheckState.networkErr) {
				Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
						"checkUpdate->networkErr");
			} else if (state == CheckState.ignoreThisVersion) {
				hasNewVersion = true;
				if (!ClientUpdate.isLookUpUpdate(this, result.version)) {
				}

				Logger.logI(TAG, Consts.LOG_CLIENT_UPDATE,
						"checkUpdate->ignoreThisVersion");
			}

			if (state != CheckState.networkErr) {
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

	// 显示更新本弹窗
	private void showUpdateDialog() {
		// Builds the update dialog from mUpdateVerInfo. The update button calls
		// ClientUpdate.startUpdate. For a forced update the activity then closes: at once when
		// update_<version>.apk already exists in the apk directory, otherwise after the user
		// cancels a progress dialog. Only an optional update gets an ignore button, which marks
		// the version as ignored, and cancelling a forced dialog also closes the activity.
		ClientUpdateDialog.Builder builder = new ClientUpdateDialog.Builder(this);
		builder.setMessage(getString(R.string.client_update_message));
		builder.setDescription(mUpdateVerInfo.description);
		builder.setVersion(mUpdateVerInfo.version);
		builder.setUpdateButtonOnClicklistener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check makes a second tap after the dialog was dismissed do nothing.
				if (mClientUpdateDialog != null) {
					mClientUpdateDialog.dismiss();
					mClientUpdateDialog = null;

					String apkPath = ClientManager.getInstance().getApkDir()
							+ "/update_" + mUpdateVerInfo.version + ".apk";
					// 更新
					ClientUpdate.startUpdate(MainActivity.this,
							mUpdateVerInfo);

					//在这里执行退出应用
					if (mUpdateVerInfo.isForceUpdate) {
						if (!FileHelper.isExists(apkPath)) {
							ClientUpdateProgressDialog.Builder b = new ClientUpdateProgressDialog.Builder(
									MainActivity.this);
							b.setUpdateInfo(mUpdateVerInfo);
							b.setCancleButtonOnClicklistener(new ClientUpdateProgressDialog.OnCancelListener() {
								@Override
								public void onCancel(ClientUpdateProgressDialog dialog) {
									dialog.dismiss();
									closeSelf();
									return;
								}
							});
							b.create().show();
						} else {
							closeSelf();
						}
					}
				}
			}
		});
		if (!mUpdateVerInfo.isForceUpdate) {
			builder.setIgnoreButtonOnClicklistener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClientUpdateDialog != null) {
						mClientUpdateDialog.dismiss();
						mClientUpdateDialog = null;
						// 忽略这个版本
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

	/**
	 * Registers at most once; an existing receiver is left in place.
	 */
	private void registerNetBroadcast() {
		if (mPhoneDataReceiver == null) {
			mPhoneDataReceiver = new PhoneDataReceiver(phoneDataProcessor);
			registerReceiver(mPhoneDataReceiver, new PhoneDataFilter());
		}
	}
	/**
	 * Clears the field even when no receiver was registered, so the next registerNetBroadcast
	 * creates a fresh one.
	 */
	private void unRegisterNetBroadcast() {
		if (mPhoneDataReceiver != null) {
			unregisterReceiver(mPhoneDataReceiver);
		}
		mPhoneDataReceiver = null;
	}
	/**
	 * Each time the activity stops, HappyBusService is started with command 3 and
	 * isShowNetNotification set to true.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Intent intentFloating = new Intent(this, HappyBusService.class);
		intentFloating.putExtra("cmd", 3);
		intentFloating.putExtra("isShowNetNotification", true);
		startService(intentFloating);
	}
	/**
	 * Only REQUESTCODE_AUTH is handled: a RESULT_OK from InternetActivity shows a success toast,
	 * and other results and codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_AUTH:
			if (resultCode == RESULT_OK) {
				showToast("上网认证成功",ToastType.success);
			}
			break;
		default:
			break;
		}

	}
	/************************************* 处理其他的动态图标的绘制 ************************************************** *******/
	private void registerNetStickBroadcast() {

		// Listens for the "net_action" broadcast with one NetReceiver, created on first use.
		IntentFilter intentFileter = new IntentFilter("net_action");
		if (net == null) {
			net = new NetReceiver();
		}
		registerReceiver(net, intentFileter);
	}

	/**
	 * Unregisters the net_action receiver and drops it, so the next registration creates a new
	 * one.
	 */
	private void unRegisterStickNetReceiver() {
		if (net != null) {
			unregisterReceiver(net);
			net = null;
		}
	}

	/**
	 * The last network state received in a net_action broadcast; in this class it is only logged.
	 */
	StateMachine stateMachine;
	BroadcastReceiver net;

	/**
	 * Handles net_action broadcasts. It stores the StateMachine found under "extra_net" in the
	 * "bundle" extra and shows the network button unless MineFragment is open. It then removes the
	 * sticky broadcast so it is not delivered again to a later registration.
	 */
	class NetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					if ("net_action".equals(action)) {
						Bundle bundle = intent
								.getBundleExtra("bundle");
						if (bundle != null) {
							stateMachine = (StateMachine) bundle
									.getSerializable("extra_net");
							Logger.d(TAG, "log_showbus_icon", "stateMachine={}",stateMachine );
							if (!isShowMineFragment) {
								showRightWifiBtn(R.mipmap.ico_wifi);
							}
							removeStickyBroadcast(intent);
						}
					}
				}
			}

		}

	}
	
	/**
	 * Sets the given icon on the right button and makes it visible. While MineFragment is closed
	 * it also calls showNetTips, which shows the first-visit tips at most once.
	 */
	public void showRightWifiBtn(int rightIcon){
		Logger.d(TAG, "log_showbus_icon", "stateMachine={}", stateMachine);
		rightBtn.setImageResource(rightIcon);
		rightBtn.setVisibility(View.VISIBLE);
		if(!isShowMineFragment){
			showNetTips();
		}
	}
}
