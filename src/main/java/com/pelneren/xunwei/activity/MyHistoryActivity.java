/*
 * Shows the signed-in user's browsing history as a paged list with pull-to-refresh and
 * pull-to-load. onCreate, refresh, load-more and a tap on the empty hint all call getDataSource.
 * getDataSource cancels any pending request and starts a new one tagged "getHistoryDataSource",
 * whose response arrives on the main thread in getDataSourceBack through the event bus. That
 * callback replaces or extends currentHistoryList, which the inner adapter reads directly. It also
 * stores the next page number in page and picks which hint overlay to show. When isNewUser reports
 * true, the screen shows the login hint and opens LoginActivity; a later "login_complete" event
 * starts the first fetch.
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
import com.pelneren.xunwei.data.FlavorImage;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.FlavorList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_myhistory)
public class MyHistoryActivity extends BaseActivity implements MyPinnedSectionListView.IXListViewListener{
	private static final String MOD = "log_myHistory";
	
	@ViewInject(R.id.activity_myhistory_empty_hint)RelativeLayout emptyHint;
	@ViewInject(R.id.activity_myhistory_unlogin_hint)RelativeLayout unLoginHint;
	@ViewInject(R.id.activity_myhistory_warning_hint)RelativeLayout warningHint;
	@ViewInject(R.id.activity_myhistory_loading_hint)RelativeLayout loadingHint;
	@ViewInject(R.id.activity_myhistory_list)MyPinnedSectionListView listView;
	@ViewInject(R.id.activity_myhistory_warning_image)ImageView warningImage;
	
	/**
	 * Created on the first successful response and attached to the list; later responses only call
	 * notifyDataSetChanged on it.
	 */
	HistoryAdapter historyAdapter;
	int allCount = 0;   //总数
	/**
	 * Overwritten from each successful response; onLoadMore requests this page, and
	 * setLoadMoreState turns pull-to-load off while it is 0.
	 */
	int page = 0;     //当前要加载的页数，0就不加载
	/**
	 * The page the most recent request asked for, so the callback can tell a first-page reload
	 * (clear the list) from a later page (append); -1 until the first request.
	 */
	int lastGetPage = -1;
	/**
	 * Holds at most one request; getDataSource and onDestroy cancel it before dropping the
	 * reference.
	 */
	RequestTask<FlavorList> getHistoryTask;
	ArrayList<FlavorInfo> currentHistoryList = new ArrayList<FlavorInfo>();   //当前所有的历史列表
	/**
	 * Chooses how failures are reported: a full-screen hint before any successful load, only a
	 * toast after one.
	 */
	boolean isFirstGetData = true;    //是否是第一次获取数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的寻味之旅");
		allCount = getIntent().getIntExtra("count", 0);
		// The listener set here routes pull gestures to onRefresh and onLoadMore below.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// With no usable user, nothing is fetched; the login hint stays up until loginBack
		// receives a result.
		if( MyApplication.getInstance().isNewUser() ){
			showUnLogin();
			startActivity(new Intent(MyHistoryActivity.this,LoginActivity.class));
		}else{
			long uid = MyApplication.getInstance().getUid();
			showLoading();
			getDataSource(0,uid);
		}
	}
	
	/**
	 * Receives the login result on the main thread and, on success, loads the first page with the
	 * uid from that response rather than from MyApplication.
	 */
	@Subscriber(mode=ThreadMode.MAIN,tag="login_complete")
	private void loginBack(Response<ResponseUserInfo> result){
		Logger.i(TAG, MOD, "loginBack start");
		if( result == null ){
			return;
		}
		if( result.getException() != null ){
			Logger.i(TAG, MOD, "loginCompleteBack Exception");
			// HTTP 401 or 403 goes to handleTokenError and returns; every other exception only
			// shows a toast.
			if( result.getHttpStatus() != null &&  (result.getHttpStatus().getCode() == 401 || result.getHttpStatus().getCode() ==403)){
				handleTokenError();
				return;
			}else{
				showToast("服务器返回异常",MyToast.ToastType.warn);
			}
		}else{
			ResponseUserInfo content = result.getResult();
			// Assumes getResult is non-null whenever there is no exception.
			if( content.isSucess() && content.user != null){
				getDataSource(0,content.user.uid);
			}else{
				showResourceError();
				Logger.i(TAG, MOD, "getuid failed");
			}
		}
	}
	
	/**
	 * Page 0 means nothing further to load, matching the check in onLoadMore, so the load-more
	 * gesture is hidden.
	 */
	private void setLoadMoreState(int page){
		if( page == 0 ){
			listView.setPullLoadEnable(false);
		}else{
			listView.setPullLoadEnable(true);
		}
	}
	/**
	 * 获取历史列表数据
	 */
	private void getDataSource(int getPageNumber,long uid){
		Logger.i(TAG, MOD, "myHistory getDataSource start");
		// A uid of -1 is handled like a missing login, with the same hint and redirect as
		// onCreate.
		if( uid == -1 ){
			showUnLogin();
			startActivity(new Intent(MyHistoryActivity.this,LoginActivity.class));
		}else{
			// Recorded before the request starts because getDataSourceBack reads it to decide
			// between clearing and appending.
			lastGetPage = getPageNumber;
			if(getHistoryTask != null){
				getHistoryTask.cancel(true);
				getHistoryTask = null;
			}
			getHistoryTask = ProtocolManager.getInstance().getFlavorByBrowse(uid, getPageNumber, "getHistoryDataSource");
			// Each call builds its own ordered executor holding only this task.
			TaskExecutor.newOrderedExecutor().put(getHistoryTask).start();
			Logger.i(TAG, MOD, "getHistoryTask start");
		}
	}
	/**
	 * The tag matches the one passed to getFlavorByBrowse, so only history responses reach this
	 * method.
	 */
	@Subscriber(mode=ThreadMode.MAIN,tag="getHistoryDataSource")
	private void getDataSourceBack(Response<FlavorList> result){
		Logger.i(TAG, MOD, "getDataSourceBack start");
		// All overlays are hidden first; the branches below may show one again.
		clearHints();
		if( result != null ){
			if( result.getException() != null ){
				Logger.i(TAG, MOD, "getDataSourceBack Exception");
				// For the first load the exception type picks the overlay; later loads keep the
				// current rows and just stop both pull indicators.
				if( isFirstGetData){
					handleHttpException(result.getException());
				}else{
					showToast("获取历史列表数据失败！",MyToast.ToastType.warn);
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				// Runs in addition to the hint or toast above, so a 401/403 gets both.
				if( result.getHttpStatus() != null &&  (result.getHttpStatus().getCode() == 401 || result.getHttpStatus().getCode() ==403)){
					handleTokenError();
				}
			}else{
				FlavorList currentResult = result.getResult();
				if( currentResult != null && currentResult.isSucess() && currentResult.list != null ){
					Logger.i(TAG, MOD, "getDataSourceBack HistoryList success");
					for( int i=0;i<currentResult.list.size();i++ ){
						Logger.i(TAG, MOD, currentResult.list.get(i).toString());
					}
					// Example: the first load requests page 0, gets 10 rows and page=1; load-more
					// then requests page 1 and appends, giving 20 rows; a refresh requests page 0
					// again and starts over from that response.
					if( lastGetPage == 0 ){   //是获取第一页，则清空列表重新加入
						currentHistoryList.clear();
					}
					currentHistoryList.addAll(currentResult.list);
					// On failure this line is skipped, so page keeps its old value and
					// setLoadMoreState below reuses it.
					page = currentResult.page;
					if( historyAdapter != null ){
						Logger.i(TAG, MOD, "getDataSourceBack notifyDataSetChanged");
						historyAdapter.notifyDataSetChanged();
					}else{
						Logger.i(TAG, MOD, "getDataSourceBack new list");
						historyAdapter = new HistoryAdapter();
						listView.setAdapter(historyAdapter);
					}
					// The empty hint appears only when the merged list has no rows, not when a
					// later page comes back empty.
					if( currentHistoryList.isEmpty() ){
						showEmpty();
					}
					isFirstGetData = false;
				}else{
					if( isFirstGetData){
						showResourceError();
					}else{
						showToast("获取历史列表数据失败！",MyToast.ToastType.warn);
					}
					Logger.i(TAG, MOD, "getDataSourceBack HistoryList null or not success");
				}
			}
			// Runs on both success and failure, so the pull indicators always stop once any
			// response arrives.
			setLoadMoreState(page);
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending request when the screen is destroyed.
		if( getHistoryTask != null ){
			getHistoryTask.cancel(true);
			getHistoryTask = null;
		}
	}
	
	@Override
	public void onRefresh() {
		// Refresh always goes back to page 0, which clears the list when the response arrives.
		if( MyApplication.getInstance().isNewUser()){
			showUnLogin();
			startActivity(new Intent(MyHistoryActivity.this,LoginActivity.class));
			listView.stopRefresh();
		}else{
			long uid = MyApplication.getInstance().getUid();
			getDataSource(0,uid);
		}
	}
	@Override
	public void onLoadMore() {
		//如果页数为0表示已经到了最后一页，不需要再加载
		if(page == 0){
			MyToast.getToast(this, "已经到最后一页啦～", MyToast.ToastType.warn);
			listView.stopLoadMore();
		}else{
			// Reached only when more pages remain; the login check is repeated because the state
			// may have changed since the screen opened.
			if( MyApplication.getInstance().isNewUser()){
				showUnLogin();
				startActivity(new Intent(MyHistoryActivity.this,LoginActivity.class));
				listView.stopLoadMore();
			}else{
				long uid = MyApplication.getInstance().getUid();
				getDataSource(page,uid);
			}
		}
	}
	
	/**
	 * Hides all four overlays, leaving only the list visible.
	 */
	private void clearHints(){
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}
	/**
	 * Shares warningHint with showResourceError; only the image differs, so the two cases look
	 * different to the user.
	 */
	private void showNetError(){
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ima_wrong);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}
	private void showResourceError(){
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ico_nothing);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}
	private void showEmpty(){
		emptyHint.setVisibility(View.VISIBLE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}
	private void showLoading(){
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows unLoginHint and warningHint together and hides the rest.
	 */
	private void showUnLogin(){
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.VISIBLE);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}
	@OnClick(R.id.activity_myhistory_login)
	private void clickLogin(View v){
		startActivity(new Intent(MyHistoryActivity.this,LoginActivity.class));
	}
	/**
	 * Tapping the empty hint retries from page 0 with the loading overlay, or sends the user to
	 * login.
	 */
	@OnClick({R.id.activity_myhistory_empty,R.id.activity_myhistory_empty_image})
	private void clickEmpty(View v){
		if( MyApplication.getInstance().isNewUser() ){
			showUnLogin();
			startActivity(new Intent(MyHistoryActivity.this,LoginActivity.class));
		}else{
			long uid = MyApplication.getInstance().getUid();
			showLoading();
			getDataSource(0,uid);
		}
	}
	
	/**
	 * Called only for failures before the first successful load. Each callback first forwards to
	 * the activity's own handler of the same name, then picks an overlay. Network problems use the
	 * net-error image, server and client problems the resource image. Any other type leaves every
	 * overlay hidden, as clearHints left them.
	 */
	@Override
	protected void handleHttpException(HttpException exception) {
		HttpExceptionHandler hand = new HttpExceptionHandler() {
			@Override
			
			protected void onNetException(HttpNetException e,NetException type) {
				MyHistoryActivity.this.onNetException(e,type);
				switch(e.getExceptionType()){
					case NetworkNotAvilable:
						Logger.i(TAG,MOD, "onNetException: network not available");
						showNetError();
						break;
					case NetworkUnstable:
						Logger.i(TAG,MOD, "onNetException: network unstable");
						showNetError();
						break;
					case NetworkDisabled:
						Logger.i(TAG,MOD, "onNetException: network disabled");
						showNetError();
						break;
					default:
						break;
				}
			}
			@Override
			protected void onServerException(HttpServerException e,ServerException type, HttpStatus status) {
				MyHistoryActivity.this.onServerException(e,type, status);
				switch(e.getExceptionType()){
					case ServerInnerError:
						Logger.i(TAG,MOD, "onServerException: server inner error");
						showResourceError();
						break;
					case ServerRejectClient:
						Logger.i(TAG,MOD, "onServerException: server reject client");
						showResourceError();
						break;
					case RedirectTooMuch:
						Logger.i(TAG,MOD, "onServerException: redirect too much");
						showResourceError();
						break;
					default:
						break;
				}
			}
			@Override
			protected void onClientException(HttpClientException e, ClientException type) {
				MyHistoryActivity.this.onClientException(e, type);
				switch(e.getExceptionType()){
					case UrlIsNull:
						Logger.i(TAG,MOD, "onClientException: url is null");
						showResourceError();
						break;
					case ContextNeeded:
						Logger.i(TAG,MOD, "onClientException: context needed");
						showResourceError();
						break;
					case PermissionDenied:
						Logger.i(TAG,MOD, "onClientException: permission denied");
						showResourceError();
						break;
					case SomeOtherException:
						Logger.i(TAG,MOD, "onClientException: some other exception");
						showResourceError();
						break;
					default:
						break;
				}
			}
		};
		hand.handleException(exception);
	}
	
	/**
	 * Reads currentHistoryList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class HistoryAdapter extends MyPinnedSectionAdapter{
		@Override
		public int getCount() {
			return currentHistoryList.size();
		}
		@Override
		public Object getItem(int position) {
			return currentHistoryList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryHolder holder = null;
			// Reuses recycled rows through the holder kept in the view tag, and inflates a new row
			// only when none is given.
			if( convertView != null ){
				holder = (HistoryHolder) convertView.getTag();
			}else{
				convertView = View.inflate(MyHistoryActivity.this,R.layout.item_historylist,null);
				holder = new HistoryHolder(convertView);
				convertView.setTag(holder);
			}
			final FlavorInfo info = currentHistoryList.get(position);
			// Rows with no base show a generic name, and rows with no user show a default sender.
			if( info.base != null ){
				holder.name.setText("『" + info.base.getName() +"』");
			}else{
				holder.name.setText("经典美食");
			}
			if( info.user != null ){
				holder.from.setText("from " + info.user.nick);
			}else{
				holder.from.setText("from 寻味大使");
			}
			// Uses the small-size URL of the first image, made absolute by
			// ProtocolHelper.getAbsUrl before loading.
			if( info.base != null && info.base.getImgs().size() > 0 ){
				String img = ((FlavorImage) info.base.getImgs().get(0)).url_s;
				ImageLoader.getInstance().displayImage(ProtocolHelper.getAbsUrl(img), holder.image, ImageLoaderHelpers.getImageLoadListener());
			}else{
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.drawable.loading);
			}
			// A new listener is bound on each call and captures this row's info; taps on rows
			// without base do nothing.
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( info.base != null ){
						Intent intent = new Intent(MyHistoryActivity.this,FlavorInfoActivity.class);
						// The detail screen receives the fid under the key "flavorId".
						intent.putExtra("flavorId", info.base.getFid());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		/**
		 * Binds the three views of item_historylist through ViewInject.
		 */
		class HistoryHolder extends BaseHolder{
			@ViewInject(R.id.item_historylist_name)FontTextView name;
			@ViewInject(R.id.item_historylist_from)FontTextView from;
			@ViewInject(R.id.item_historylist_image)ImageView image;
			public HistoryHolder(View contentView) {
				super(contentView);
			}	
		}
	}
	@Override
	protected void onClickLeftBtn(View v) {
		finish();
	}
}
