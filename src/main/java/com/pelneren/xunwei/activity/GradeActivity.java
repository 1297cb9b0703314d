/*
 * Shows a paged list of ratings for one food item, whose id and overall score come from the
 * launching Intent. Each fetch goes through getDataSource, which starts a RequestTask tagged
 * "getGradeDataSource". The response comes back on the main thread in getDataSourceBack, the
 * event-bus subscriber with that same tag, which merges the page into currentGradeList and redraws
 * through the inner GradeAdapter. Pull-to-refresh and the hint refresh buttons reload page 0,
 * while load-more asks for the page number the server last returned, where 0 means there is no
 * further page. The show* helpers switch the overlay hints, and a login-complete event reloads the
 * first page.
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
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.GradingInfo;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.GradingList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast;
import com.pelneren.xunwei.view.MyToast.ToastType;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_grade)
public class GradeActivity extends BaseActivity implements
		MyPinnedSectionListView.IXListViewListener {

	/**
	 * Module name passed to every Logger call in this class.
	 */
	private static final String MOD = "log_grade";

	/**
	 * Stays -1 when the Intent has no "flavorId" extra, which onCreate treats as fatal.
	 */
	long flavorId;
	float score;

	@ViewInject(R.id.activity_grade_list)
	MyPinnedSectionListView listView;

	@ViewInject(R.id.activity_grade_empty_hint)
	RelativeLayout emptyHint;
	@ViewInject(R.id.activity_grade_unlogin_hint)
	RelativeLayout unLoginHint;
	@ViewInject(R.id.activity_grade_loading_hint)
	RelativeLayout loadingHint;
	@ViewInject(R.id.activity_grade_warning_hint)
	RelativeLayout warningHint;
	@ViewInject(R.id.activity_grade_warning_image)
	ImageView warningImage;

	/**
	 * The only request in flight; getDataSource and onDestroy cancel it before replacing or
	 * dropping it.
	 */
	RequestTask<GradingList> getGradeTask;

	int allCount = 0;
	/**
	 * Next page to request, copied from the server reply; 0 disables load-more and makes
	 * onLoadMore show a last-page toast instead of fetching.
	 */
	int page = 0;
	/**
	 * Page number of the latest request; getDataSourceBack reads it to decide between replacing
	 * and appending.
	 */
	int lastGetPage = -1;
	ArrayList<GradingInfo> currentGradeList = new ArrayList<GradingInfo>();

	GradeAdapter gradeAdapter;
	/**
	 * True until a page loads successfully; while true, failures show full-screen warning hints,
	 * and afterwards only a toast.
	 */
	boolean isFirstGetData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allCount = getIntent().getIntExtra("count", 0);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		flavorId = getIntent().getLongExtra("flavorId", -1);
		score = getIntent().getFloatExtra("score", -1f);
		// Without an item id there is nothing to query, so the screen closes with a warning toast.
		if (flavorId == -1) {
			showToast("未得到美食ID！", ToastType.warn);
			this.finish();
		}
		setTitle("美食评分");
		// The loading hint covers the list until the first response clears it.
		showLoading();
		getDataSource(0);
	}

	/** 登录返回处理 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "login_complete")
	private void loginBack(Response<ResponseUserInfo> result) {
		Logger.i(TAG, MOD, "loginBack start");
		if (result != null) {
			if (result.getException() != null) {
				Logger.i(TAG, MOD, "loginCompleteBack Exception");
				// A 401 or 403 status goes to handleTokenError; any other failure only shows a
				// toast.
				if (result.getHttpStatus() != null
						&& (result.getHttpStatus().getCode() == 401
						|| result.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", ToastType.warn);
				}
			} else {
				ResponseUserInfo ret = result.getResult();
				// After a successful login the list is reloaded from page 0.
				if (ret.isSucess()) {
					getDataSource(0);
				} else {
					showResourceError();
					Logger.i(TAG, MOD, "getuid failed");
				}
			}
		}
	}

	/**
	 * Page 0 here means the server reported no next page, so pulling up to load more is turned
	 * off.
	 */
	private void setLoadMoreState(int page) {
		if (page == 0) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	private void getDataSource(int getPageNumber) {
		Logger.i(TAG, MOD, "grade getDataSource start");
		// Recorded before the request starts so the callback knows whether this was a first-page
		// load.
		lastGetPage = getPageNumber;
		if (getGradeTask != null) {
			getGradeTask.cancel(true);
			getGradeTask = null;
		}
		// The tag string must match the @Subscriber tag on getDataSourceBack, or the result never
		// reaches it.
		getGradeTask = ProtocolManager.getInstance().getGradingList(flavorId,
				getPageNumber, "getGradeDataSource");
		TaskExecutor.newOrderedExecutor().put(getGradeTask).start();
		Logger.i(TAG, MOD, "getGradeTask start");
	}

	/** 获取数据返回处理 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "getGradeDataSource")
	private void getDataSourceBack(Response<GradingList> result) {
		Logger.i(TAG, MOD, "getDataSourceBack start");
		// Every hint is hidden first; the branches below re-show one when they need to.
		clearHints();
		if (result != null) {
			if (result.getException() != null) {
				Logger.i(TAG, MOD, "getDataSourceBack Exception");
				// Before any success the whole screen shows an error hint; after that the loaded
				// rows stay visible and only a toast appears.
				if (isFirstGetData) {
					handleHttpException(result.getException());
				} else {
					showToast("获取评分列表数据失败！", ToastType.warn);
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				// A 401 or 403 also triggers handleTokenError, on top of the hint or toast above.
				if (result.getHttpStatus() != null) {
					if (result.getHttpStatus().getCode() == 401
							|| result.getHttpStatus().getCode() == 403) {
						handleTokenError();
					}
				}
			} else {
				GradingList ret = result.getResult();
				if (ret != null && ret.isSucess() && ret.list != null) {
					Logger.i(TAG, MOD, "getDataSourceBack GradingList success");
					for (int i = 0; i < ret.list.size(); i++) {
						Logger.i(TAG, MOD, ret.list.get(i).toString());
					}
					// A page-0 result replaces the list. For example, with pages 0 and 1 already
					// shown, a refresh clears both before adding the new first page.
					if (lastGetPage == 0) {
						currentGradeList.clear();
					}
					currentGradeList.addAll(ret.list);
					// The server supplies the next page number; 0 marks the last page.
					page = ret.page;
					// The adapter is created on the first success and reused after that, since it
					// reads currentGradeList directly.
					if (gradeAdapter != null) {
						Logger.i(TAG, MOD, "getDataSourceBack notifyDataSetChanged");
						gradeAdapter.notifyDataSetChanged();
					} else {
						Logger.i(TAG, MOD, "getDataSourceBack new list");
						gradeAdapter = new GradeAdapter();
						listView.setAdapter(gradeAdapter);
					}
					// An empty result on page 0 shows the empty hint; otherwise the title shows
					// the score passed in the Intent.
					if (currentGradeList.isEmpty()) {
						showEmpty();
						setTitle("当前没有评分");
					} else {
						setTitle("评分 " + score + "分");
					}
					isFirstGetData = false;
				} else {
					if (isFirstGetData) {
						showResourceError();
					} else {
						showToast("获取评分列表数据失败！", ToastType.warn);
					}
					Logger.i(TAG, MOD,
							"getDataSourceBack GradingList null or not success");
				}
			}
			// Runs after both success and failure, so the pull indicators always stop and
			// load-more follows the last known page.
			setLoadMoreState(page);
			listView.stopLoadMore();
			listView.stopRefresh();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getGradeTask != null) {
			getGradeTask.cancel(true);
			getGradeTask = null;
		}
	}

	/**
	 * Always restarts from page 0, which clears the list once the reply arrives.
	 */
	@Override
	public void onRefresh() {
		getDataSource(0);
	}

	@Override
	public void onLoadMore() {
		// Example: after a reply with page 0, pulling up only shows the last-page toast and stops
		// the indicator.
		if (page == 0) {
			MyToast.getToast(this, "已经到最后一页啦～", ToastType.warn);
			listView.stopLoadMore();
		} else {
			getDataSource(page);
		}
	}

	private void clearHints() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Differs from showResourceError only in the image placed in the warning hint.
	 */
	private void showNetError() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ima_wrong);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	private void showResourceError() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ico_nothing);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	private void showEmpty() {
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

	private void showUnLogin() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.VISIBLE);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	@OnClick(R.id.activity_grade_unlogin_login)
	private void clickLogin(View v) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Both refresh buttons restart the first-page load with the loading hint shown.
	 */
	@OnClick({ R.id.activity_grade_empty_refresh,
			R.id.activity_grade_warning_refresh })
	private void clickEmpty(View v) {
		showLoading();
		getDataSource(0);
	}

	/**
	 * Maps each failure type to a hint: network failures show the network-error image, and client
	 * or server failures show the resource-error image. Each callback first passes the exception
	 * to the activity's own method of the same name. Types not listed fall to default and change
	 * no hint.
	 */
	@Override
	protected void handleHttpException(HttpException e) {
		new HttpExceptionHandler() {
			@Override
			protected void onClientException(HttpClientException e,
					ClientException exception) {
				GradeActivity.this.onClientException(e, exception);
				switch (e.getExceptionType()) {
				case ContextNeeded:
					Logger.i(TAG, MOD, "onClientException: context needed");
					showResourceError();
					break;
				case PermissionDenied:
					Logger.i(TAG, MOD, "onClientException: permission denied");
					showResourceError();
					break;
				case UrlIsNull:
					Logger.i(TAG, MOD, "onClientException: url is null");
					showResourceError();
					break;
				case SomeOtherException:
					Logger.i(TAG, MOD,
							"onClientException: some other exception");
					showResourceError();
					break;
				default:
					break;
				}
			}

			@Override
			protected void onNetException(HttpNetException e,
					NetException exception) {
				GradeActivity.this.onNetException(e, exception);
				switch (e.getExceptionType()) {
				case NetworkDisabled:
					Logger.i(TAG, MOD, "onNetException: network disabled");
					showNetError();
					break;
				case NetworkNotAvilable:
					Logger.i(TAG, MOD,
							"onNetException: network not available");
					showNetError();
					break;
				case NetworkUnstable:
					Logger.i(TAG, MOD, "onNetException: network unstable");
					showNetError();
					break;
				default:
					break;
				}
			}

			@Override
			protected void onServerException(HttpServerException e,
					ServerException exception, HttpStatus status) {
				GradeActivity.this.onServerException(e, exception, status);
				switch (e.getExceptionType()) {
				case RedirectTooMuch:
					Logger.i(TAG, MOD, "onServerException: redirect too much");
					showResourceError();
					break;
				case ServerInnerError:
					Logger.i(TAG, MOD, "onServerException: server inner error");
					showResourceError();
					break;
				case ServerRejectClient:
					Logger.i(TAG, MOD, "onServerException: server reject client");
					showResourceError();
					break;
				default:
					break;
				}
			}
		}.handleException(e);
	}

	@Override
	protected void onClickLeftBtn(View view) {
		finish();
	}

	/**
	 * Reads currentGradeList directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class GradeAdapter extends MyPinnedSectionAdapter {

		@Override
		public int getCount() {
			return currentGradeList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentGradeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GradeHolder holder = null;
			// Recycled rows reuse the holder stored in the view tag; new rows are inflated and
			// tagged once.
			if (convertView != null) {
				holder = (GradeHolder) convertView.getTag();
			} else {
				convertView = View.inflate(GradeActivity.this,
						R.layout.item_gradelist, null);
				holder = new GradeHolder(convertView);
				convertView.setTag(holder);
			}
			final GradingInfo info = currentGradeList.get(position);
			// A positive photo value means the user has an uploaded picture, and its URL is built
			// from uid and photo; otherwise the default head image is shown.
			if (info.user != null && info.user.photo > 0) {
				ImageLoader.getInstance().displayImage(
						ProtocolHelper.getPhotoUrl(info.user.uid,
								info.user.photo), holder.headImg,
						ImageLoaderHelpers.dio);
			} else {
				holder.headImg.setImageResource(R.mipmap.bg_nohead);
			}
			// The listener is set on every bind because a recycled row must open the profile of
			// its current item, captured as the final info.
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.user != null) {
						Intent intent = new Intent(GradeActivity.this,
								FinderHomeActivity.class);
						intent.putExtra("finderId", info.user.uid);
						startActivity(intent);
					}
				}
			});
			if (info.user != null) {
				holder.name.setText(info.user.nick);
			} else {
				holder.name.setText("评分者");
			}
			// Despite its name, sec holds milliseconds. Years count as 365 days and months as 30.
			// Example: a gap of 90,000,000 ms gives 0 years and 0 months, then 90,000,000 /
			// 86,400,000 = 1, so the row shows one day ago. Gaps under one second show one second.
			long sec = 0;
			long current = System.currentTimeMillis();
			sec = (current - info.ts);
			// 年按 365 天、月按 30 天计
			if (sec / 31536000000L > 0) {
				holder.time.setText((sec / 31536000000L) + "年前");
			} else if (sec / 2592000000L > 0) {
				holder.time.setText((sec / 2592000000L) + "个月前");
			} else if (sec / 86400000L > 0) {
				holder.time.setText((sec / 86400000L) + "天前");
			} else if (sec / 3600000L > 0) {
				holder.time.setText((sec / 3600000L) + "小时前");
			} else if (sec / 60000L > 0) {
				holder.time.setText((sec / 60000L) + "分前");
			} else if (sec / 1000L > 0) {
				holder.time.setText((sec / 1000L) + "秒前");
			} else {
				holder.time.setText("1秒前");
			}
			// The cast truncates, so 7.9 becomes 7 and gets the but_eight background. The buckets
			// are up to 2, 3–5, 6–8 and 9–10; a score above 10 sets no background here.
			int s = (int) info.score;
			if (s <= 2) {
				holder.scoreRoot.setBackgroundResource(R.mipmap.but_two);
			} else if (s <= 5) {
				holder.scoreRoot.setBackgroundResource(R.mipmap.but_five);
			} else if (s <= 8) {
				holder.scoreRoot.setBackgroundResource(R.mipmap.but_eight);
			} else if (s <= 10) {
				holder.scoreRoot.setBackgroundResource(R.mipmap.but_ten);
			}
			holder.score.setText(s + "分");
			return convertView;
		}

		class GradeHolder extends BaseHolder {

			@ViewInject(R.id.item_gradelist_head_image)
			CircleImageView headImg;
			@ViewInject(R.id.item_gradelist_name)
			FontTextView name;
			@ViewInject(R.id.item_gradelist_info)
			FontTextView time;
			@ViewInject(R.id.item_gradelist_score_root)
			RelativeLayout scoreRoot;
			@ViewInject(R.id.item_gradelist_score_value)
			FontTextView score;

			public GradeHolder(View contentView) {
				super(contentView);
			}
		}
	}

}
