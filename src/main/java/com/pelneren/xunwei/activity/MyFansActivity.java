/*
 * Shows the signed-in user's fans in a pull-to-refresh list with a pinned header and loads pages
 * through ProtocolManager tasks. Each task's result comes back as an event-bus message on the main
 * thread, routed by a string tag to a matching subscriber. onCreate, refresh, load-more and taps
 * on a hint all go through getDataSource, which cancels the running fetch, records the requested
 * page and starts a new one. getDataSourceBack merges the result into currentFansList, updates the
 * page and total, and switches between the loading, empty, warning and unlogin overlays. The
 * adapter reads currentFansList directly and changes follow state at once on a tap; the attention
 * callbacks reset a row's flag when the server reports failure.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.FansInfo;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.AttentionRequest;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.FansList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_myfans)
public class MyFansActivity extends BaseActivity implements MyPinnedSectionListView.IXListViewListener {

	/**
	 * Every Logger call in this activity passes this module tag together with TAG.
	 */
	private static final String MOD = "log_myFans";
	@ViewInject(R.id.activity_myfans_list)
	MyPinnedSectionListView listView;
	@ViewInject(R.id.activity_myfans_warning_image)
	ImageView warningImage;
	@ViewInject(R.id.activity_myfans_warning_hint)
	RelativeLayout warningHint;
	@ViewInject(R.id.activity_myfans_loading_hint)
	RelativeLayout loadingHint;
	@ViewInject(R.id.activity_myfans_unlogin_hint)
	RelativeLayout unLoginHint;
	@ViewInject(R.id.activity_myfans_empty_hint)
	RelativeLayout emptyHint;
	/**
	 * Starts from the "count" intent extra so the header has a number before any response, then is
	 * replaced by result.total on each successful fetch.
	 */
	int allCount = 0;
	FansAdapter fansAdapter;
	/**
	 * Holds the one fans fetch that may be in flight; getDataSource and onDestroy cancel it before
	 * dropping the reference.
	 */
	RequestTask<FansList> getFansTask;
	FontTextView headerText;
	/**
	 * 当前页
	 */
	int page = 0;
	/**
	 * Page number of the most recent request; getDataSourceBack reads it to choose between
	 * replacing and appending. The page field, by contrast, holds result.page from the server, and
	 * 0 there is read as "no more pages".
	 */
	int lastGetPage = -1;
	ArrayList<FansInfo> currentFansList = new ArrayList<FansInfo>();
	/**
	 * Until the first successful list arrives, errors are shown as full-screen overlays; after
	 * that they become toasts so the loaded list stays visible.
	 */
	boolean isFirstGetData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的粉丝");
		allCount = getIntent().getIntExtra("count", 0);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// A new user sees the unlogin overlay and is sent to login; the first fetch then happens
		// in loginBack when the login_complete event arrives.
		if (MyApplication.getInstance().isNewUser()) {
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			long uid = MyApplication.getInstance().getUid();
			showLoading();
			getDataSource(0, uid);
		}
	}

	/**
	 * Handles the login_complete event: 401 or 403 goes to handleTokenError, and a valid user
	 * fetches page 0 with the returned uid. The loading overlay is not shown on this path.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "login_complete")
	private void loginBack(Response<ResponseUserInfo> resp) {
		Logger.i(TAG,MOD, "loginBack start");
		if (resp != null) {
			if (resp.getException() != null) {
				// 请求异常
				Logger.i(TAG,MOD, "loginCompleteBack Exception");
				if (resp.getHttpStatus() != null
						&& (resp.getHttpStatus().getCode() == 401
								|| resp.getHttpStatus().getCode() == 403)) {
					// token err
					handleTokenError();
				}
			} else {
				// 请求成功
				ResponseUserInfo result = resp.getResult();
				if (result != null && result.isSucess() && result.user != null) {
					getDataSource(0, result.user.uid);
				} else {
					showResourceError();
					Logger.i(TAG,MOD, "getuid failed");
				}
			}
		}
	}
	/**
	 * A server page of 0 disables pull-to-load; for example, result.page 2 keeps it enabled, and
	 * the next onLoadMore requests page 2.
	 */
	private void setLoadMoreState(int page) {
		if (page == 0) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	/**
	 * A uid of -1 counts as logged out. Otherwise any earlier task is cancelled so that only the
	 * latest request keeps running. The "getFansDataSource" tag routes the response to
	 * getDataSourceBack.
	 */
	private void getDataSource(int getPageNumber, long uid) {
		Logger.i(TAG,MOD, "myFans getDataSource start");
		if (uid == -1) {
			Logger.i(TAG,MOD, "uid is -1");
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
		} else {

			// Set before the request starts so the callback knows whether this response is a
			// refresh (page 0) or a further page.
			lastGetPage = getPageNumber;
			if (getFansTask != null) {
				getFansTask.cancel(true);
				getFansTask = null;
			}
			getFansTask = ProtocolManager.getInstance().getFansList(uid,getPageNumber, "getFansDataSource");
			TaskExecutor.newOrderedExecutor().put(getFansTask).start();
			Logger.i(TAG,MOD, "getFansTask start");
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "getFansDataSource")
	private void getDataSourceBack(Response<FansList> resp) {
		Logger.i(TAG,MOD, "getDataSourceBack start");
		// Every overlay is hidden first; each branch below re-shows only the one it needs, and any
		// case that shows none leaves the list visible.
		clearHints();
		if (resp != null) {
			if (resp.getException() != null) {
				// 请求异常
				Logger.i(TAG,MOD, "getDataSourceBack Exception");
				// The first load fills the screen with an error overlay through
				// handleHttpException; later failures only toast and stop both list spinners.
				if (isFirstGetData) {
					handleHttpException(resp.getException());
				} else {
					showToast("获取粉丝列表数据失败！", MyToast.ToastType.warn);
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				// This token check runs after the overlay or toast above, so a 401 or 403 produces
				// both.
				if (resp.getHttpStatus() != null
						&& (resp.getHttpStatus().getCode() == 401
								|| resp.getHttpStatus().getCode() == 403)) {
					// 异常为token 错误
					handleTokenError();
				}
			} else {
				// 请求成功
				FansList result = resp.getResult();
				// A missing result, a non-success flag or a null list all count as failure.
				if (result == null || !result.isSucess()||result.list==null) {
					// 结果为空或失败
					if (isFirstGetData) {
						showResourceError();
					} else {
						showToast("获取粉丝列表数据失败！", MyToast.ToastType.warn);
					}
					Logger.i(TAG,MOD, "getDataSourceBack FansList null or not success");
				} else {
					// 结果不为空
					Logger.i(TAG,MOD, "getDataSourceBack FansList success");
					// A page 0 request replaces the list, as on refresh or retry; any other page
					// is appended. For example, a refresh of 10 fans followed by a load-more of 10
					// more leaves 20 entries.
					if (lastGetPage == 0) {
						currentFansList.clear();
					}
					currentFansList.addAll(result.list);
					for (int i = 0; i < result.list.size(); i++) {
						Logger.i(TAG,MOD, result.list.get(i).toString());
					}
					page = result.page;
					allCount = result.total;
					// The adapter is created on the first success, and its header row then reads
					// allCount while binding. Later successes only notify and update the header
					// text saved by getView.
					if (fansAdapter != null) {
						Logger.i(TAG,MOD,"getDataSourceBack notifyDataSetChanged");
						fansAdapter.notifyDataSetChanged();
						headerText.setText("全部粉丝 " + allCount);
					} else {
						Logger.i(TAG,MOD,"getDataSourceBack new list");
						fansAdapter = new FansAdapter();
						listView.setAdapter(fansAdapter);
					}
					// A successful but empty result still shows the empty overlay, which can be
					// tapped to retry.
					if(currentFansList.isEmpty()){
						showEmpty();
					}
					// Cleared only on a successful list, so an early failure followed by a retry
					// still uses the full-screen overlays.
					isFirstGetData = false;
				}

			}
			// Runs for both the error and success paths whenever a response arrived, so neither
			// spinner stays active.
			setLoadMoreState(page);
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the fetch from continuing after the activity is gone.
		if (getFansTask != null) {
			getFansTask.cancel(true);
			getFansTask = null;
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from page 0, which makes getDataSourceBack clear the list.
		if (MyApplication.getInstance().isNewUser()) {
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
			listView.stopRefresh();
		} else {
			long uid = MyApplication.getInstance().getUid();
			getDataSource(0, uid);
		}
	}

	@Override
	public void onLoadMore() {
		// Page 0 means the server reported no further page, so the request is skipped and only a
		// toast is shown.
		if (page == 0) {
			MyToast.getToast(this, "已经到最后一页啦～", MyToast.ToastType.warn);
			listView.stopLoadMore();
		} else {
			if (MyApplication.getInstance().isNewUser()) {
				showUnLogin();
				startActivity(new Intent(this, LoginActivity.class));
				listView.stopLoadMore();
			} else {
				long uid = MyApplication.getInstance().getUid();
				getDataSource(page, uid);
			}

		}

	}

	/**
	 * Hides all four overlays; used before handling a fans response.
	 */
	private void clearHints() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Uses the same warning overlay as showResourceError, with a different image to mark network
	 * failures.
	 */
	private void showNetError() {
		// 显示警告 网络错误相关
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ima_wrong);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	private void showResourceError() {
		// 显示警告 资源错误相关
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ico_nothing);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}
	private void showEmpty() {
		// 显示空列表提示
		emptyHint.setVisibility(View.VISIBLE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	private void showLoading() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.VISIBLE);
	}

	/**
	 * The unlogin panel and the warning overlay are both made visible here.
	 */
	private void showUnLogin() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.VISIBLE);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Login button inside the unlogin overlay.
	 */
	@OnClick(R.id.activity_myfans_btn)
	private void clickLogin(View v) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Tapping the warning or empty overlay retries from page 0 and shows the loading overlay, or
	 * goes to login for a new user.
	 */
	@OnClick({ R.id.activity_myfans_warning_hint,R.id.activity_myfans_empty_hint })
	private void clickEmpty(View v) {
		if (MyApplication.getInstance().isNewUser()) {
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			long uid = MyApplication.getInstance().getUid();
			showLoading();
			getDataSource(0, uid);
		}
	}
    /**
     * The row was already switched to "not followed" and the shared attention count lowered when
     * the tap happened. A response without success sets is_attention back to 1 on every row with
     * the requested uid. An exception result only shows a toast or handles the token error.
     */
    @Subscriber(mode=ThreadMode.MAIN,tag="cancelAttentionInMyFans")
    private void cancelAttentionBack(Response<BaseResponse> resp){
    	Logger.i(TAG,MOD, "cancelAttentionBack start");
    	if(resp!=null){
    		if(resp.getException()!=null){
    			// 请求异常
    			Logger.i(TAG,MOD, "cancelAttentionBack Exception");
    			if (resp.getHttpStatus() != null
						&& (resp.getHttpStatus().getCode() == 401
								|| resp.getHttpStatus().getCode() == 403)) {
					// 异常为token 错误
					handleTokenError();
				}else{
					showToast("服务器返回异常", MyToast.ToastType.warn);
				}
    		}else{    	
    			// The original request is cast to AttentionRequest to learn which uid was
    			// targeted.
    			AttentionRequest attRequest=(AttentionRequest) resp.getRequest();
    			BaseResponse baseResponse=resp.getResult();
    			if(baseResponse!=null&&baseResponse.isSucess()){
    				//取消关注成功
    				showToast("取消关注成功", MyToast.ToastType.success);
    			}else{
    				showToast("取消关注失败", MyToast.ToastType.warn);
    		    	for (int i = 0; i < currentFansList.size(); i++) {
    					FansInfo fansInfo= currentFansList.get(i);
    					if(fansInfo.user!=null&&fansInfo.user.uid==attRequest.uid){
    						fansInfo.is_attention=1;
    					}
    				}
    		    	fansAdapter.notifyDataSetChanged();
    			}
    		}
    	}
    }
    /**
     * Mirror of cancelAttentionBack: a follow response without success sets is_attention back to 0
     * on rows matching the requested uid.
     */
    @Subscriber(mode=ThreadMode.MAIN,tag="attentionInMyFans")
    private void addAttentionBack(Response<BaseResponse> resp){
    	Logger.i(TAG,MOD, "addAttentionBack start");
    	if(resp!=null){
    		if(resp.getException()!=null){
    			// 请求异常
    			Logger.i(TAG,MOD, "addAttentionBack Exception");
    			if (resp.getHttpStatus() != null
						&& (resp.getHttpStatus().getCode() == 401
								|| resp.getHttpStatus().getCode() == 403)) {
					// 异常为token 错误
					handleTokenError();
				}else{
					showToast("服务器返回异常", MyToast.ToastType.warn);
				}
    		}else{    	
    			BaseResponse baseResponse=resp.getResult();
    			if(baseResponse!=null&&baseResponse.isSucess()){
    				//关注成功
    				showToast("关注成功", MyToast.ToastType.success);
    			}else{
    				showToast("关注失败", MyToast.ToastType.warn);
    				AttentionRequest attRequest=(AttentionRequest) resp.getRequest();
    		    	for (int i = 0; i < currentFansList.size(); i++) {
    					FansInfo fansInfo= currentFansList.get(i);
    					if(fansInfo.user!=null&&fansInfo.user.uid==attRequest.uid){
    						fansInfo.is_attention=0;
    					}
    				}
    		    	fansAdapter.notifyDataSetChanged();
    			}
    		}
    	}
    }	

	@Override
	protected void handleHttpException(HttpException e) {
		new HttpExceptionHandler() {

			@Override
			protected void onClientException(HttpClientException e, ClientException type) {
				MyFansActivity.this.onClientException(e, type);
				switch (e.getExceptionType()) {
				case UrlIsNull:
					Logger.i(TAG, MOD,"onClientException: url is null");
					showResourceError();
					break;
				case ContextNeeded:
					Logger.i(TAG, MOD,"onClientException: context needed");
					showResourceError();
					break;
				case PermissionDenied:
					Logger.i(TAG, MOD,"onClientException: permission denied");
					showResourceError();
					break;
				case SomeOtherException:
					Logger.i(TAG, MOD,"onClientException: some other exception");
					showResourceError();
					break;
				default:
					break;
				}
			}

			@Override
			protected void onNetException(HttpNetException e, NetException type) {
				MyFansActivity.this.onNetException(e, type);
				switch (e.getExceptionType()) {
				case NetworkNotAvilable:
					Logger.i(TAG, MOD,"onNetException: network not available");
					showNetError();
					break;
				case NetworkUnstable:
					Logger.i(TAG, MOD,"onNetException: network unstable");
					showNetError();
					break;
				case NetworkDisabled:
					Logger.i(TAG, MOD,"onNetException: network disabled");
					showNetError();
					break;
				default:
					break;
				}
			}

			@Override
			protected void onServerException(HttpServerException e, ServerException type, HttpStatus status) {
				MyFansActivity.this.onServerException(e, type, status);
				switch (e.getExceptionType()) {
				case ServerInnerError:
					Logger.i(TAG, MOD,"onServerException: server inner error");
					// 服务器出错了，比如出现服务内异常。
					showResourceError();
					break;
				case ServerRejectClient:
					Logger.i(TAG, MOD,"onServerException: server reject client");
					// 服务器拒绝服务
					showResourceError();
					break;
				case RedirectTooMuch:
					Logger.i(TAG, MOD,"onServerException: redirect too much");
					// 重定向次数过多
					showResourceError();
					break;
				default:
					break;
				}
			}

		}.handleException(e);
	}

	@Override
	protected void onClickLeftBtn(View v) {
		finish();
	}

	/**
	 * Adapter position 0 is the pinned "全部粉丝" header, and each fan row sits one position later.
	 * With 3 fans, getCount is 4 and position 2 shows currentFansList.get(1).
	 */
	class FansAdapter extends MyPinnedSectionAdapter {

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			if (viewType == 1) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public int getCount() {
			return currentFansList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return currentFansList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused header view only has its text refreshed. A newly inflated one is stored in
			// headerText so getDataSourceBack can update the total later.
			if (position == 0) {
				if (convertView != null) {
					FontTextView textView = (FontTextView) convertView.findViewById(R.id.pinner_baselist_text);
					textView.setText("全部粉丝 " + allCount);
				} else {
					convertView = View.inflate(MyFansActivity.this, R.layout.pinner_baselist, null);
					headerText = (FontTextView) convertView.findViewById(R.id.pinner_baselist_text);
					headerText.setText("全部粉丝 " + allCount);
					convertView.setPadding(0, 0, 0, 0);
				}
			} else {
				// Shifts the position past the header so it indexes currentFansList.
				position--;
				FansHolder holder = null;
				if (convertView != null) {
					holder = (FansHolder) convertView.getTag();
				} else {
					convertView = View.inflate(MyFansActivity.this, R.layout.item_fanslist, null);
					holder = new FansHolder(convertView);
					convertView.setTag(holder);
				}
				final  FansInfo info=currentFansList.get(position);
				// A photo value above 0 means the user has one; the URL is built from uid and
				// photo, and other rows get the default head image.
				if (info.user != null && info.user.photo > 0) {
					ImageLoader.getInstance().displayImage(ProtocolHelper.getPhotoUrl(info.user.uid, info.user.photo), holder.headImage, ImageLoaderHelpers.dio);
				} else {
					holder.headImage.setImageResource(R.mipmap.bg_nohead);
				}
				// Listeners are set on every bind because row views are recycled, so each listener
				// must capture this row's info.
				holder.headImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(info.user!=null){
							Intent intent =new Intent(MyFansActivity.this,FinderHomeActivity.class);
							intent.putExtra("finderId", info.user.uid);
							startActivity(intent);
						}
					}
				});
				if (info.user != null) {
					holder.name.setText(info.user.nick);
					holder.info.setText(info.user.des);
				} else {
					holder.name.setText("寻味大使");
					holder.info.setText("寻味简介");
				}
				// is_attention 0 shows ico_focus (not followed), and any other value shows
				// but_focus.
				if (info.is_attention == 0) {
					holder.attentionBtn.setBackgroundResource(R.mipmap.ico_focus);
				} else {
					holder.attentionBtn.setBackgroundResource(R.mipmap.but_focus);
				}
				final FansHolder finalHolder=holder;
				holder.attentionBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The button, the row flag and the app-wide attention count change at
						// once, before the server answers. The tagged callbacks restore only the
						// row flag when the response reports failure.
						if(info.user!=null){
							if (info.is_attention == 0) {
								RequestTask<BaseResponse> attTask=ProtocolManager.getInstance().attention(info.user.uid,"attentionInMyFans");
								TaskExecutor.newOrderedExecutor().put(attTask).start();
								finalHolder.attentionBtn.setBackgroundResource(R.mipmap.but_focus);
								info.is_attention = 1;
								MyApplication.getInstance().getResponseUserInfo().attention++;
							}else{
								RequestTask<BaseResponse> attTask=ProtocolManager.getInstance().cancelAttention(info.user.uid,"cancelAttentionInMyFans");
								finalHolder.attentionBtn.setBackgroundResource(R.mipmap.ico_focus);
								TaskExecutor.newOrderedExecutor().put(attTask).start();
								info.is_attention = 0;
								MyApplication.getInstance().getResponseUserInfo().attention--;
							}
						}
					}
				});

			}
			return convertView;

		}

		/**
		 * Holds one fan row's views, looked up by id; the holder is stored as the row view's tag
		 * so recycled views skip the lookups.
		 */
		class FansHolder extends BaseHolder {
			@ViewInject(R.id.item_fanslist_name)
			FontTextView name;
			@ViewInject(R.id.item_fanslist_info)
			FontTextView info;
			@ViewInject(R.id.item_fanslist_attention_btn)
			RelativeLayout attentionBtn;
			@ViewInject(R.id.item_fanslist_head_image)
			ImageView headImage;

			public FansHolder(View contentView) {
				super(contentView);
			}

		}

	}
}
