/*
 * Shows the signed-in user's lottery history, as requested with the 1L flag, as a paged list that
 * loads more when scrolled. A private Looper thread runs each network request on mSubHandler and
 * hands the result to the fragment's handleMessage through mHandler. handleMessage then builds the
 * list, appends to it or shows the loading, error or empty views. The first page goes through the
 * _ok path, which creates listAdapter; later pages use the _show path, which appends. The adapter
 * and handleMessage share lotteryNoAwardHistory, and the paging cursor begin is owned by the
 * network thread.
 */
package com.pelneren.qkmedia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.LoginActivity;
import com.pelneren.qkmedia.activity.MyAwardActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.LotteryAwards;
import com.pelneren.qkmedia.data.LotteryInfo;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.BaseResponse;
import com.pelneren.qkmedia.protocol.response.ResponseLotteryHistory;
import com.pelneren.qkmedia.protocol.response.ResponseLotteryHistory.ResponseLotteryInfo;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.LotteryManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkad.view.CustomDialog;
import com.pelneren.qkmedia.view.CustomListView;
import com.pelneren.qkmedia.view.CustomListView.OnLoadMoreListener;
import com.pelneren.qkmedia.view.MyToast;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class LotteryMyNoAwardListFragment extends BaseFragment {

	@ViewInject(id = R.id.tab_lottery_my_award_loading)
	View loadingView;

	@ViewInject(click = "onClick", id = R.id.tab_lottery_my_lottery_error)
	TextView errorView;

	@ViewInject(click = "onClick", id = R.id.tab_lottery_try_again)
	Button tryAgainBtn;

	@ViewInject(click = "onClick", id = R.id.tab_lottery_my_award_list)
	CustomListView awardList;

	@ViewInject(id = R.id.tab_my_award_no)
	LinearLayout noAwardLayout;

	/**
	 * Also acts as a state flag: while it is null, the sub thread reports the next result as a
	 * first page (_ok), and once it is set, as an extra page to append (_show).
	 */
	haveAwardListAdapter listAdapter;
	/**
	 * The same list object the adapter reads from, because the adapter constructor stores its
	 * argument here.
	 */
	ArrayList<ResponseLotteryInfo> lotteryNoAwardHistory = null;

	/**
	 * Paging cursor sent to lotteryHistory; it changes only on a successful reply, which replaces
	 * it with res.page.
	 */
	int begin = 0;
	TaskHandler mSubHandler = null;
	/**
	 * Volatile because the sub thread writes it and onDestroyView reads and quits it on another
	 * thread.
	 */
	volatile Looper mSubLooper = null;
	boolean isNull = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lottery_my_award_list);
	}

	@Override
	public void initFragmentView(View v) {
		// The sub thread creates mSubHandler and sends the first request itself, so the view needs
		// nothing more to start loading.
		SubThread subT = new SubThread();
		subT.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Quitting the Looper makes Looper.loop in SubThread return, so the thread ends with the
		// view.
		if (mSubLooper != null) {
			mSubLooper.quit();
			mSubLooper = null;
		}
	}

	/**
	 * Runs on the sub thread and blocks on the network; it returns null when there is no
	 * LotteryInfo, when the server reports failure, or when any exception is caught and logged.
	 * Callers cannot tell these cases apart.
	 */
	public ArrayList<ResponseLotteryInfo> getlist() {
		ArrayList<ResponseLotteryInfo> retLs = null;
		try {
			LotteryInfo id = LotteryManager.getInstance().getLotteryInfo();
			if (id != null) {
				byte[] sessionArr = AccountManager.getInstance()
						.getSessionByte();
				ResponseLotteryHistory res = ProtocolManager.getInstance()
						.lotteryHistory(sessionArr, id.id, begin, 1L);
				if (res.isSuccess()) {
					// Advances the cursor only on success, so a failed request can be retried at
					// the same position.
					begin = res.page;
					retLs = res.lotteryInfos;
				} else {
					// The UI shows the error state first; processResponseError may then also post
					// the session dialog.
					mHandler.sendEmptyMessage(
							R.id.handle_lottery_get_no_award_error);
					processResponseError(res);
				}
			}
		} catch (ConnectTimeoutException e) {
			Logger.logI(TAG, Consts.LOG_LOTTERY, "网络连接失败");
		} catch (SocketTimeoutException e) {
			Logger.logI(TAG, Consts.LOG_LOTTERY, "响应超时");
		} catch (JSONException e) {
			Logger.logI(TAG, Consts.LOG_LOTTERY, "json错误");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logI(TAG, Consts.LOG_LOTTERY, "未知错误");
		}
		return retLs;
	}

	/**
	 * Called from the sub thread with a failed response; a null or successful response is ignored.
	 */
	private void processResponseError(BaseResponse rsp) {
		if (rsp != null) {
			if (rsp.isSuccess()) {
				return;
			}
			switch (rsp.error) {
			// Error 52 is treated as a lost session: the dialog is posted so it is built through
			// mHandler, then the account is logged out and the network auth state is reset.
			case 52:
				mHandler.postExt(new Runnable() {

					@Override
					public void run() {
						showSessionErrorDialog();
					}
				});
				AccountManager.getInstance().logout();
				NetworkManager.getInstance().resetAuthStateMachine();
				break;
			default:
				Logger.e(TAG, Consts.LOG_LOTTERY,
						" my no award list return error={}", rsp.error);
				break;
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.handle_lottery_show_no_award:
			ArrayList<ResponseLotteryInfo> datas = (ArrayList<ResponseLotteryInfo>) msg.obj;
			if (listAdapter != null && datas != null) {
				lotteryNoAwardHistory.addAll(datas);
				listAdapter.notifyDataSetChanged();
				// A page of fewer than 10 items is taken as the last one, so load-more is turned
				// off.
				if (datas.size() < 10)
					awardList.setCanLoadMore(false);
			}
			// Called even when datas is null, so a failed load-more still clears the list's
			// loading state.
			awardList.onLoadMoreComplete();
			break;
		case R.id.handle_lottery_get_no_award_ok:
			lotteryNoAwardHistory = (ArrayList<ResponseLotteryInfo>) msg.obj;
			// Counted before the filter below, so the last-page test uses the server's page size:
			// 10 returned with 3 unknown awards shows 7 rows and keeps load-more on.
			int pageSize = lotteryNoAwardHistory == null ? 0
					: lotteryNoAwardHistory.size();
			// Drops entries whose awardId LotteryManager cannot resolve; i-- keeps the index on
			// the element that slides into the removed slot.
			for (int i = 0; lotteryNoAwardHistory != null
					&& i < lotteryNoAwardHistory.size(); i++) {
				LotteryAwards la = LotteryManager.getInstance()
						.getAwardsById(lotteryNoAwardHistory.get(i).awardId);
				if (la == null) {
					lotteryNoAwardHistory.remove(i);
					i--;
				}
			}
			if (lotteryNoAwardHistory == null
					|| lotteryNoAwardHistory.size() == 0) {
				noAwardLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				break;
			}
			// The constructor assigns this same list back to lotteryNoAwardHistory, so later
			// appends show up through notifyDataSetChanged.
			listAdapter = new haveAwardListAdapter(getActivity(),
					lotteryNoAwardHistory);
			awardList.setAdapter(listAdapter);
			awardList.setCanRefresh(false);
			if (lotteryNoAwardHistory.size() == 0) {
				noAwardLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				break;
			}
			// Load-more requests go to the sub thread, which uses the current begin cursor.
			awardList.setOnLoadListener(new OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					mSubHandler.sendEmptyMessage(
							R.id.handle_lottery_get_no_award);
				}
			});

			// Example: a first page of 6 items gives pageSize 6, so load-more stays off.
			if (pageSize < 10)
				awardList.setCanLoadMore(false);
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			break;
		case R.id.handle_lottery_get_no_award_error:
			showError();
			break;
		case R.id.handle_lottery_get_no_award_no_register:
			loadingView.setVisibility(View.GONE);
			errorView.setText("请您先登录");
			errorView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Bound by the ViewInject click attributes on the fields above.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_lottery_try_again: {
			((MyAwardActivity) getActivity()).tryAgain();
			break;
		}
		case R.id.tab_lottery_my_lottery_error: {
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			// Retries from the current begin, which is unchanged after a failure.
			mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_no_award);
			break;
		}
		}
	}

	/**
	 * Refresh clears listAdapter so the next result is handled as a first page and replaces the
	 * list; Cancel hands retrying to MyAwardActivity.
	 */
	private void showAwardErrorDialog() {
		String des = getString(R.string.str_lottery_show_award_text_one);
		String des2 = getString(R.string.str_lottery_show_award_text_two);
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(null).setMessage(des + "\n" + des2)
				.setPositiveButton("刷新", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listAdapter = null;
						loadingView.setVisibility(View.VISIBLE);
						mSubHandler.sendEmptyMessage(
								R.id.handle_lottery_get_no_award);
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((MyAwardActivity) getActivity()).tryAgain();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * The Looper is prepared and mSubLooper set before mSubHandler is created, so onDestroyView
	 * can stop this thread once the handler exists.
	 */
	class SubThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();// 初始化Looper对象
			mSubLooper = Looper.myLooper();
			Logger.logI(TAG, Consts.LOG_LOTTERY, "SubThread->runing");
			mSubHandler = new TaskHandler(new MessageProcessor() {

				@Override
				public void handleMessage(Message msg) {
					Message notiUiMsg = null;
					switch (msg.what) {
					// A user who is not logged in gets the login prompt and no request is made.
					case R.id.handle_lottery_get_no_award:
						if (AccountManager.getInstance()
								.getLoginState() == AccountManager.LoginState.LOGIN) {
							ArrayList<ResponseLotteryInfo> listDatas = getlist();
							isNull = false;
							if (listDatas != null) {
								// Picks _ok or _show from whether a first page has already been
								// shown.
								if (listAdapter == null)
									notiUiMsg = mHandler.obtainMessage(
											R.id.handle_lottery_get_no_award_ok,
											listDatas);
								else
									notiUiMsg = mHandler.obtainMessage(
											R.id.handle_lottery_show_no_award,
											listDatas);
								mHandler.sendMessage(notiUiMsg);
							} else {
								// With no adapter yet, the failure shows the error view; with one,
								// a null _show only ends the load-more spinner and a toast is
								// made.
								if (listAdapter == null)
									mHandler.sendEmptyMessage(
											R.id.handle_lottery_get_no_award_error);
								else {
									notiUiMsg = mHandler.obtainMessage(
											R.id.handle_lottery_show_no_award,
											listDatas);
									mHandler.sendMessage(notiUiMsg);
									MyToast.getToast(getActivity(),
											"请检查网络是否连接");
								}
							}
						} else
							mHandler.sendEmptyMessage(
									R.id.handle_lottery_get_no_award_no_register);
						break;
					default:
						break;
					}
				}
			});// 绑定handler到子线程的消息队列
			// Primes the lottery data before the first real request: a null page (failure or no
			// lottery info) triggers a sync. The request below starts again from the first page.
			if (getlist() == null) {
				Logger.i(TAG, Consts.LOG_LOTTERY, "requestLotterySync start");
				try {
					LotteryManager.getInstance().requestLotterySync();
					Logger.i(TAG, Consts.LOG_LOTTERY, "requestLotterySync end");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			begin = 0;

			// Queued before loop() starts; it is handled as soon as the loop runs.
			mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_no_award);

			// Blocks this thread processing mSubHandler messages until onDestroyView quits the Looper.
			Looper.loop();// 让Looper开始工作，从消息队列里取消息进行相应的处理。
		}
	}

	/**
	 * Reads directly from the outer lotteryNoAwardHistory; the mInflater field is set, but rows
	 * are inflated through the activity's inflater service.
	 */
	class haveAwardListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public haveAwardListAdapter(Context context,
				ArrayList<ResponseLotteryInfo> lotterys) {
			mInflater = LayoutInflater.from(context);
			// A null list becomes an empty one, so getCount never sees null.
			if (lotterys != null)
				lotteryNoAwardHistory = lotterys;
			else
				lotteryNoAwardHistory = new ArrayList<ResponseLotteryInfo>();
		}

		@Override
		public int getCount() {
			return lotteryNoAwardHistory.size();
		}

		@Override
		public Object getItem(int arg0) {
			return lotteryNoAwardHistory.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position is the id, so ids follow the list order rather than the records.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Logger.logD(TAG, "", "getView pos = " + position);
			LinearLayout v = (LinearLayout) convertView;
			// Reuses convertView when the list passes one in, and inflates a new row only when it
			// is null.
			if (v == null) {
				LayoutInflater llInflate = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = (LinearLayout) llInflate.inflate(
						R.layout.layout_lottery_my_award_list_item, null);
			}
			LotteryAwards la = LotteryManager.getInstance()
					.getAwardsById(lotteryNoAwardHistory.get(position).awardId);
			TextView name = (TextView) v
					.findViewById(R.id.tab_lottery_my_award_name);
			TextView time = (TextView) v
					.findViewById(R.id.tab_lottery_my_award_time);
			if (la != null) {
				name.setText(la.name);
				// ts is in seconds and is multiplied to milliseconds before formatting, e.g. ts 1
				// gives 1000 ms.
				time.setText("中奖时间:" + UtilHelper.longToTimeStr(
						1000L * lotteryNoAwardHistory.get(position).ts,
						"yyyy-MM-dd HH:mm:ss"));
			} else {
				// Only logs, so the row's text views are left as they were inflated or reused.
				Logger.logE(TAG, Consts.LOG_LOTTERY,
						"getLotteryLatest->未找到对应奖品id={}",
						lotteryNoAwardHistory.get(position).awardId);
			}
			return v;
		}
	}

	/**
	 * Shown after error 52; the positive button opens LoginActivity and the negative button only
	 * dismisses.
	 */
	private void showSessionErrorDialog() {
		String des = getString(R.string.str_lottery_show_session_text_one);
		String des2 = getString(R.string.str_lottery_show_session_text_two);
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(null).setMessage(des + "\n" + des2)
				.setPositiveButton("重新登录", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
