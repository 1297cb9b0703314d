/*
 * Shows the user's followed people as a paged list with pull-to-refresh, and lets the user follow
 * or unfollow each person and like or collect that person's latest flavor item. Each request is
 * built by ProtocolManager with a tag string and run on a TaskExecutor. Its reply is handled by
 * the EventBus subscriber in this class with the same tag, on the main thread. getDataSource
 * starts a list fetch, and getDataSourceBack merges the page into currentAttentionList and the
 * parallel isAttentionList, which the inner AttentionAdapter reads at adapter position minus one
 * because position 0 is a pinned header. Taps change local state and icons before the reply
 * arrives, and the matching handler undoes that change when the server's result is not a success.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.AttentionInfo;
import com.pelneren.xunwei.data.FlavorImage;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.data.ManuallyModifyFavoriteMessage;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.ApproveRequest;
import com.pelneren.xunwei.protocol.request.AttentionRequest;
import com.pelneren.xunwei.protocol.request.FavoriteRequest;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.AttentionList;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyPinnedSectionListView.IXListViewListener;
import com.pelneren.xunwei.view.MyToast;
import com.pelneren.xunwei.view.MyToast.ToastType;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_myattention)
public class MyAttentionActivity extends BaseActivity implements
        IXListViewListener {

	/**
	 * Passed with TAG to every Logger call so that this screen's log lines can be grouped.
	 */
	private static final String MOD = "log_myAttention";
	

	@ViewInject(R.id.activity_attention_list)
	MyPinnedSectionListView listView;

	/**
	 * Follow count shown in the header as "关注的人 N". It starts from the "count" intent extra (0 if
	 * absent), is replaced by the server total on each successful page, and goes up or down by one
	 * on each successful follow or unfollow.
	 */
	int allCount = 0;
	/**
	 * Page number returned with the last successful list reply, used as the page to request on the
	 * next load-more. A value of 0 disables pull-up loading and makes onLoadMore show the
	 * last-page toast.
	 */
	int page = 0;
	/**
	 * Page of the most recent list request, set before the request is sent. getDataSourceBack
	 * reads it to decide whether to replace the rows (0) or append to them.
	 */
	int lastGetPage = -1;
	/**
	 * Rows in display order. Row i is drawn at adapter position i + 1 because of the header.
	 */
	ArrayList<AttentionInfo> currentAttentionList = new ArrayList<AttentionInfo>();
	/**
	 * Followed flag for each row, at the same index as currentAttentionList, so both lists must
	 * keep the same length. They are cleared and appended together in getDataSourceBack, and each
	 * newly loaded row starts as true.
	 */
	ArrayList<Boolean> isAttentionList = new ArrayList<Boolean>();

	/**
	 * Lets onResume skip the first resume, because onCreate already starts the first load. Later
	 * resumes reload page 0.
	 */
	boolean isFirstEnter = true;

	@ViewInject(R.id.activity_attention_empty_hint)
	RelativeLayout emptyHint;

	@ViewInject(R.id.activity_attention_unlogin_hint)
	RelativeLayout unLoginHint;

	@ViewInject(R.id.activity_attention_warning_hint)
	RelativeLayout warningHint;

	@ViewInject(R.id.activity_attention_warning_image)
	ImageView warningImage;

	@ViewInject(R.id.activity_attention_loading_hint)
	RelativeLayout loadingHint;

	/**
	 * Until one list reply succeeds, failures replace the screen with a hint. After that, failures
	 * only show a toast, so rows already loaded stay visible.
	 */
	boolean isFirstGetData = true;
	/**
	 * The list request currently in flight. getDataSource cancels it before starting a new one,
	 * and onDestroy cancels it.
	 */
	RequestTask<AttentionList> getAttentionTask;
	AttentionAdapter attentionAdapter;
	/**
	 * Assigned only when the header row is first inflated in getView. getDataSourceBack writes the
	 * new count into it on later pages.
	 */
	FontTextView headerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的关注");

		Intent intent = getIntent();
		// Seeds the header count so a number shows before the first reply replaces it.
		allCount = intent.getIntExtra("count", 0);

		// Registers this activity for pull-down refresh and pull-up load-more. Both stay enabled
		// until setLoadMoreState runs after the first reply.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		
		// A new user gets the not-logged-in hint and the login screen, and no request is sent.
		// Otherwise the loading hint stays up until getDataSourceBack calls clearHints.
		if (MyApplication.getInstance().isNewUser()) {
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			long uid = MyApplication.getInstance().getUid();
			showLoading();
			getDataSource(0, uid);
		}
	}
	/** -------------------------我的信息请求------------------------*/
	@Subscriber(tag = "login_complete", mode = ThreadMode.MAIN)
	private void loginBack(Response<ResponseUserInfo> response) {
		// Handles the "login_complete" reply. A 401 or 403 status calls handleTokenError, but the
		// result is still read afterwards. A successful result with a user restarts loading at
		// page 0 with the uid from that reply; anything else shows the resource-error hint. A null
		// response is ignored.
		Logger.i(TAG, MOD, "loginMyInfo callBack start");
		if (null != response) {
			if (null != response.getException()) {
				// 请求失败
				Logger.i(TAG, MOD, "loginCompleteBack Exception");
				if (response.getHttpStatus() != null 
						&& (response.getHttpStatus().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED
						|| response.getHttpStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN ) ) {
					handleTokenError();
				}
			}
			// Reached on the exception path too. If that path gives a null result, the
			// resource-error hint is shown.
			ResponseUserInfo getAttention = response.getResult();
			if (getAttention != null && getAttention.isSucess() && getAttention.user != null) {
				showLoading();
				getDataSource(0, getAttention.user.uid);
			} else {
				showResourceError();
				Logger.i(TAG, MOD, "getuid failed");
			}
		}
	}

	/**
	 * Takes the server's page value. For example, 0 turns pull-up loading off, while 2 leaves it
	 * on, so the next onLoadMore requests page 2.
	 */
	private void setLoadMoreState(int page) {
		if (page == 0)
			listView.setPullLoadEnable(false);
		else
			listView.setPullLoadEnable(true);
	}

	/**
	 * A uid of -1 counts as not logged in and sends the user to login. Otherwise the page is
	 * recorded, the previous list task is cancelled, and a new task is started on a fresh ordered
	 * executor. Its reply arrives in getDataSourceBack under the tag "getAttentionDataSource".
	 */
	private void getDataSource(int getPageNumber, long uid) {
		Logger.i(TAG, MOD, "myAttention getDataSource start with uid " + uid
				+ " page " + getPageNumber);
		if (uid == -1) {
			Logger.i(TAG, MOD, "uid is -1");
			showUnLogin();
			startActivity(new Intent(this,LoginActivity.class));
		} else {
			// Must be set before sending, because the reply carries only the tag and
			// getDataSourceBack needs this value to tell a refresh from a load-more.
			lastGetPage = getPageNumber;
			// Cancels any earlier list task before the field is overwritten, so that task is not
			// left running without a reference.
			if (getAttentionTask != null)
				getAttentionTask.cancel(true);
			getAttentionTask = ProtocolManager.getInstance().getAttentionList(
					uid, getPageNumber, "getAttentionDataSource");
			TaskExecutor.newOrderedExecutor().put(getAttentionTask).start();
			Logger.i(TAG, MOD, "getAttentionTask start");
		}
	}

	@Subscriber(tag = "getAttentionDataSource", mode = ThreadMode.MAIN)
	private void getDataSourceBack(Response<AttentionList> response) {
		// Hides every hint first, then takes either the error path or the merge path. For any
		// non-null response it then updates the load-more state from page and stops both list
		// spinners.
		Logger.i(TAG, MOD, "getDataSourceBack start");
		clearHints();
		if (null != response) {
			if (null != response.getException()) {
				Logger.i(TAG, MOD, "getDataSourceBack Exception");
				// 请求失败
                if (isFirstGetData) {
                    // On the first load, the full-screen network or resource hint is chosen from
                    // the exception type. On later loads only a toast is shown and both spinners
                    // stop.
                    handleHttpException(response.getException());
                } else {
                    showToast("获取关注列表数据失败！", ToastType.warn);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                // A 401 or 403 status also calls handleTokenError, after the hint or toast above.
                if(response.getHttpStatus() != null
                        && (response.getHttpStatus().getCode() ==HttpURLConnection.HTTP_UNAUTHORIZED|| 
                                response.getHttpStatus().getCode() ==HttpURLConnection.HTTP_FORBIDDEN)){
                    handleTokenError();
                }
			} else {
				AttentionList attentionList = response.getResult();
				if (attentionList != null && attentionList.isSucess()
						&& attentionList.list != null) {
					Logger.i(TAG, MOD, "getDataSourceBack attentionList success");
					for (int i = 0; i < attentionList.list.size(); i++) {
						Logger.i(TAG, MOD, attentionList.list.get(i).toString());
					}
					// For a refresh with 10 rows on screen and 10 returned, both lists are cleared
					// and end with 10 entries. For a load-more of page 2, the 10 new rows are
					// appended to make 20, each with a true flag.
					if (lastGetPage == 0) {
						currentAttentionList.clear();
						isAttentionList.clear();
					}
					currentAttentionList.addAll(attentionList.list);
					for (int i = 0; i < attentionList.list.size(); i++)
						isAttentionList.add(true);
					Logger.i(TAG, MOD, "cal=" + currentAttentionList.size()
							+ ",ial=" + isAttentionList.size());
					// The server's page and total replace the local values. The page value decides
					// whether load-more stays enabled.
					page = attentionList.page;
					allCount = attentionList.total;
					// The first successful reply creates and attaches the adapter. Later replies
					// notify it and write the new total straight into the header text view.
					if (attentionAdapter != null) {
						Logger.i(TAG, MOD,
								"getDataSourceBack notifyDataSetChanged");
						attentionAdapter.notifyDataSetChanged();
						headerText.setText("关注的人 " + allCount);
					} else {
						Logger.i(TAG, MOD, "getDataSourceBack new list");
						attentionAdapter = new AttentionAdapter();
						listView.setAdapter(attentionAdapter);
					}
					// The empty hint is shown only when no rows remain after the merge. clearHints
					// has already hidden it otherwise.
					if (currentAttentionList.isEmpty()) {
						showEmpty();
					}
					// From here on, failures are reported with toasts instead of full-screen
					// hints.
					isFirstGetData = false;
				} else {
					// The request finished, but the result was null, not a success, or had no
					// list.
					if (isFirstGetData) {
						showResourceError();
					} else {
						showToast("获取关注列表数据失败！", ToastType.warn);
					}
					Logger.i(
							TAG,
							MOD,
							"getDataSourceBack attentionList null or not success");
				}
			}
			// Also runs after failures. page keeps its last good value, so load-more state is
			// unchanged by a failed request.
			setLoadMoreState(page);
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}

	/** -------------------------关注请求------------------------*/
	@Subscriber(tag = "attentionInMyAttention", mode = ThreadMode.MAIN)
	private void attentionBack(Response<BaseResponse> response) {
		// Handles the reply to a follow tap. The tap has already set the row's flag to true. On an
		// exception the flag stays true and only a toast or handleTokenError follows. On success
		// the count goes up. On a result that is not a success, the flag is set back to false.
		Logger.i(TAG, MOD, "cancelAttentionBack start");
		if (null != response) {
			if (null != response.getException()) {
				Logger.i(TAG, MOD, "cancelAttentionBack Exception");
				// 请求失败
				if (response.getHttpStatus() != null 
						&& (response.getHttpStatus().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED
						|| response.getHttpStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) ) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				if (response.getResult().isSucess()) {
					showToast("关注成功", ToastType.success);
					Logger.i(TAG, MOD, "cllCount=" + allCount);
					// notifyDataSetChanged redraws the header row, which reads allCount. For
					// example, 12 becomes 13.
					allCount++;
					Logger.i(TAG, MOD, "cllCount=" + allCount);
					attentionAdapter.notifyDataSetChanged();
				} else {
					if (response.getRequest() != null) {
						// The request's uid is compared with each row's user uid to find the rows
						// to change back to not followed.
						long uid = ((AttentionRequest) response.getRequest()).uid;
						for (int i = 0; i < currentAttentionList.size(); i++) {
							if (currentAttentionList.get(i).user != null
									&& uid == currentAttentionList.get(i).user.uid) {
								// The loop has no break, so every row for that user is changed,
								// not only the first.
								isAttentionList.set(i, false);
							}
						}
					}
					attentionAdapter.notifyDataSetChanged();
					showToast("关注失败", ToastType.warn);
				}
			}
		}
	}

	/** -------------------------取消关注请求------------------------*/
	@Subscriber(tag = "cancelAttentionInMyAttention", mode = ThreadMode.MAIN)
	private void cancelAttentionBack(Response<BaseResponse> response) {
		// Handles the reply to an unfollow tap. The tap has already cleared the flag. On success
		// the count goes down by one. On a result that is not a success, the flag is restored to
		// true. On an exception only a toast or handleTokenError follows.
		Logger.i(TAG, MOD, "cancelAttentionBack start");
		if (null != response) {
			if (null != response.getException()) {
				Logger.i(TAG, MOD, "cancelAttentionBack Exception");
				// 请求失败
				if (response.getHttpStatus() != null 
						&& (response.getHttpStatus().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED
						|| response.getHttpStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) ) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				if (response.getResult().isSucess()) {
					showToast("取消关注成功", ToastType.success);
					Logger.i(TAG, MOD, "cllCount=" + allCount);
					allCount--;
					Logger.i(TAG, MOD, "cllCount=" + allCount);
					attentionAdapter.notifyDataSetChanged();
				} else {
					if (response.getRequest() != null) {
						// Unfollow replies also carry an AttentionRequest, and its uid matches
						// rows by user uid.
						long uid = ((AttentionRequest) response.getRequest()).uid;
						for (int i = 0; i < currentAttentionList.size(); i++) {
							if (currentAttentionList.get(i).user != null
									&& uid == currentAttentionList.get(i).user.uid) {
								// The unfollow failed, so the row is followed again.
								isAttentionList.set(i, true);
							}
						}
					}
					attentionAdapter.notifyDataSetChanged();
					showToast("取消关注失败", ToastType.warn);
				}
			}
		}
	}

	/** -------------------------点赞请求------------------------*/
	@Subscriber(tag = "approveInMyAttention", mode = ThreadMode.MAIN)
	private void approveBack(Response<BaseResponse> response) {
		// Handles the reply to a like tap. The tap has already set is_approve to 1 and raised the
		// count, so success only shows a toast. A result that is not a success undoes both on the
		// first row whose latest flavor has the same fid. The exception path changes nothing.
		Logger.i(TAG, MOD, "addAttentionBack start");
		if (null != response) {
			if (null != response.getException()) {
				Logger.i(TAG, MOD, "addAttentionBack Exception");
				// 请求失败
				if (response.getHttpStatus() != null 
						&& (response.getHttpStatus().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED
						|| response.getHttpStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) ){
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				// The request is cast to ApproveRequest to recover the flavor id, because the
				// reply itself does not say which row it belongs to.
				ApproveRequest approveRequest = (ApproveRequest) response
						.getRequest();
				long fid = approveRequest.flavorId;
				if (response.getResult() != null
						&& response.getResult().isSucess()) {
					showToast("点赞成功", ToastType.success);
				} else {
					// 到这，说明post的时候，成了修改成了1，但是实际是0，故低回来!
					showToast("点赞失败", ToastType.warn);
					// Rows without stats are skipped, matching the tap handler, which does nothing
					// for them. The loop stops at the first match.
					for (int i = 0; i < currentAttentionList.size(); i++) {
						AttentionInfo l = this.currentAttentionList.get(i);
						if (l.least_flavor != null && l.least_flavor.base != null
								&& l.least_flavor.stat != null
								&& l.least_flavor.base.getFid() == fid) {
							l.least_flavor.is_approve = 0;
							// For example, a count of 5 became 6 on the tap. After a failed reply
							// it is 5 again with is_approve 0.
							l.least_flavor.stat.approve--;
							break;
						}
					}
					attentionAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** -------------------------取消点赞请求------------------------*/
	@Subscriber(tag = "cancelApproveInMyAttention", mode = ThreadMode.MAIN)
	private void cancelApproveBack(Response<BaseResponse> response) {
		// Handles the reply to an unlike tap. It mirrors approveBack: a result that is not a
		// success sets is_approve back to 1 and raises the count again on the first matching row.
		Logger.i(TAG, MOD, "addAttentionBack start");
		if (null != response) {
			if (null != response.getException()) {
				Logger.i(TAG, MOD, "addAttentionBack Exception");
				// 请求失败
				if (response.getHttpStatus() != null 
						&& (response.getHttpStatus().getCode() ==HttpURLConnection.HTTP_UNAUTHORIZED
						|| response.getHttpStatus().getCode() ==HttpURLConnection.HTTP_FORBIDDEN) ) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				ApproveRequest approveRequest = (ApproveRequest) response
						.getRequest();
				long fid = approveRequest.flavorId;
				if (response.getResult() != null
						&& response.getResult().isSucess()) {
					showToast("取消点赞成功", ToastType.success);
				} else {
					// 到这，说明post的时候，成了修改成了0，但是实际是1，故高回来!
					showToast("取消点赞失败", ToastType.warn);
					for (int i = 0; i < currentAttentionList.size(); i++) {
						AttentionInfo l = this.currentAttentionList.get(i);
						if (l.least_flavor != null && l.least_flavor.base != null
								&& l.least_flavor.stat != null
								&& l.least_flavor.base.getFid() == fid) {
							l.least_flavor.is_approve = 1;
							// For example, a count of 6 dropped to 5 on the tap. After a failed
							// reply it is 6 again with is_approve 1.
							l.least_flavor.stat.approve++;
							break;
						}
					}
					attentionAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** -------------------------收藏请求------------------------*/
	@Subscriber(tag = "favoriteInMyAttention", mode = ThreadMode.MAIN)
	private void favoriteBack(Response<BaseResponse> response) {
		// Handles the reply to a collect tap. Success posts a ManuallyModifyFavoriteMessage under
		// the tag "manuallyModifyFavorite". A result that is not a success sets is_collect back to
		// 0 on the first row with the same fid. There is no stat check because collecting has no
		// count.
		Logger.i(TAG, MOD, "favoriteBack start");
		if (null != response) {
			if (null != response.getException()) {
				Logger.i(TAG, MOD, "favoriteBack Exception");
				// 请求失败
				if (response.getHttpStatus() != null 
						&& (response.getHttpStatus().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED
						|| response.getHttpStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN)){
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				FavoriteRequest favoriteRequest = (FavoriteRequest) response
						.getRequest();
				long fid = favoriteRequest.flavorId;
				if (response.getResult() != null
						&& response.getResult().isSucess()) {
					showToast("收藏成功", ToastType.success);
					// Posted only on success, with true for collected and the flavor id, for
					// subscribers of that tag elsewhere in the app.
					EventBus.getDefault().post(
							new ManuallyModifyFavoriteMessage(true, fid),
							"manuallyModifyFavorite");
				} else {
					showToast("收藏失败", ToastType.warn);
					for (int i = 0; i < currentAttentionList.size(); i++) {
						AttentionInfo l = this.currentAttentionList.get(i);
						if (l.least_flavor != null && l.least_flavor.base != null
								&& l.least_flavor.base.getFid() == fid) {
							l.least_flavor.is_collect = 0;
							break;
						}
					}
					attentionAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** -------------------------取消收藏请求------------------------*/
	@Subscriber(tag = "cancelFavoriteInMyAttention", mode = ThreadMode.MAIN)
	private void cancelFavoriteBack(Response<BaseResponse> response) {
		// Handles the reply to an uncollect tap. It mirrors favoriteBack, posting false on success
		// and restoring is_collect to 1 on a result that is not a success.
		Logger.i(TAG, MOD, "cancelFavoriteBack start");
		if (null != response) {
			if (null != response.getException()) {
				Logger.i(TAG, MOD, "cancelFavoriteBack Exception");
				// 请求失败
				if (response.getHttpStatus() != null 
						&& (response.getHttpStatus().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED
						|| response.getHttpStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) ) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				FavoriteRequest favoriteRequest = (FavoriteRequest) response
						.getRequest();
				long fid = favoriteRequest.flavorId;
				if (response.getResult() != null
						&& response.getResult().isSucess()) {
					showToast("取消收藏成功", ToastType.success);
					// false tells subscribers the item is no longer collected.
					EventBus.getDefault().post(
							new ManuallyModifyFavoriteMessage(false, fid),
							"manuallyModifyFavorite");
				} else {
					showToast("取消收藏失败", ToastType.warn);
					for (int i = 0; i < currentAttentionList.size(); i++) {
						AttentionInfo l = this.currentAttentionList.get(i);
						if (l.least_flavor != null && l.least_flavor.base != null
								&& l.least_flavor.base.getFid() == fid) {
							l.least_flavor.is_collect = 1;
							break;
						}
					}
					attentionAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		// Cancels the pending list request and drops the reference. Follow, like and collect tasks
		// are local to their click handlers and are not held here.
		super.onDestroy();
		if (getAttentionTask != null) {
			getAttentionTask.cancel(true);
			getAttentionTask = null;
		}
	}

	@Override
    public void onRefresh() {
        // The refresh spinner is stopped here on the new-user path because no reply will arrive to
        // stop it. On the other path getDataSourceBack stops it. No loading hint is shown, so the
        // current rows stay visible.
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
		// A page value of 0 from the last reply means there is nothing more to load. Otherwise the
		// stored page is requested and appended once the reply arrives.
		if (page == 0) {
			MyToast.getToast(this, "已经到最后一页啦～", ToastType.warn);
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
	 * Position 0 is the pinned header with the count, and positions 1 to n are rows taken from
	 * currentAttentionList at index position - 1. getCount adds one, so the header is drawn even
	 * with no rows.
	 */
	class AttentionAdapter extends MyPinnedSectionAdapter {
		@Override
		public int getItemViewType(int position) {
			// Two view types keep header views and row views in separate recycle pools, which the
			// casts and the holder lookup in getView rely on.
			if (position == 0)
				return 1;
			else
				return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only the header type stays pinned at the top while scrolling.
			return viewType == 1;
		}
		

		@Override
		public int getCount() {
			return currentAttentionList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row, so callers must read currentAttentionList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
            // A recycled header only gets its text refreshed. A newly inflated header is also
            // stored in headerText for getDataSourceBack.
            if (position == 0) {
                if (convertView != null) {
                    FontTextView tv = (FontTextView) convertView
                            .findViewById(R.id.pinner_baselist_text);
                    tv.setText("关注的人 " + allCount);
                } else {
                    View headerView = View.inflate(MyAttentionActivity.this,
                            R.layout.pinner_baselist, null);
                    headerText = (FontTextView) headerView
                            .findViewById(R.id.pinner_baselist_text);
                    headerText.setText("关注的人 " + allCount);
                    headerView.setPadding(0, 0, 0, 0);
                    convertView = headerView;
                }
			} else {
				final AttentionHolder holder;
				if (convertView != null) {
					// Rows reuse the holder kept in the view's tag, so views are looked up only
					// when a row view is first inflated.
					holder = (AttentionHolder) convertView.getTag();
				} else {
					convertView = View.inflate(MyAttentionActivity.this,
							R.layout.item_attentionlist, null);
					holder = new AttentionHolder(convertView);
					convertView.setTag(holder);
				}
				// 获得数据
				final AttentionInfo info = currentAttentionList.get(position - 1);
				// A photo value above 0 means an avatar exists, and its URL is built from uid and
				// photo. Otherwise the placeholder is set, which also replaces any old image left
				// in a recycled view.
				if (null != info.user && info.user.photo > 0) {
					ImageLoader.getInstance().displayImage(
							ProtocolHelper.getPhotoUrl(info.user.uid,
									info.user.photo), holder.headImage,
									ImageLoaderHelpers.dio);
				} else {
					holder.headImage.setImageResource(R.mipmap.bg_nohead);
				}
				// Listeners are bound again on every call so that they use this row's info and not
				// the row the recycled view showed before.
				holder.headImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != info.user) {
							Intent intent = new Intent(
									MyAttentionActivity.this,
									FinderHomeActivity.class);
							intent.putExtra("finderId", info.user.uid);
							startActivity(intent);
						}
					}
				});
				if (null != info.user) {
					holder.userName.setText(info.user.nick);
					// Shows "province city" when a city is set and "--" otherwise.
					if (!TextUtils.isEmpty(info.user.city)) {
						holder.city.setText(info.user.province + " "
								+ info.user.city);
					} else {
						holder.city.setText("--");
					}
				} else {
					// A row without a user gets a fixed name and "--" for the city.
					holder.userName.setText("寻味大使");
					holder.city.setText("--");
				}
				// but_focus marks a followed row and ico_focus a row that is not followed.
				if (isAttentionList.get(position - 1)) {
					holder.cancelBtn
							.setBackgroundResource(R.mipmap.but_focus);
				} else {
					holder.cancelBtn
							.setBackgroundResource(R.mipmap.ico_focus);
				}
				holder.cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new user is sent to login. Otherwise the current flag picks an
						// unfollow or a follow request, each with the tag of its handler above,
						// and the flag and icon flip at once. attentionBack or cancelAttentionBack
						// undoes the flip on a result that is not a success.
						if (MyApplication.getInstance().isNewUser()) {
                            showUnLogin();
                            startActivity(new Intent(MyAttentionActivity.this,
                                    LoginActivity.class));
                        } else {
                            if (info.user != null) {
                                long uid = info.user.uid;
                                if (isAttentionList.get(position - 1)) {
                                    RequestTask<BaseResponse> cancelAttentionTask = ProtocolManager
                                            .getInstance().cancelAttention(uid,
                                                    "cancelAttentionInMyAttention");
                                    TaskExecutor.newOrderedExecutor()
                                            .put(cancelAttentionTask).start();
                                    isAttentionList.set(position - 1, false);
                                    holder.cancelBtn
                                            .setBackgroundResource(R.mipmap.ico_focus);
                                } else {
                                    RequestTask<BaseResponse> attentionTask = ProtocolManager
                                            .getInstance().attention(uid,
                                                    "attentionInMyAttention");
                                    TaskExecutor.newOrderedExecutor()
                                            .put(attentionTask).start();
                                    isAttentionList.set(position - 1, true);
                                    holder.cancelBtn
                                            .setBackgroundResource(R.mipmap.but_focus);
                                }
                            }
                        }
					}
				});
				// Rows without a latest flavor hide the body and footer. Without stats the counts show
				// 无, as on the home list.
				if (info.least_flavor != null && info.least_flavor.base != null) {
					// Receives the list index, not the adapter position.
					setFlavorImage(holder, position - 1);
					// Tapping the body opens the item's detail screen with its flavorId.
					holder.content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (info.least_flavor.base != null) {
								Intent intent = new Intent(
										MyAttentionActivity.this,
										FlavorInfoActivity.class);
								intent.putExtra("flavorId",
										info.least_flavor.base.getFid());
								startActivity(intent);
							}
						}
					});
					
					// Shows the comment count formatted by UtilHelper.editCount, or 无 when there
					// are no stats.
					holder.commentCount.setText(info.least_flavor.stat == null ? "无" : UtilHelper
							.editCount(info.least_flavor.stat.comment));

					holder.commentBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens comments with the flavorId and, when stats exist, the comment
							// count as a String extra "count".
							Intent intent = new Intent(MyAttentionActivity.this,
									CommentActivity.class);
							intent.putExtra("flavorId", info.least_flavor.base.getFid());
							if (info.least_flavor.stat != null) {
								intent.putExtra("count", ""
										+ info.least_flavor.stat.comment);
							}
							startActivity(intent);
						}
					});
					// is_collect 0 shows the plain icon, and any other value shows the pressed
					// one.
					if (info.least_flavor.is_collect == 0) {
						holder.favoriteBtn
								.setImageResource(R.mipmap.ico_col);
					} else {
						holder.favoriteBtn
								.setImageResource(R.mipmap.ico_col_press);
					}
					holder.favoriteBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new user is sent to login with no local change. Otherwise a
							// collect or uncollect request is sent with this item's fid, and
							// is_collect and the icon flip at once. The reply handler undoes the
							// flip on a result that is not a success.
							if (MyApplication.getInstance().isNewUser()) {
                                showUnLogin();
                                startActivity(new Intent(MyAttentionActivity.this,
                                        LoginActivity.class));
                            } else {
                                long uid = MyApplication.getInstance().getUid();
                                if (info.least_flavor.is_collect == 0) {
                                    // 如果没收藏，那么现在就该是收藏！
                                    RequestTask<BaseResponse> favoriteTask = ProtocolManager
                                            .getInstance().favorite(uid,
                                                    info.least_flavor.base.getFid(),
                                                    "favoriteInMyAttention");
                                    TaskExecutor.newOrderedExecutor()
                                            .put(favoriteTask).start();
                                    info.least_flavor.is_collect = 1;
                                    holder.favoriteBtn
                                            .setImageResource(R.mipmap.ico_col_press);
                                } else { // 取消收藏
                                    RequestTask<BaseResponse> cancelFavoriteTask = ProtocolManager
                                            .getInstance()
                                            .cancelFavorite(
                                                    uid,
                                                    info.least_flavor.base.getFid(),
                                                    "cancelFavoriteInMyAttention");
                                    TaskExecutor.newOrderedExecutor()
                                            .put(cancelFavoriteTask).start();
                                    info.least_flavor.is_collect = 0;
                                    holder.favoriteBtn
                                            .setImageResource(R.mipmap.ico_col);
                                }
                            }
						}
					});
					// Shows the like count, or 无 when there are no stats.
					holder.praiseCount.setText(info.least_flavor.stat == null ? "无" : UtilHelper
							.editCount(info.least_flavor.stat.approve));
					if (info.least_flavor.is_approve == 0) {
						holder.praiseBtn
								.setImageResource(R.mipmap.ico_zan);
					} else {
						holder.praiseBtn
								.setImageResource(R.mipmap.ico_zan_press);
					}
					holder.praiseBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new user's tap only changes the local count and icon, and no
							// request is sent. A logged-in user's tap sends a request and updates
							// the UI before the reply. Without stats there is no count to change.
							if (info.least_flavor.stat == null) {
								return;
							}
							// For example, with approve 12 and is_approve 0, a tap makes it 13
							// with the pressed icon, and a second tap returns it to 12.
							if (info.least_flavor.is_approve == 0) {
								// 如果没赞过，那么现在就该是点赞！
								if (MyApplication.getInstance().isNewUser()) {
                                    showUnLogin();
									info.least_flavor.is_approve = 1;
									info.least_flavor.stat.approve++;
									holder.praiseCount
											.setText(UtilHelper.editCount(info.least_flavor.stat.approve));
									holder.praiseBtn
											.setImageResource(R.mipmap.ico_zan_press);
								} else {
									long uid = MyApplication.getInstance()
											.getUid();
									RequestTask<BaseResponse> approveTask = ProtocolManager.getInstance().approve(uid,
											info.least_flavor.base.getFid(),
											"approveInMyAttention");
									TaskExecutor.newOrderedExecutor().put(approveTask).start();
									info.least_flavor.is_approve = 1;
									info.least_flavor.stat.approve++;
									holder.praiseCount.setText(UtilHelper.editCount(info.least_flavor.stat.approve));
									holder.praiseBtn.setImageResource(R.mipmap.ico_zan_press);
								}
							} else { // 取消点赞
								if (MyApplication.getInstance().isNewUser()) {
                                    showUnLogin();
									info.least_flavor.is_approve = 0;
									info.least_flavor.stat.approve--;
									holder.praiseCount.setText(UtilHelper.editCount(info.least_flavor.stat.approve));
									holder.praiseBtn.setImageResource(R.mipmap.ico_zan);
								} else {
									long uid = MyApplication.getInstance().getUid();
									RequestTask<BaseResponse> cancelApproveTask = ProtocolManager.getInstance().cancelApprove(uid,
											info.least_flavor.base.getFid(),
											"cancelApproveInMyAttention");
									TaskExecutor.newOrderedExecutor().put(cancelApproveTask).start();
									info.least_flavor.is_approve = 0;
									info.least_flavor.stat.approve--;
									holder.praiseCount.setText(UtilHelper.editCount(info.least_flavor.stat.approve));
									holder.praiseBtn.setImageResource(R.mipmap.ico_zan);
								}
							}
						}
					});
					
					// Item name and description come from the flavor's base data.
					holder.name.setText(
					        info.least_flavor.base.getName());
					holder.info.setText(
					        info.least_flavor.base.getDes());
					// Shows the view count as "N次", or "无 次" when there are no stats.
					holder.watchText.setText(info.least_flavor.stat == null ? "无 次" :
							info.least_flavor.stat.brow + "次");

					 // Both parts are set visible here because a recycled view may have been
					 // hidden by a row with no flavor.
					 holder.footer.setVisibility(View.VISIBLE);
	                 holder.body.setVisibility(View.VISIBLE);

				} else {
                    holder.footer.setVisibility(View.GONE);
                    holder.body.setVisibility(View.GONE);

				}
			}

			return convertView;
		}
		
		class AttentionHolder extends BaseHolder {

			@ViewInject(R.id.item_attention_header_cancel_btn)
			RelativeLayout cancelBtn;

			@ViewInject(R.id.item_attention_header_head_image)
			ImageView headImage;

			@ViewInject(R.id.item_attention_header_city_text)
			FontTextView city;

			@ViewInject(R.id.item_attention_header_username)
			FontTextView userName;

			@ViewInject(R.id.item_attention_image)
			ImageView image;

			@ViewInject(R.id.item_attention_comment_count)
			FontTextView commentCount;

			@ViewInject(R.id.item_attention_praise_count)
			FontTextView praiseCount;

			@ViewInject(R.id.item_attention_praise_btn)
			ImageView praiseBtn;

			@ViewInject(R.id.item_attention_comment_btn)
			ImageView commentBtn;

			@ViewInject(R.id.item_attention_favorite_btn)
			ImageView favoriteBtn;

			@ViewInject(R.id.item_attention_content)
			RelativeLayout content;

			@ViewInject(R.id.item_attention_footer)
			RelativeLayout footer;

			@ViewInject(R.id.item_attention_name)
			FontTextView name;

			@ViewInject(R.id.item_attention_info)
			FontTextView info;

			@ViewInject(R.id.item_attention_body)
			RelativeLayout body;
			
			@ViewInject(R.id.item_attention_watch_text)
			FontTextView watchText;

			public AttentionHolder(View contentView) {
				super(contentView);
			}
		}

		private void setFlavorImage(final AttentionHolder holder, final int pos) {
			// The list index is kept in the image's tag, and the click listener reads it back from
			// the view. Either way the tag ends up equal to pos.
			Integer lastPos = holder.image.getTag() != null ? (Integer) holder.image.getTag()
					: -1;
			if (lastPos != pos) {
				holder.image.setTag(pos);
			}
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the row from the index in the tag and opens its detail screen through
					// the view's own context.
					final FlavorInfo fi = currentAttentionList.get((Integer) v.getTag()).least_flavor;
					if (fi != null && fi.base != null) {
						Intent intent = new Intent(v.getContext(),
								FlavorInfoActivity.class);
						intent.putExtra("flavorId", fi.base.getFid());
						v.getContext().startActivity(intent);
					}
				}
			});
			// The first image's small URL is made absolute by ProtocolHelper. With no images, the
			// loading drawable is stretched into the view.
			if (currentAttentionList.get(pos).least_flavor.base.getImgs() != null
                    && !currentAttentionList.get(pos).least_flavor.base.getImgs().isEmpty()) {
				FlavorImage img = currentAttentionList.get(pos).least_flavor.base.getImgs().get(0);
				ImageLoader.getInstance().displayImage(
						ProtocolHelper.getAbsUrl(img.url_s),
						holder.image,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								ImageView imgView = (ImageView) view;
								int scw = imgView.getResources()
										.getDisplayMetrics().widthPixels;
								// On failure the height is two thirds of the screen width. For
								// example, a width of 1080 gives 720 px for the stretched failure
								// image.
								int imageH = scw * 2 / 3;
								imgView.setScaleType(ImageView.ScaleType.FIT_XY);
								imgView.setLayoutParams(new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, imageH));
								imgView.setImageResource(R.mipmap.ima_picture_failure_grey);
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								ImageView imgView = (ImageView) view;
								int bitmapW = bitmap.getWidth();
								int bitmapH = bitmap.getHeight();
								int scw = imgView.getResources()
										.getDisplayMetrics().widthPixels;
								// Full screen width at the bitmap's aspect ratio. For example, a
								// width of 1080 with an 800x600 bitmap gives 1080*600/800 = 810.
								// Multiplying first keeps integer precision, and the division
								// truncates.
								int imageH = scw * bitmapH / bitmapW;
								imgView.setLayoutParams(new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, imageH));
								imgView.setImageBitmap(bitmap);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
			} else {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.drawable.loading);
			}
		}

	}
	/**
	 * Hides all four overlays. The list reply handler calls this before choosing what to show.
	 */
	private void clearHints() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * The shared warning overlay with the network-error image, and every other hint hidden.
	 */
	private void showNetError() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ima_wrong);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * The same warning overlay as showNetError, but with the nothing-found image. The image is the
	 * only difference between the two.
	 */
	private void showResourceError() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ico_nothing);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Shows only the empty-list overlay.
	 */
	private void showEmpty() {
		emptyHint.setVisibility(View.VISIBLE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}
	
	/**
	 * Shows only the loading overlay. It is hidden again when a list reply arrives.
	 */
	private void showLoading() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows both the not-logged-in and warning overlays, and hides the empty and loading ones.
	 */
	private void showUnLogin() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.VISIBLE);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	@OnClick({ R.id.activity_attention_empty_hint,
			R.id.activity_attention_warning_hint })
	private void clickEmpty(View view) {
		// A tap on the empty or warning overlay retries page 0 with the loading hint, or sends a
		// new user to login.
		if (MyApplication.getInstance().isNewUser()) {
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			long uid = MyApplication.getInstance().getUid();
			showLoading();
			getDataSource(0, uid);
		}
	}

	
	@OnClick(R.id.activity_attention_unlogin_hint)
	private void clickLogin(View view) {
		// Opens login. The not-logged-in overlay stays up until a later load replaces it.
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Skipped on the first resume, which onCreate already covers. Later resumes, such as
        // coming back from login or a detail screen, reload page 0 with the loading hint. A new
        // user gets no change.
        if (!isFirstEnter) {
            if (MyApplication.getInstance().isNewUser()) {
                Logger.i(TAG, MOD, "onResume isNewUser");
                // 不做特殊处理
            } else {
                long uid = MyApplication.getInstance().getUid();
                showLoading();
                getDataSource(0, uid);
            }
        }
		isFirstEnter = false;
	}

    @Override
    protected void handleHttpException(HttpException e) {
        // Each branch first calls BaseActivity's handler of the same name. Network types then show
        // the network-error hint, and server and client types show the resource-error hint. A type
        // missing from a switch gets only the base handling.
        new HttpExceptionHandler() {
            protected void onServerException(HttpServerException e,
                    ServerException exceptionType, HttpStatus httpStatusError) {
                MyAttentionActivity.this.onServerException(e, exceptionType, httpStatusError);
                switch (e.getExceptionType()) {
                case ServerInnerError:
                    Logger.i(TAG, MOD,
                            "onServerException: server inner error");
                    showResourceError();
                    break;
                case ServerRejectClient:
                    Logger.i(TAG, MOD,
                            "onServerException: server reject client");
                    showResourceError();
                    break;
                case RedirectTooMuch:
                    Logger.i(TAG, MOD,
                            "onServerException: redirect too much");
                    showResourceError();
                    break;
                }
            };

            @Override
            protected void onNetException(HttpNetException e,
                    NetException exceptionType) {
                MyAttentionActivity.this.onNetException(e, exceptionType);
                switch (e.getExceptionType()) {
                case NetworkNotAvilable:
                    Logger.i(TAG, MOD,
                            "onNetException: network not available");
                    showNetError();
                    break;
                case NetworkUnstable:
                    Logger.i(TAG, MOD,
                            "onNetException: network unstable");
                    showNetError();
                    break;
                case NetworkDisabled:
                    Logger.i(TAG, MOD,
                            "onNetException: network disabled");
                    showNetError();
                    break;
                }
            };

            @Override
            protected void onClientException(HttpClientException e,
                    ClientException exceptionType) {
                MyAttentionActivity.this.onClientException(e, exceptionType);
                switch (e.getExceptionType()) {
                case UrlIsNull:
                    Logger.i(TAG, MOD,
                            "onClientException: url is null");
                    showResourceError();
                    break;
                case ContextNeeded:
                    Logger.i(TAG, MOD,
                            "onClientException: context needed");
                    showResourceError();
                    break;
                case PermissionDenied:
                    Logger.i(TAG, MOD,
                            "onClientException: permission denied");
                    showResourceError();
                    break;
                case SomeOtherException:
                    Logger.i(TAG, MOD,
                            "onClientException: some other exception");
                    showResourceError();
                    break;
                }
            }
        }.handleException(e);
    }

    @Override
    protected void onClickLeftBtn(View view) {
        // The left title button closes this screen.
        finish();
    }
}
