/*
 * Shows the signed-in user's orders in a pull-to-refresh, paged list, and lets the user rate each
 * order on a four-step slider. Creation, refresh, load-more, a tap on a hint panel and the
 * "login_complete" event all call getDataSource. getDataSource cancels any pending request and
 * queues a new one. The reply arrives in getDataSourceBack on the main thread, which merges it
 * into currentFlavorInfoList, stores the next page and picks which hint panel to show. The adapter
 * lets one row at a time open its slider, tracked by currentVisibleSeekBarPosition. A second tap
 * sends a grading request, and gradingBack resets the row's score if that request fails.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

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
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.OrderInfoV2;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.GradingRequest;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.ResponseOrderInfoV2;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MySeekBar;
import com.pelneren.xunwei.view.MyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_myorder)
public class MyOrderActivity extends BaseActivity implements MyPinnedSectionListView.IXListViewListener {
	private static final String MOD = "log_myOrder"; // log tag
	
	@ViewInject(R.id.activity_myorder_list)
	MyPinnedSectionListView listView;
	
	/**
	 * The empty, warning, loading and not-logged-in panels are switched on and off together by the
	 * show* helpers and clearHints below.
	 */
	@ViewInject(R.id.activity_myorder_empty_hint)
	RelativeLayout emptyHint;
	
	@ViewInject(R.id.activity_myorder_warning_hint)
	RelativeLayout warningHint;
	
	@ViewInject(R.id.activity_myorder_loading_hint)
	RelativeLayout loadingHint;
	
	@ViewInject(R.id.activity_myorder_unlogin_hint)
	RelativeLayout unLoginHint;
	
	/**
	 * Shows either a network-error or a resource-error image depending on which helper set it;
	 * tapping it retries the first page through clickEmpty.
	 */
	@ViewInject(R.id.activity_myorder_warning_image)
	ImageView warningImage;
	
	/**
	 * Created on the first successful load and reused afterwards, so it stays null until then.
	 */
	MyOrderAdapter myOrderAdapter;
	
	/**
	 * The list request in flight, kept so that a newer request or onDestroy can cancel it.
	 */
	RequestTask<ResponseOrderInfoV2> getOrderTask;
	/**
	 * Next page to ask for, as returned by the server; 0 means there is no further page, so
	 * onLoadMore refuses and setLoadMoreState turns pull-up off. Example: a reply with page 3
	 * makes the next load-more request page 3.
	 */
	int page = 0;
	/**
	 * Page of the most recent request, written before the request starts; getDataSourceBack reads
	 * it to decide between replacing (0) and appending. -1 means nothing has been requested yet.
	 */
	int lastGetPage = -1;
	/**
	 * Backing data for MyOrderAdapter; it is changed only from main-thread callbacks and from the
	 * rating buttons.
	 */
	ArrayList<OrderInfoV2> currentFlavorInfoList = new ArrayList<OrderInfoV2>();
	/**
	 * Stays true until the first successful load; failures before then fill the screen with a hint
	 * panel, and later failures only show a toast so the loaded list stays visible.
	 */
	boolean isFirstGetData = true;
	/**
	 * Position of the row whose rating slider is open, or -1 for none; getView redraws the open
	 * row from this value.
	 */
	int currentVisibleSeekBarPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("我的订单");
		
		// initialize listview
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		// A new user gets the login screen instead of a request; the list is fetched later from
		// loginBack when the login completes.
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
	 * login complete callback
	 * 
	 * @param response
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "login_complete")
	private void loginBack(Response<ResponseUserInfo> response) {
		Logger.i(TAG, MOD, "loginBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "loginCompleteBack Exception");
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				} else {
					// 服务器返回异常
					showToast("服务器返回异常", MyToast.ToastType.warn);
				}
			} else { // 没有出错
				ResponseUserInfo resultResponse = response.getResult();
				if (resultResponse != null && resultResponse.isSucess() && resultResponse.user != null) {
					getDataSource(0, resultResponse.user.uid);
				} else {
					showResourceError();
					Logger.i(TAG, MOD, "getuid failed");
				}
			}
		}
	}

	/**
	 * Turns pull-up off when the server reported page 0, meaning no further page exists.
	 */
	private void setLoadMoreState(int page) {
		if (page == 0) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	private void getDataSource(int page, long uid) {
		if (uid == -1) {
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			lastGetPage = page;

			// cancel old request
			if (getOrderTask != null) {
				getOrderTask.cancel(true);
				getOrderTask = null;
			}
			// issue new request
			getOrderTask = ProtocolManager.getInstance().getOrderListV2(uid, page, "getOrderDataSource");
			// Each call builds a new ordered executor that holds only this task.
			TaskExecutor.newOrderedExecutor().put(getOrderTask).start();

			Logger.i(TAG, MOD, "getOrderTask start");
		}
	}

	/**
	 * getDataSourceBack
	 * 
	 * @param response
	 *            - 返回结果相应对象
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "getOrderDataSource")
	private void getDataSourceBack(Response<ResponseOrderInfoV2> response) {
		Logger.i(TAG, MOD, "getDataSourceBack start");
		clearHints();
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "getDataSourceBack Exception");
				if (isFirstGetData) {
					handleHttpException(response.getException());
				} else {
					showToast("获取订单列表数据失败！", MyToast.ToastType.warn);
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				}
			} else { // no network error
				ResponseOrderInfoV2 orderResponse = response.getResult();
				if (orderResponse != null && orderResponse.isSucess()
						&& orderResponse.list != null) {
					// 获取的订单列表信息响应成功，且返回的订单数据非空
					Logger.i(TAG, MOD, "getDataSourceBack orderInfoList success");
					for (int i = 0; i < orderResponse.list.size(); i++) {
						Logger.i(TAG, MOD, orderResponse.list.get(i).toString());
					}
					// Example: a refresh sets lastGetPage to 0, so the old rows are dropped; a
					// load-more of page 2 leaves them and appends the new ones.
					if (lastGetPage == 0) {
						currentFlavorInfoList.clear();
					}
					currentFlavorInfoList.addAll(orderResponse.list);
					// Drives both the next onLoadMore request and the pull-up state set below.
					page = orderResponse.page;
					if (myOrderAdapter != null) {
						Logger.i(TAG, MOD, "getDataSourceBack notifyDataSetChanged");
						myOrderAdapter.notifyDataSetChanged();
					} else {
						Logger.i(TAG, MOD, "getDataSourceBack new list");
						myOrderAdapter = new MyOrderAdapter();
						listView.setAdapter(myOrderAdapter);
					}
					// Checked after the adapter is installed or refreshed, so an empty first page
					// still gets an adapter while the empty panel is shown.
					if (currentFlavorInfoList.isEmpty()) { // 返回的列表为空
						showEmpty();
					}
					isFirstGetData = false;
				} else {
					if (isFirstGetData) {
						showResourceError();
					} else {
						showToast("获取订单列表数据失败！", MyToast.ToastType.warn);
					}
					Logger.i(TAG, MOD, "getDataSourceBack orderList null or not success");
				}
			}
			// Reached after both the success and the failure branches, so both pull spinners
			// always stop once a response arrives.
			setLoadMoreState(page);
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	@Override
	public void onRefresh() {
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
		if (page == 0) {
			showToast("没有下一页啦", MyToast.ToastType.warn);
			listView.stopLoadMore();
		} else if (MyApplication.getInstance().isNewUser()) {
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
			listView.stopLoadMore();
		} else {
			long uid = MyApplication.getInstance().getUid();
			getDataSource(page, uid);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel pending order request
		if (getOrderTask != null) {
			getOrderTask.cancel(true);
			getOrderTask = null;
		}
	}

	/**
	 * 清空上次提示的信息
	 */
	private void clearHints() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * 展示网络异常的警告信息
	 */
	private void showNetError() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ima_wrong);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * 展示资源异常的警告信息
	 */
	private void showResourceError() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ico_nothing);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * 展示订单为空信息
	 */
	private void showEmpty() {
		emptyHint.setVisibility(View.VISIBLE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * 展示加载中信息
	 */
	private void showLoading() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.VISIBLE);
	}

	/**
	 * 展示未登陆信息
	 */
	private void showUnLogin() {
		emptyHint.setVisibility(View.GONE);
		unLoginHint.setVisibility(View.VISIBLE);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Opens the login screen; the list itself reloads through loginBack once the login finishes.
	 */
	@OnClick(R.id.activity_myorder_unlogin_btn)
	private void clickLogin(View view) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Retries the first page from scratch with the loading panel shown, or sends a new user to the
	 * login screen.
	 */
	@OnClick({ R.id.activity_myorder_empty_hint, R.id.activity_myorder_warning_image })
	private void clickEmpty(View view) {
		if (MyApplication.getInstance().isNewUser()) {
			showUnLogin();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			long uid = MyApplication.getInstance().getUid();
			showLoading();
			getDataSource(0, uid);
		}
	}

	@Override
	protected void handleHttpException(HttpException e) {
		new HttpExceptionHandler() {
			@Override
			protected void onNetException(HttpNetException e, NetException type) {
				MyOrderActivity.this.onNetException(e, type);
				// Network exception
				switch (e.getExceptionType()) {
				case NetworkNotAvilable: // 网络不可用
					Logger.i(TAG, MOD, "onNetException: network not available");
					showNetError();
					break;

				case NetworkUnstable: // 网络不稳定，如信号弱
					Logger.i(TAG, MOD, "onNetException: network unstable");
					showNetError();
					break;

				case NetworkDisabled: // 网络被禁用，如飞行模式
					Logger.i(TAG, MOD, "onNetException: network disabled");
					showNetError();
					break;

				default:
					break;
				}
			}

			@Override
			protected void onServerException(HttpServerException e,
					ServerException type, HttpStatus status) {
				MyOrderActivity.this.onServerException(e, type, status);
				// Server exception
				switch (e.getExceptionType()) {
				case ServerInnerError: // 服务器内部错误
					Logger.i(TAG, MOD, "onServerException: server inner error");
					showResourceError();
					break;

				case ServerRejectClient: // 服务器拒绝客户端访问
					Logger.i(TAG, MOD, "onServerException: server reject client");
					showResourceError();
					break;

				case RedirectTooMuch: // 请求定向太多
					Logger.i(TAG, MOD, "onServerException: redirect too much");
					showResourceError();
					break;

				default:
					break;
				}
			}

			@Override
			protected void onClientException(HttpClientException e,
					ClientException type) {
				MyOrderActivity.this.onClientException(e, type);
				// Client exception
				switch (e.getExceptionType()) {
				case UrlIsNull: // url为空
					Logger.i(TAG, MOD, "onClientException: url is null");
					showResourceError();
					break;

				case ContextNeeded: // 需要context
					Logger.i(TAG, MOD, "onClientException: context needed");
					showResourceError();
					break;

				case PermissionDenied: // 权限不足
					Logger.i(TAG, MOD, "onClientException: permission denied");
					showResourceError();
					break;

				case SomeOtherException: // 不知道的异常
					Logger.i(TAG, MOD, "onClientException: some other exception");
					showResourceError();
					break;

				default:
					break;
				}
			}

		}.handleException(e);
	}
	
	/**
	 * 设置评分失败提示内容
	 * @param ordNum
	 */
	private void setGradingFail(String ordNum) {
		showToast("评分失败", MyToast.ToastType.warn);
		for (int i = 0; i < currentFlavorInfoList.size(); i++) {
			OrderInfoV2 tempOrderInfo = currentFlavorInfoList.get(i);
			if (tempOrderInfo != null && tempOrderInfo.order_num.endsWith(ordNum)) {
				tempOrderInfo.score = 0;
				break;
			}
		}
		myOrderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 评分回执
	 * @param response
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "gradingInMyOrder")
	private void gradingBack(Response<BaseResponse> response) {
		Logger.i(TAG, MOD, "gradingBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "gradingBack Exception");
				GradingRequest gradingRequest = (GradingRequest) response.getRequest();
				setGradingFail(gradingRequest.orderNum);
				if (response.getHttpStatus() != null
						&& (response.getHttpStatus().getCode() == 401 || response
								.getHttpStatus().getCode() == 403)) {
					handleTokenError();
				} else {
					showToast("服务器返回异常", MyToast.ToastType.warn);
				}
			} else { // 没有出错
				GradingRequest gradingRequest = (GradingRequest) response.getRequest();
				if (response.getResult() != null && response.getResult().isSucess()) {
					showToast("评分成功", MyToast.ToastType.success);
				} else { // 评分提交失败
					setGradingFail(gradingRequest.orderNum);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回健首先关闭seekbar
			if (currentVisibleSeekBarPosition != -1) {
				currentVisibleSeekBarPosition = -1;
				myOrderAdapter.notifyDataSetChanged();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onClickLeftBtn(View view) {
		this.finish();
	}
	
	/**
	 * Reads currentFlavorInfoList directly, so any change to that list must be followed by
	 * notifyDataSetChanged. Item ids are just positions.
	 */
	class MyOrderAdapter extends MyPinnedSectionAdapter {
		@Override
		public int getCount() {
			return currentFlavorInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentFlavorInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			OrderHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(MyOrderActivity.this, R.layout.item_orderlist, null);
				holder = new OrderHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			if (currentFlavorInfoList.get(position) != null) {
				final OrderInfoV2 clickedInfo = currentFlavorInfoList.get(position);
				// set realtime value
				final OrderHolder capturedHolder = holder;
				final String orderNum = currentFlavorInfoList.get(position).order_num;
				// When the name fields are null, fixed fallback texts are shown instead.
				if (clickedInfo.username != null) {
					capturedHolder.gradeProvider.setText(clickedInfo.username);
				} else {
					capturedHolder.gradeProvider.setText("寻味大使");
				}
				if (clickedInfo.name != null) {
					capturedHolder.gradeName.setText("『" + clickedInfo.name + "』");
				} else {
					capturedHolder.gradeName.setText("经典美食");
				}
				// The price is stored in hundredths; for example, 1250 is shown as "价格：12.5".
				capturedHolder.gradePrice.setText("价格：" + clickedInfo.price / 100.0);
				// ts goes through the Date(long) constructor, so it is taken as milliseconds since
				// the epoch.
				capturedHolder.gradeDate.setText("下单时间："
						+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
								.format(new Date(clickedInfo.ts)));
				// A score above 0 marks the order as already rated.
				if (clickedInfo.score > 0) {
					capturedHolder.gradeBtn
							.setBackgroundResource(R.mipmap.but_score_done);
					capturedHolder.gradeBtnText.setText("已评分");
					capturedHolder.gradeBtnText.setTextColor(Color.parseColor("#ffffff"));
				} else {
					capturedHolder.gradeBtn.setBackgroundResource(R.mipmap.but_gz);
					capturedHolder.gradeBtnText.setText("我要评分");
					capturedHolder.gradeBtnText.setTextColor(Color.parseColor("#fb3913"));
				}
				// The image path is made absolute through ProtocolHelper.getAbsUrl. A null path
				// sets the loading drawable, so a recycled view does not keep the previous row's
				// picture.
				if (clickedInfo.image != null) {
					String imageUrl = clickedInfo.image;
					Logger.i(TAG, MOD, "" + (imageUrl == null) + " " + (capturedHolder.gradeImage == null));
					ImageLoader.getInstance().displayImage(
							ProtocolHelper.getAbsUrl(imageUrl),
							capturedHolder.gradeImage);
				} else { // need load default image
					capturedHolder.gradeImage
							.setImageResource(R.drawable.loading);
				}
				
				// set image onclick action, start flavor info activity
				capturedHolder.gradeImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (clickedInfo != null) {
							Intent intent = new Intent(MyOrderActivity.this, FlavorInfoActivity.class);
							intent.putExtra("flavorId", clickedInfo.fid);
							startActivity(intent);
						}
					}
				});
				
				// set seekbar status
				if (currentVisibleSeekBarPosition == position) {
					capturedHolder.gradeSeekBar.setProgress(25);
					capturedHolder.gradeSeekBar.setVisibility(View.VISIBLE);
					capturedHolder.gradeInfo.setVisibility(View.VISIBLE);
					capturedHolder.gradeBtn.setBackgroundResource(R.mipmap.but_pingjia);
					capturedHolder.gradeBtnText.setText("确定");
					capturedHolder.gradeBtnText.setTextColor(Color.parseColor("#fb3913"));
				} else {
					capturedHolder.gradeSeekBar.setVisibility(View.GONE);
					capturedHolder.gradeInfo.setVisibility(View.GONE);
				}
				// set grading button onclick
				capturedHolder.gradeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.getInstance().isNewUser()) {
							startActivity(new Intent(MyOrderActivity.this, LoginActivity.class));
						} else if (clickedInfo != null) {
							if (currentVisibleSeekBarPosition == -1 && clickedInfo.score == 0) {
								// first show seekbar
								capturedHolder.gradeSeekBar.setProgress(25);
								capturedHolder.gradeSeekBar.setVisibility(View.VISIBLE);
								capturedHolder.gradeText.setText("口味糟糕");
								capturedHolder.gradeScore.setText("2.0分");
								// The label is only shifted once the slider has been laid out; a
								// width of 1/12 places it under the first step.
								if (capturedHolder.gradeSeekBar.getWidth() > 0) {
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) capturedHolder.gradeInfo.getLayoutParams();
									layoutParams.setMargins(
											capturedHolder.gradeSeekBar.getWidth() / 12,
											0, 0, 0);
								}
								capturedHolder.gradeSeekBar
										.setProgressDrawable(getResources().getDrawable(
												R.drawable.myseekbar_bad_drawable));
						        capturedHolder.gradeSeekBar.setThumb(getResources().getDrawable(
						        		R.mipmap.but_bad));
								capturedHolder.gradeInfo.setVisibility(View.VISIBLE);
								capturedHolder.gradeBtn.setBackgroundResource(R.mipmap.but_pingjia);
								capturedHolder.gradeBtnText.setText("确定");
								capturedHolder.gradeBtnText.setTextColor(Color.parseColor("#fb3913"));
								currentVisibleSeekBarPosition = position;
							} else if (currentVisibleSeekBarPosition == position) {
								// then submit grading
								int tempScore = capturedHolder.gradeSeekBar.getProgress();
								final int finalScore;
								if (tempScore == 25) {
									finalScore = 2;
								} else if (tempScore == 50) {
									finalScore = 5;
								} else if (tempScore == 75) {
									finalScore = 8;
								} else if (tempScore == 92) {
									finalScore = 10;
								} else {
									finalScore = 0;
								}
								RequestTask<BaseResponse> gradingTask = ProtocolManager
										.getInstance().grading(
												MyApplication.getInstance()
														.getUid(), orderNum,
												finalScore, "gradingInMyOrder");
								// The row is marked as rated right away, without waiting for the
								// reply; gradingBack reverts it if the request fails.
								TaskExecutor.newOrderedExecutor()
										.put(gradingTask).start();
								capturedHolder.gradeSeekBar.setVisibility(View.GONE);
								capturedHolder.gradeBtn
										.setBackgroundResource(R.mipmap.but_score_done);
								capturedHolder.gradeInfo.setVisibility(View.GONE);
								capturedHolder.gradeBtnText.setText("已评分");
								capturedHolder.gradeBtnText.setTextColor(Color.parseColor("#ffffff"));
								currentVisibleSeekBarPosition = -1;
								// Stored on the shared order object, so later redraws keep the
								// "已评分" state.
								clickedInfo.score = finalScore;
							}
						}
					}
				});
				// set seekbar monitor
				capturedHolder.gradeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Current band from 1 to 4, so texts and drawables change only when progress
					// crosses a band edge. It starts at 1 to match the lowest step the slider
					// opens on.
					int state = 1;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 当拖动停止后控制到四个点
						int progress = seekBar.getProgress();
						if (progress <= 38) {
							seekBar.setProgress(25);
						} else if (progress > 38 && progress <= 63) {
							seekBar.setProgress(50);
						} else if (progress > 63 && progress <= 88) {
							seekBar.setProgress(75);
						} else if (progress > 88) {
							seekBar.setProgress(92);
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// 随着拖动的进行,当到一定位置时更改背景
						if (progress <= 38 && state != 1) {
							capturedHolder.gradeText.setText("口味糟糕");
							capturedHolder.gradeScore.setText("2.0分");
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) capturedHolder.gradeInfo.getLayoutParams();
							layoutParams.setMargins(capturedHolder.gradeSeekBar.getWidth() / 12,
									0, 0, 0);
							capturedHolder.gradeSeekBar
									.setProgressDrawable(getResources()
											.getDrawable(
													R.drawable.myseekbar_bad_drawable));
					        capturedHolder.gradeSeekBar.setThumb(getResources().getDrawable(
					        		R.mipmap.but_bad));
							state = 1;
						} else if (progress > 38 && progress <= 63 && state != 2) {
							capturedHolder.gradeText.setText("口味一般");
							capturedHolder.gradeScore.setText("5.0分");
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) capturedHolder.gradeInfo.getLayoutParams();
							layoutParams.setMargins(capturedHolder.gradeSeekBar.getWidth() / 7 * 2,
									0, 0, 0);
							capturedHolder.gradeSeekBar
									.setProgressDrawable(getResources()
											.getDrawable(
													R.drawable.myseekbar_normal_drawable));
					        capturedHolder.gradeSeekBar.setThumb(getResources().getDrawable(
					        		R.mipmap.but_gen));
							state = 2;
						} else if (progress > 63 && progress <= 88 && state != 3) {
							capturedHolder.gradeText.setText("口味不错");
							capturedHolder.gradeScore.setText("8.0分");
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) capturedHolder.gradeInfo.getLayoutParams();
							layoutParams.setMargins(capturedHolder.gradeSeekBar.getWidth() / 2,
									0, 0, 0);
							capturedHolder.gradeSeekBar
									.setProgressDrawable(getResources()
											.getDrawable(
													R.drawable.myseekbar_better_drawable));
					        capturedHolder.gradeSeekBar.setThumb(getResources().getDrawable(
					        		R.mipmap.bg_good));
							state = 3;
						} else if (progress > 88 && state != 4) {
							capturedHolder.gradeText.setText("口味怒赞");
							capturedHolder.gradeScore.setText("10.0分");
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) capturedHolder.gradeInfo.getLayoutParams();
							layoutParams.setMargins(capturedHolder.gradeSeekBar.getWidth() / 3 * 2,
									0, 0, 0);
							capturedHolder.gradeSeekBar
									.setProgressDrawable(getResources()
											.getDrawable(
													R.drawable.myseekbar_best_drawable));
					        capturedHolder.gradeSeekBar.setThumb(getResources().getDrawable(
					        		R.mipmap.but_best));
							state = 4;
						}
						Logger.i("CCC", "CCC", "progress:"
								+ capturedHolder.gradeSeekBar.getProgress() + " fromUser="
								+ fromUser);
						Logger.i("CCC",
								"CCC",
								"offset:"
										+ capturedHolder.gradeSeekBar
												.getThumbOffset());
					}
				});
			}
			return convertView;
		}

		/**
		 * getView reads these fields right after constructing the holder, so they must be bound to
		 * the inflated row view passed in by then.
		 */
		class OrderHolder extends BaseHolder {
			@ViewInject(R.id.item_orderlist_grade_text) FontTextView gradeBtnText;
			@ViewInject(R.id.item_orderlist_price) FontTextView gradePrice;
			@ViewInject(R.id.item_orderlist_name) FontTextView gradeName;
			@ViewInject(R.id.item_orderlist_date_value) FontTextView gradeDate;
			@ViewInject(R.id.item_orderlist_image) ImageView gradeImage;
			@ViewInject(R.id.item_orderlist_provider) FontTextView gradeProvider;
			@ViewInject(R.id.item_orderlist_seekbar) MySeekBar gradeSeekBar;
			@ViewInject(R.id.item_orderlist_seekbar_text) FontTextView gradeText;
			@ViewInject(R.id.item_orderlist_seekbar_score) FontTextView gradeScore;
			@ViewInject(R.id.item_orderlist_seekbar_info) LinearLayout gradeInfo;
			@ViewInject(R.id.item_orderlist_grade_btn) RelativeLayout gradeBtn;

			public OrderHolder(View view) {
				super(view);
			}
		}
	}
}
