/*
 * Shows the user's won lottery awards as a paged list. A background looper thread, SubThread, runs
 * every fetch through mSubHandler. Each fetch calls getlist, which asks the server for a page
 * starting at begin. The results go back to the fragment's mHandler. The first usable page builds
 * the adapter, later pages are appended to it, and a null result shows the error view or ends the
 * load-more state. begin, listAdapter and lotteryHaveAwardHistory are read and written from both
 * threads.
 */
package com.pelneren.qkmedia.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import com.pelneren.qkmedia.system.AccountManager.LoginState;
import com.pelneren.qkmedia.system.LotteryManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkad.view.CustomDialog;
import com.pelneren.qkad.view.CustomDialog.Builder;
import com.pelneren.qkmedia.view.CustomListView;
import com.pelneren.qkmedia.view.MyToast;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class LotteryMyHaveAwardListFragment extends BaseFragment {
	@ViewInject(click = "onClick", id = R.id.tab_lottery_my_award_list)
	CustomListView awardList;
	/**
	 * Stays null until a first page keeps at least one known award. SubThread checks it to choose
	 * between the ok and show messages, and setUserVisibleHint checks it to decide whether to
	 * request a fetch.
	 */
	haveAwardListAdapter listAdapter;
	/**
	 * The adapter's constructor installs this list, and show messages append to it, so the adapter
	 * and the message branches share one list object.
	 */
	ArrayList<ResponseLotteryInfo> lotteryHaveAwardHistory = null;
	@ViewInject(id=R.id.tab_my_award_no)
	LinearLayout noAwardLayout;
	
	@ViewInject(id = R.id.tab_lottery_my_award_loading)
	View loadingView;
	@ViewInject(click = "onClick", id = R.id.tab_lottery_my_lottery_error)
	TextView errorView;
	
	@ViewInject(click = "onClick", id = R.id.tab_lottery_try_again)
	Button tryAgainBtn;
	
	/**
	 * Paging cursor sent to the server. After each successful fetch it is replaced by
	 * response.page, and it is reset to 0 before the looped first fetch.
	 */
	int begin = 0;
	/**
	 * Null until SubThread has created it on its own looper, and onDestroy quits that looper
	 * through it.
	 */
	TaskHandler mSubHandler = null;
	private SubThread mSubThread = null;
	boolean isNull = false;
	
	/**
	 * Fetches one page of award history starting at begin, with the status mask 6. Returns null
	 * when there is no lottery info, the server reports failure, or any exception is caught.
	 */
	public ArrayList<ResponseLotteryInfo> getlist(){
		ArrayList<ResponseLotteryInfo> infos = null;
		try {
			LotteryInfo lotteryinfo = LotteryManager.getInstance().getLotteryInfo();
			if (lotteryinfo != null) {

				byte[] sessionId = AccountManager.getInstance()
						.getSessionByte();
				ResponseLotteryHistory response = ProtocolManager
						.getInstance().lotteryHistory(sessionId, lotteryinfo.id,
								begin, 6L);
				if (response.isSuccess()) {

					
						// The server's page value becomes the next request's start, so repeated
						// calls walk forward. A failed call leaves begin unchanged and a retry
						// asks for the same page.
						begin = response.page;
						infos= response.lotteryInfos;
					
				} else {
					// The error view is requested here, before the error code is handled. When
					// listAdapter is null, SubThread requests it again after this method returns
					// null.
					mHandler.sendEmptyMessage(R.id.handle_lottery_get_have_award_error);
					processResponseError(response);
				}
			}
		}catch (ConnectTimeoutException e) {
			// Timeouts, JSON errors and any other exception are only logged; infos stays null, so
			// callers treat them the same as no data.
			Logger.logI(TAG, Consts.LOG_LOTTERY,"网络连接失败");
		}catch (SocketTimeoutException e) {
			Logger.logI(TAG, Consts.LOG_LOTTERY,"响应超时");
		} catch (JSONException e) {
			Logger.logI(TAG, Consts.LOG_LOTTERY,"json错误");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logI(TAG, Consts.LOG_LOTTERY,"未知错误");
		}
		return infos;
	}
	
	/**
	 * Runs on the fetch thread because getlist calls it. Code 52 (session expired) logs the
	 * account out and resets the auth state machine. Codes 56 and 4, and any other code, each show
	 * a toast.
	 */
	private void processResponseError(BaseResponse response) {
		if (response != null && !response.isSuccess()) {
			switch (response.error) {
			case 52:// 会话失效
				// The dialog is posted to mHandler to be shown later, so logout and the auth reset
				// below run at once without waiting for the user's choice.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						showSessionErrorDialog();
					}
				});
				AccountManager.getInstance().logout();
				NetworkManager.getInstance().resetAuthStateMachine();
				break;
			case 56:
				MyToast.getToast(getActivity(), "活动已过期").show();
				break;
			case 4:
				MyToast.getToast(getActivity(), "服务器数据库错误").show();
				break;
			default:
				Logger.e(TAG, Consts.LOG_LOTTERY,"lottery history error={}", response.error);
				MyToast.getToast(getActivity(), "获取失败").show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lottery_my_award_list);
	}
	@Override
	public void initFragmentView(View v) {
		
	}
	
	@Override
	public void onDestroy() {
		// mSubHandler is null if the fragment never became visible. Quitting the looper lets
		// Looper.loop in SubThread return, so the thread ends.
		if (mSubHandler != null) {
			mSubHandler.removeCallbacksAndMessages(null);
			mSubHandler.getLooper().quit();
		}
		super.onDestroy();
	}
	/**
	 * Owns a looper so that all fetches run one after another on this thread; a load-more request
	 * made during a fetch waits in its queue.
	 */
	class SubThread extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			Logger.logI(TAG, Consts.LOG_LOTTERY,"SubThread->runing");
			mSubHandler = new TaskHandler(new MessageProcessor() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// A logged-in user gets the next page from begin; any other login state posts
					// the login prompt instead.
					case R.id.handle_lottery_get_have_award:
						if (AccountManager.getInstance().getLoginState() == LoginState.LOGIN) {
							ArrayList<ResponseLotteryInfo> alist = getlist();
							isNull = false;
							if (alist != null) {							
								if(listAdapter == null){									
									Message nmsg = mHandler.obtainMessage(R.id.handle_lottery_get_have_award_ok,
											alist);
									mHandler.sendMessage(nmsg);
								}else{
									Message nmsg =mHandler.obtainMessage(R.id.handle_lottery_show_have_award,
											alist);
									mHandler.sendMessage(nmsg);
								}
							} else {
	  							// With no adapter yet, a null page means the first load failed.
	  							// With an adapter, the show message carries null so the main
	  							// thread only ends the load-more spinner.
	  							if (listAdapter == null) {
	  								mHandler.sendEmptyMessage(R.id.handle_lottery_get_have_award_error);
	  							}else{
	  							Message nmsg =mHandler.obtainMessage(R.id.handle_lottery_show_have_award,
											alist);
									mHandler.sendMessage(nmsg);
									MyToast.getToast(getActivity(), "请检查网络是否连接").show();
	  							}

							}
						} else {
							mHandler.sendEmptyMessage(R.id.handle_lottery_get_no_award_have_register);
						}

						break;
					default:
						break;
					}
				}
			});
			
			// A lottery sync is only requested when this first fetch gives nothing back. The
			// request below starts again from the first page.
			if(getlist()==null){
				Logger.i(TAG, Consts.LOG_LOTTERY,"requestLotterySync start");
				try {
					LotteryManager.getInstance().requestLotterySync();
					Logger.i(TAG, Consts.LOG_LOTTERY,"requestLotterySync end");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			begin = 0;
			mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_have_award);
			// Blocks and serves mSubHandler messages until onDestroy quits this looper.
			Looper.loop();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.handle_lottery_get_have_award_ok:
			lotteryHaveAwardHistory = (ArrayList<ResponseLotteryInfo>) msg.obj;
			// pageSize is counted before unknown awards are filtered out, so load-more depends on
			// what the server sent. Example: 10 rows with 3 unknown leaves 7 shown, and load-more
			// stays on.
			int pageSize = lotteryHaveAwardHistory == null ? 0
					: lotteryHaveAwardHistory.size();
			//删除服务器后台脏数据
			for (int i=0; lotteryHaveAwardHistory!=null && i<lotteryHaveAwardHistory.size(); i++) {
				// Rows whose awardId has no local award are dropped. After a removal, i-- makes
				// the loop check the element that shifted into index i.
				if(LotteryManager.getInstance().getAwardsById(lotteryHaveAwardHistory.get(i).awardId) == null){
					lotteryHaveAwardHistory.remove(i);
					i--;
				}
				
			}
			
			// No adapter is built here, so listAdapter stays null and the next time the tab
			// becomes visible, setUserVisibleHint asks for another fetch.
			if (lotteryHaveAwardHistory == null || lotteryHaveAwardHistory.size()==0) {
				noAwardLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				break;
			}
			listAdapter = new haveAwardListAdapter(getActivity(),
					lotteryHaveAwardHistory);
			awardList.setAdapter(listAdapter);
			awardList.setCanRefresh(false);
			awardList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					//加载历史记录				
						mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_have_award);
					}
				
			});
			
			// A page with fewer than 10 rows is treated as the last page.
			if (pageSize < 10) {
				awardList.setCanLoadMore(false);//记录不够就不让加载
			}
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			break;
		case R.id.handle_lottery_get_have_award_error:
			showError();
			break;
		case R.id.handle_lottery_show_have_award:
			// Appended rows are not checked against getAwardsById as in the ok branch; getView
			// logs the ids it cannot find.
			ArrayList<ResponseLotteryInfo> list = (ArrayList<ResponseLotteryInfo>) msg.obj;
			if (listAdapter != null && list != null) {
				lotteryHaveAwardHistory.addAll(list);
				listAdapter.notifyDataSetChanged();
				if (list.size() < 10) {
					awardList.setCanLoadMore(false);//记录不够就不让加载
				}	
			}
			// Runs even when list is null, so the list always leaves its loading-more state.
			awardList.onLoadMoreComplete();
			break;
		case R.id.handle_lottery_get_no_award_have_register:
			// 未登录
			loadingView.setVisibility(View.GONE);
			// Reused error view as a login prompt; tapping it runs the retry in onClick, which
			// checks the login state again.
			errorView.setText("请您先登录");
			errorView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tapping the error text hides it, shows the spinner and retries the fetch from the current
	 * begin; the try-again button hands the retry to MyAwardActivity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_lottery_try_again:
			((MyAwardActivity) getActivity()).tryAgain();
			break;
		case R.id.tab_lottery_my_lottery_error:
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_have_award);
			break;
		}
	}

	private void showAwardErrorDialog() {
		String message1 = getString(R.string.str_lottery_show_award_text_one);
		String message2 = getString(R.string.str_lottery_show_award_text_two);
		
		Builder builder = new Builder(getActivity());
		builder.setTitle(null)
				.setMessage(message1+"\n"+message2)
				.setPositiveButton("刷新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								listAdapter = null;
								loadingView.setVisibility(View.VISIBLE);
  								mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_have_award);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								((MyAwardActivity) getActivity()).tryAgain();
							}
						});
		CustomDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	private void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Shown after a session-expired response, by then the account is already logged out. The
	 * positive button opens LoginActivity, and cancel only dismisses the dialog.
	 */
	private void showSessionErrorDialog() {
		String message1 = getString(R.string.str_lottery_show_session_text_one);
		String message2 = getString(R.string.str_lottery_show_session_text_two);
		
		Builder builder = new Builder(getActivity());
		builder.setTitle(null)
				.setMessage(message1+"\n"+message2)
				.setPositiveButton("重新登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent i = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(i);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		CustomDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	
	/**
	 * Holds no list of its own: the constructor puts the given list (or a new empty one for null)
	 * into the fragment's field, and getCount, getItem and getView read that field each time.
	 */
	class haveAwardListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public haveAwardListAdapter(Context context,
				ArrayList<ResponseLotteryInfo> lotteryHaveAwardHistory) {
			mInflater = LayoutInflater.from(context);
			if (lotteryHaveAwardHistory != null) {
				LotteryMyHaveAwardListFragment.this.lotteryHaveAwardHistory = lotteryHaveAwardHistory;
			} else {
				LotteryMyHaveAwardListFragment.this.lotteryHaveAwardHistory = new ArrayList<ResponseLotteryInfo>();
			}
		}

		@Override
		public int getCount() {
			return LotteryMyHaveAwardListFragment.this.lotteryHaveAwardHistory
					.size();
		}

		@Override
		public Object getItem(int position) {
			return LotteryMyHaveAwardListFragment.this.lotteryHaveAwardHistory
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Logger.logD(TAG, Consts.LOG_LOTTERY,"getView pos = "+position);
			LinearLayout view;
			// A recycled row is reused instead of inflated again; the cast expects the item
			// layout's root to be a LinearLayout.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (LinearLayout) inflater.inflate(
						R.layout.layout_lottery_my_award_list_item, null);
			} else {
				view = (LinearLayout) convertView;
			}
			// Looks up the award again for every row, because appended rows may have ids with no
			// local award.
			LotteryAwards lawards = LotteryManager
					.getInstance()
					.getAwardsById(
							lotteryHaveAwardHistory.get(position).awardId);
			TextView title = (TextView) view
					.findViewById(R.id.tab_lottery_my_award_name);
			TextView desc = (TextView) view
					.findViewById(R.id.tab_lottery_my_award_time);
			if(lawards != null){				
				title.setText(lawards.name);
				LotteryManager.getInstance()
						.getLotteryInfo();
				// ts is multiplied by 1000 before formatting, so it is read as seconds: a ts of 60
				// becomes 60000 ms, one minute after the epoch.
				String timeStr = UtilHelper.longToTimeStr(
						Long.valueOf(lotteryHaveAwardHistory.get(position).ts) * 1000,
						"yyyy-MM-dd HH:mm:ss");
				desc .setText("中奖时间:" + timeStr);
			}else{
				Logger.logE(TAG, Consts.LOG_LOTTERY,"getView->未找到对应奖品id={}",lotteryHaveAwardHistory.get(position).awardId);
			}
			
			return view;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A fetch is requested only while no adapter exists, and the fetch thread is started only
		// once. Becoming visible again after the list is built does not reload it.
		if (isVisibleToUser && listAdapter == null) {
			// 可见且尚未加载时启动子线程拉取数据
			if (mSubThread == null) {
				mSubThread = new SubThread();
				mSubThread.start();
			} else if (mSubHandler != null) {
				// Reached when the thread already exists but no adapter was built, for example
				// after an empty or failed first load; this fetch continues from the current begin
				// and does not reset it to 0.
				mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_have_award);
			}
		}

	}

	
}
