/*
 * Runs a scratch-card lottery screen. It shows a promotional bill image, downloads the prize data
 * in the background and shows the account's login and check-in state, and it lets the user check
 * in, draw a prize, scratch to reveal it and share the result. Blocking network calls run on
 * SubThread through its own Looper and mSubHandler, and each one posts its result back to
 * mHandler, whose handleMessage updates the views on the UI thread. Account changes arrive through
 * the Observer callback update, which re-renders the account panel. The isDbDownloadComplete and
 * isBillImageClosed flags let the bill's closing and the download's completion happen in either
 * order, and onDestroy stops the sub-thread, pending messages and the download.
 */
package com.pelneren.qkmedia.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.AppTaskActivity;
import com.pelneren.qkmedia.activity.LoginActivity;
import com.pelneren.qkmedia.activity.MyAwardActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.LotteryAwards;
import com.pelneren.qkmedia.data.LotteryInfo;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.BaseResponse;
import com.pelneren.qkmedia.protocol.response.ResponseCheckin;
import com.pelneren.qkmedia.protocol.response.ResponseLatestLotteryList;
import com.pelneren.qkmedia.protocol.response.ResponseLatestLotteryList.ResponseLotteryInfo;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.protocol.response.ResponseLottery;
import com.pelneren.qkmedia.protocol.response.ResponseShare;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.AccountManager.LoginState;
import com.pelneren.qkmedia.system.LotteryManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.GloablDialog;
import com.pelneren.qkmedia.view.GuaGuaKa;
import com.pelneren.qkmedia.view.GuaGuaKa.OnGuaGuaKaCompleteListener;
import com.pelneren.qkmedia.view.LoadingView;
import com.pelneren.qkmedia.view.MarqueeTextView;
import com.pelneren.qkmedia.view.MyToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves both as the AccountManager observer and as the click handler that the ViewInject
 * annotations name with click = "onClick".
 */
public class LotteryFragment extends BaseFragment implements Observer, OnClickListener {
	public final String TAG = getClass().getSimpleName();
	/**
	 * Module tag passed to most of the Logger calls in this class.
	 */
	private static final String mod = "log_lottery";

	@ViewInject(id = R.id.id_lottery_start_lottery_root)
	RelativeLayout lotteryLayout;
	@ViewInject(id = R.id.id_lottery_unlogin_layout)
	RelativeLayout unloginLayout;
	@ViewInject(id = R.id.id_lottery_login_and_uncheckin_layout)
	RelativeLayout loginLayout;
	@ViewInject(id = R.id.id_lottery_login_and_checkin_layout)
	RelativeLayout loginAndCheckinLayout;
	@ViewInject(id = R.id.id_lottery_bill_root)
	RelativeLayout billRoot;
	@ViewInject(id = R.id.id_lottery_root)
	LinearLayout lotteryRoot;
	@ViewInject(id = R.id.id_lottery_bill_image)
	ImageView billImage;

	@ViewInject(id = R.id.id_lottery_lottery_point_consume)
	TextView pointConsume;
	@ViewInject(id = R.id.id_lottery_more_rule, click = "onClick")
	ImageView moreRule;

	@ViewInject(id = R.id.id_lottery_point)
	TextView pointText;
	@ViewInject(id = R.id.id_lottery_bill_waiting)
	LoadingView billWating;
	@ViewInject(id = R.id.id_lottery_scratch_view)
	GuaGuaKa scratchView;
	@ViewInject(id = R.id.id_lottery_start_lottery, click = "onClick")
	Button startLottery;
	@ViewInject(id = R.id.id_lottery_lottery_name)
	private TextView awardsName;
	@ViewInject(id = R.id.id_lottery_bill_close, click = "onClick")
	ImageView billClose;
	@ViewInject(id = R.id.id_lottery_uncheckin_image, click = "onClick")
	ImageView uncheckImage;
	@ViewInject(id = R.id.id_lottery_unlogin_image, click = "onClick")
	ImageView unloginImage;
	/**
	 * The same view id is injected twice: awardLatest registers it for clicks, and latestAward is
	 * the reference that showLotteryLatest writes to.
	 */
	@ViewInject(id = R.id.id_lottery_awrard_latest, click = "onClick")
	MarqueeTextView awardLatest;
	@ViewInject(id = R.id.id_lottery_awrard_latest)
	TextView latestAward;
	@ViewInject(id = R.id.id_lottery_big_awrard, click = "onClick")
	MarqueeTextView bigawards;

	@ViewInject(id = R.id.id_lottery_getpoint_root, click = "onClick")
	LinearLayout getPointsLayout;

	@ViewInject(id = R.id.id_lottery_back_btn, click = "onClick")
	ImageView mBackBtn;

	@ViewInject(click = "onClick", id = R.id.id_lottery_error)
	ImageView errorLayout;

	@ViewInject(id = R.id.id_res_not_found)
	ImageView resNotFound;

	private LotteryInfo lotteryInfo;

	/**
	 * Static social-share service shared by all instances; initShare fills in its content and
	 * platforms, and shareListener is registered on it.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("share", RequestType.SOCIAL);

	/**
	 * Holds the last successful draw response from lotteryBack until showAward applies its
	 * totalPoint and sets it back to null.
	 */
	ResponseLottery lottery = null;

	/**
	 * Set when the user taps login while not logged in, so that showNewUser can show a single
	 * retry toast if the login then fails; showNewUser clears it again.
	 */
	private boolean isClickLogin = false;

	/**
	 * Assigned on SubThread after its Looper is prepared; until then it is null, which is why
	 * loginBack checks it.
	 */
	TaskHandler mSubHandler = null;

	/**
	 * Set in onDestroy; the sub-thread handler drops every message it dequeues once this is true.
	 */
	boolean deastroy = false;
	// 最新中奖信息未获取成功,需要重新获取
	boolean isNeedGetLotteryLatest = false;

	SubThread subThread = null;
	/**
	 * Written by the download worker and read on the UI thread by onCloseBill, which decides from
	 * it whether the lottery panel can be shown yet.
	 */
	boolean isDbDownloadComplete = false;
	boolean isBillImageClosed = false;

	/**
	 * Random token sent with each check-in; checkInBack compares the flag echoed in the response
	 * against it.
	 */
	int checkTime = 0;

	/**
	 * Random token for a draw. It is kept across failed attempts and reset to 0 only after a
	 * successful draw, so the next draw gets a fresh value.
	 */
	int lotteryFlag = 0;

	boolean isInitShare = false;

	/**
	 * Kept so that uninit can cancel the prize download with an interrupt.
	 */
	private Future<?> downloadDbTask;

	/**
	 * UI-thread dispatcher for result messages posted by the sub-thread, by worker tasks and by
	 * the delayed bill-close timer.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.handle_lottery_show_userinfo: {// 显示用户信息
			closeProgressDialog();
			showAccount();
			// A previous latest-winner fetch left nothing to show, so both lists are requested
			// again now that the account state has changed.
			if (isNeedGetLotteryLatest) {
				mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_big_lottery_latest);
				mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_lottery_latest);
			}
			break;
		}
		case R.id.handle_lottery_show_bill: {
			showBill();
			if (lotteryInfo != null) {
				String text = this.getString(R.string.str_lottery_lottery_point);
				// The format string receives the point cost and a line break as its two arguments.
				pointConsume.setText(String.format(text, lotteryInfo.consume, "\n"));
			}
			break;
		}
		case R.id.handle_res_not_found: {
			showResNotFound();
			break;
		}
		case R.id.handle_lottery_close_bill: {
			onCloseBill();
			break;
		}
		case R.id.handle_lottery_show_big_lottery_latest: {
			showBigLotteryLatest(msg);
			break;
		}
		case R.id.handle_lottery_show_lottery_latest: {
			showLotteryLatest(msg);
			break;
		}
		case R.id.handle_lottery_check_in_back: {
			checkInBack(msg);
			break;
		}
		case R.id.handle_lottery_login_back: {
			loginBack(msg);
			break;
		}
		case R.id.handle_lottery_lottery_back: {
			lotteryBack(msg);
			break;
		}
		}
	}

	/**
	 * Returns true only when the network is linked and the state is LOGIN. In the other states it
	 * starts a login flow as a side effect and returns false: UNLOGIN runs autoLogin on the thread
	 * pool behind a progress dialog, LOGINING only shows the dialog, and NEW_USER opens
	 * LoginActivity when showLogin is true. The caller has to act again once the login has
	 * finished.
	 */
	public boolean isLogin(boolean showLogin) {
		boolean isNetLogined = false;
		if (!NetworkManager.getInstance().isLinked()) {
			MyToast.getToast(getActivity(), "无网络,请检查网络设置").show();
		} else {
			LoginState loginState = AccountManager.getInstance().getLoginState();
			switch (loginState) {
			case LOGIN: {
				isNetLogined = true;
				break;
			}
			case UNLOGIN: {
				showProgressDialog("登录中...", true, null);
				ThreadPool.getInstance().submitTask(new Runnable() {

					@Override
					public void run() {
						try {
							final ResponseLogin login = AccountManager.getInstance().autoLogin();
							// Only failures are reported here. A null response also reaches
							// processResponseError, which then just closes the progress dialog
							// without a toast.
							if (login == null || !login.isSuccess()) {
								mHandler.postExt(new Runnable() {

									@Override
									public void run() {
										processResponseError(login);
									}
								});
							}
						} catch (Exception e) {
							mHandler.postExt(new Runnable() {

								@Override
								public void run() {
									MyToast.getToast(getActivity(), "登录失败").show();
								}
							});
							e.printStackTrace();
						}
					}
				});
				break;
			}
			case LOGINING: {
				showProgressDialog("登录中...", true, null);
				break;
			}
			case NEW_USER: {
				if (showLogin) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			}
			}
		}
		return isNetLogined;
	}

	/**
	 * Falls back to the bundled drawable when the stored path is empty or the file is missing. It
	 * then schedules handle_lottery_close_bill after 5000 ms, which runs onCloseBill unless uninit
	 * clears the queue first.
	 */
	private void showBillImage() {
		String billPath = LotteryManager.getInstance().getLotteryImagePath();
		Logger.i(TAG, Consts.LOG_LOTTERY, "billPath={}", billPath);
		if (!TextUtils.isEmpty(billPath) && FileHelper.isExists(billPath)) {
			billImage.setImageURI(Uri.parse(billPath));
		} else {
			billImage.setImageResource(R.drawable.ima_reward);
		}
		mHandler.sendEmptyMessageDelayed(R.id.handle_lottery_close_bill, 5000);
	}

	/**
	 * Maps the login state to one of three panels. UNLOGIN, LOGINING and NEW_USER all share the
	 * not-logged-in panel.
	 */
	private void showAccount() {
		closeProgressDialog();
		LoginState loginState = AccountManager.getInstance().getLoginState();
		Logger.logD(TAG, mod, "showAccount->loginState={}", loginState);
		switch (loginState) {
		case LOGIN: {
			showLoginState();
			break;
		}
		case UNLOGIN:
		case LOGINING:
		case NEW_USER: {
			showNewUser();
			break;
		}
		default:
			break;
		}
	}

	private void showLoginState() {
		Logger.logI(TAG, mod, "showLogined->");
		ResponseLogin account = AccountManager.getInstance().getAccount();
		if (account != null) {
			// A nonzero checkIn on the account selects the checked-in panel, and zero selects the
			// panel with the check-in button.
			if (account.checkIn != 0) {
				showLoginAndChecked();
			} else {
				showLoginUncheck();
			}
		} else {
			Logger.logE(TAG, Consts.LOG_LOTTERY, "showLogined->error:account=null");
		}
	}



	/**
	 * Does what showBillImage does but first requires LotteryManager to hold lottery info. Without
	 * it the bill is not shown, and the error panel is shown through a posted runnable.
	 */
	private void showBill() {

		Logger.logD(TAG, mod, "showBill->begin");

		lotteryInfo = LotteryManager.getInstance().getLotteryInfo();
		if (lotteryInfo != null) {
			billRoot.setVisibility(View.VISIBLE);
			billWating.setVisibility(View.VISIBLE);
			lotteryRoot.setVisibility(View.VISIBLE);
			resNotFound.setVisibility(View.GONE);

			String billPath = LotteryManager.getInstance().getLotteryImagePath();
			billWating.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(billPath) && FileHelper.isExists(billPath)) {
				Logger.i(TAG, Consts.LOG_LOTTERY, "billPath={}", billPath);
				billImage.setImageURI(Uri.parse(billPath));
			} else {
				billImage.setImageResource(R.drawable.ima_reward);
			}

			mHandler.sendEmptyMessageDelayed(R.id.handle_lottery_close_bill, 5000);
		} else {
			Logger.logI(TAG, mod, "showBill->lotteryInfo == null");
			mHandler.postExt(new Runnable() {

				@Override
				public void run() {
					showError();
				}
			});
		}
	}

	/**
	 * Runs on the sub-thread for handle_lottery_login. If no account number is stored it returns
	 * without posting anything. Otherwise the message goes out in finally, so loginBack runs even
	 * when autoLogin throws, and then obj is null.
	 */
	private void login() {
		Logger.logI(TAG, "log_account", "login->begin");
		String phoneNo = AccountManager.getInstance().getAcountNum();
		if (TextUtils.isEmpty(phoneNo)) {
			Logger.logI(TAG, "log_account", "login->error phoneNo={}", phoneNo);
		} else {
			Message message = Message.obtain(mHandler, R.id.handle_lottery_login_back);
			try {
				ResponseLogin login = AccountManager.getInstance().autoLogin();
				message.obj = login;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				message.sendToTarget();
			}
		}

	}

	/**
	 * Runs on the UI thread. A null response is logged as a network failure and a non-success one
	 * goes to processResponseError. In every case, if an earlier latest-winner fetch came back
	 * empty, both lists are requested again.
	 */
	private void loginBack(Message msg) {

		Logger.logI(TAG, "log_account", "loginBack->begin");
		ResponseLogin login = (ResponseLogin) msg.obj;
		if (login != null) {
			if (login.isSuccess()) {
				Logger.logI(TAG, "log_account", "loginBack->login success");
			} else {
				processResponseError(login);
			}
		} else {
			Logger.logI(TAG, "log_account", "loginBack->login failed,net error");
		}
		if (mSubHandler != null && isNeedGetLotteryLatest) {
			mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_big_lottery_latest);
			mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_lottery_latest);
		}
	}

	/**
	 * Runs on the sub-thread and sends check_in_back in every case. The obj is null when the state
	 * is not LOGIN or the call throws, and checkInBack turns that into a failure toast.
	 */
	private void checkIn() {

		Logger.logI(TAG, mod, "checkIn->");
		Message message = Message.obtain(mHandler, R.id.handle_lottery_check_in_back);
		LoginState loginState = AccountManager.getInstance().getLoginState();
		if (loginState == LoginState.LOGIN) {
			// A new token is drawn for every attempt, so a response whose flag matches belongs to
			// this request.
			checkTime = Math.abs(new Random().nextInt());
			byte[] session = AccountManager.getInstance().getSessionByte();
			try {
				ResponseCheckin checkIn = ProtocolManager.getInstance().checkIn(session, checkTime);
				message.obj = checkIn;
			} catch (Exception e) {
				Logger.logE(TAG, mod, "checkIn->exception");
				e.printStackTrace();
			}
		}
		message.sendToTarget();
	}

	/**
	 * Example: if checkTime is 12345 and the response flag is 12345, the toast reports the points
	 * gained; any other flag gives the "already checked in" toast. On success the account is
	 * marked checked and takes the server's total, and the method returns with the check-in image
	 * still unclickable. Each failure path re-enables that image, which onClickCheckIn had
	 * disabled.
	 */
	private void checkInBack(Message msg) {
		Logger.logD(TAG, Consts.LOG_LOTTERY, "checkInBack->begin");
		closeProgressDialog();
		ResponseCheckin checkIn = (ResponseCheckin) msg.obj;
		if (checkIn != null) {
			if (checkIn.isSuccess()) {
				if (checkIn.flag == checkTime) {
					MyToast.getToast(getActivity(), "签到成功," + "新增" + checkIn.point + "积分").show();
				} else {
					MyToast.getToast(getActivity(), "你已签过到了").show();
				}
				AccountManager.getInstance().setChecked(true);
				AccountManager.getInstance().setPoint(checkIn.totalPoint);
				return;
			} else {
				Logger.logE(TAG, Consts.LOG_LOTTERY, "checkInBack->isSuccess=false");
				processResponseError(checkIn);
			}
		} else {
			Logger.logE(TAG, Consts.LOG_LOTTERY, "checkInBack->responseCheckIn=null");
			MyToast.getToast(getActivity(), "签到失败").show();
		}
		uncheckImage.setClickable(true);
	}

	/**
	 * Runs on the sub-thread. NEW_USER sends the anonymous session stored in preferences, decoded
	 * from hex, and the other states send the account session. Winners whose awardId is missing
	 * from the local prize table are skipped. The assembled text, which is empty after an
	 * exception, is posted to the UI; an empty string makes showBigLotteryLatest request a
	 * refetch.
	 */
	private void getBigLotteryLatest() {
		Logger.logD(TAG, Consts.LOG_LOTTERY, "getBigLotteryLatest->begin");
		String big_awards = "";
		LotteryInfo lotteryInfo = LotteryManager.getInstance().getLotteryInfo();

		if (lotteryInfo != null) {
			try {
				byte[] session = null;
				if (AccountManager.getInstance().getLoginState() == LoginState.NEW_USER) {
					session = UtilHelper.hexStringToByte(MyPreference.getAnonymousSession(getActivity()));
				} else {
					session = AccountManager.getInstance().getSessionByte();
				}
				long lotteryId = lotteryInfo.id;
				ResponseLatestLotteryList result = ProtocolManager.getInstance().lotteryLatest(session, lotteryId, 1, 10, 0L);
				if (result != null) {
					if (!result.isSuccess()) {
						// A non-success response posts nothing, so isNeedGetLotteryLatest keeps
						// whatever value it had.
						return;
					}
					List<ResponseLotteryInfo> list = result.lotteryInfos;
					for (int i = 0; list != null && i < list.size(); i++) {
						ResponseLotteryInfo responseLottery = list.get(i);
						LotteryAwards awards = LotteryManager.getInstance().getAwardsById(responseLottery.awardId);
						if (awards != null) {
							String name = awards.name;
							String phoneNumber = responseLottery.phoneNum;
							big_awards += "最新大奖" + name + "得主:" + phoneNumber + "  ";
						} else {
							Logger.logE(TAG, mod, "getBigLotteryLatest->未找到对应奖品id={}", responseLottery.awardId);
						}
					}
				}
			} catch (Exception e) {
				Logger.logE(TAG, mod, "getBigLotteryLatest->exception");
				e.printStackTrace();
			}

			Message message = Message.obtain(mHandler, R.id.handle_lottery_show_big_lottery_latest);
			message.obj = big_awards;
			// Placed at the front of the UI queue so it is handled before messages that are
			// already pending.
			mHandler.sendMessageAtFrontOfQueue(message);
		} else {
			Logger.logE(TAG, Consts.LOG_LOTTERY, "getBigLotteryLatest->error lotteryInfo = null");
		}
	}

	/**
	 * Runs on the sub-thread, and its message goes out in finally. The obj is null when lottery
	 * info is missing or the call throws, and lotteryBack reports that as a network error.
	 */
	private void lottery() {
		Logger.logI(TAG, mod, "lottery->begin");
		Message message = Message.obtain(mHandler, R.id.handle_lottery_lottery_back);

		ResponseLottery lottery = null;
		try {
			byte[] session = AccountManager.getInstance().getSessionByte();
			// 奖品库
			LotteryInfo lotteryInfo = LotteryManager.getInstance().getLotteryInfo();

			// Reusing a nonzero flag means a retry after a failed or lost response sends the same
			// token as the attempt before it.
			if (lotteryFlag == 0) {
				lotteryFlag = Math.abs(new Random().nextInt());
			}
			if (lotteryInfo != null) {
				lottery = ProtocolManager.getInstance().lottery(session, lotteryInfo.id, lotteryFlag);
				if (lottery != null && lottery.isSuccess()) {
					lotteryFlag = 0;
				}
			}

		} catch (Exception e) {
			Logger.logE(TAG, mod, "lottery->Exception");
			e.printStackTrace();
		} finally {
			message.obj = lottery;
			message.sendToTarget();
		}
	}

	/**
	 * Runs on the UI thread. On success it hides the start layout, reveals the scratch card and
	 * the prize name beneath it, and keeps the response for showAward. A failure such as error 53
	 * goes to processResponseError, which opens the get-points dialog for that code.
	 */
	private void lotteryBack(final Message msg) {
		final ResponseLottery lottery = msg == null ? null : (ResponseLottery) msg.obj;
		closeProgressDialog();
		if (lottery == null) {
			MyToast.getToast(getActivity(), getActivity().getString(R.string.str_net_error)).show();
			return;
		}
		if (lottery.isSuccess()) {
			lotteryLayout.setVisibility(View.INVISIBLE);
			scratchView.setVisibility(View.VISIBLE);
			awardsName.setVisibility(View.VISIBLE);
			this.lottery = lottery;
		} else {
			processResponseError(lottery);
			return;
		}
		// set awards name
		if (lottery != null) {
			LotteryAwards curAwards = LotteryManager.getInstance().getAwardsById(lottery.awardId);
			LotteryInfo lotteryInfo = LotteryManager.getInstance().getLotteryInfo();
			if (curAwards != null) {
				if (lotteryInfo != null) {
					MyToast.getToast(getActivity(), "消耗掉" + lotteryInfo.consume + "积分").show();
					ResponseLogin login = AccountManager.getInstance().getAccount();
					// Deducts the cost locally until showAward applies the server total. Example:
					// 100 points with a consume of 20 shows 80.
					AccountManager.getInstance().setPoint(login.points - lotteryInfo.consume);
				}
				// The name is kept both as text and as the tag; showAward reads the tag to decide
				// whether a prize was won.
				awardsName.setText(curAwards.name);
				awardsName.setTag(curAwards);
			} else {
				// 本地未找到此奖品
				awardsName.setText("");
				awardsName.setTag(null);
				Logger.logE(TAG, mod, "lotteryBack->未找到此奖品");
			}
		} else {
			Logger.logE(TAG, mod, "lotteryBack->data error lottery=null");
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from worker threads. It closes the progress
	 * dialog first, and feedback is shown only for non-success responses. Error 52 shows the
	 * session dialog, logs out and resets the auth state machine, 53 opens the get-points dialog,
	 * and codes not listed only close the dialog. The catch also covers getActivity() returning
	 * null once the fragment is detached.
	 */
	private void processResponseError(final BaseResponse response) {
		try {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					closeProgressDialog();
					if (response != null && !response.isSuccess()) {
						switch (response.error) {
						case 1:
							MyToast.getToast(getActivity(), "未知错误").show();
							break;
						case 3:
							Logger.e(TAG, Consts.LOG_LOTTERY, "参数错误");
							MyToast.getToast(getActivity(), "参数错误").show();
							break;
						case 4:
							MyToast.getToast(getActivity(), "服务器数据库错误").show();
							break;
						case 5:
							MyToast.getToast(getActivity(), getString(R.string.str_error_system_busy)).show();
							break;
						case 52:
							GloablDialog.showSessionErrorDialog(getActivity());
							AccountManager.getInstance().logout();
							NetworkManager.getInstance().resetAuthStateMachine();
							break;
						case 53:
							showGetPointsDialog();
							break;
						case 56:
							MyToast.getToast(getActivity(), "活动已过期").show();
							break;
						case 80: {
							MyToast.getToast(getActivity(), "服务器繁忙").show();
							break;
						}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the sub-thread, and only when logged in. It passes the Bundle's "way" value, the
	 * literal "client" and the "who" value to ProtocolManager.share; shareListener fills "way"
	 * with the platform name and "who" with "unknown". Any success applies the server's total
	 * points, but the reward toast appears only when points are positive and shareCount is 1. A
	 * null response shows a network error, and a non-success response shows nothing.
	 */
	private void share(Message msg) {
		LoginState loginState = AccountManager.getInstance().getLoginState();
		Bundle data = msg.getData();

		String registerLink = "";
		String platform = "";
		if (data != null) {
			registerLink = data.getString("way");
			platform = data.getString("who");
		}
		try {
			if (loginState == LoginState.LOGIN) {
				byte[] session = AccountManager.getInstance().getSessionByte();
				final ResponseShare responseShare = ProtocolManager.getInstance().share(session, registerLink, "client", platform);
				if (responseShare != null) {
					if (responseShare.isSuccess()) {
						// UI
						mHandler.postExt(new Runnable() {

							@Override
							public void run() {
								AccountManager.getInstance().setPoint(responseShare.totalPoint);
								if (responseShare.point > 0 && responseShare.shareCount == 1) {
									MyToast.getToast(getActivity(), "分享成功,送你" + responseShare.point + "积分").show();
								}
							}
						});
					}
				} else {
					mHandler.postExt(new Runnable() {

						@Override
						public void run() {
							MyToast.getToast(getActivity(), "领取积分失败，网络错误！").show();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// ------------------------------------------User
	// operator-----------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_lottery_back_btn: {
			getActivity().finish();
			break;
		}
		case R.id.id_lottery_unlogin_image: {
			UmengLog.lotteryClick(UmengLog.LotteryPlace.login_button);
			onClickRegister();
			break;
		}
		case R.id.id_lottery_uncheckin_image: {
			onClickCheckIn(v);
			break;
		}
		case R.id.id_lottery_getpoint_root: {
			UmengLog.lotteryClick(UmengLog.LotteryPlace.get_point_button);
			if (isLogin(true)) {
				Intent intent = new Intent(getActivity(), AppTaskActivity.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.id_lottery_more_rule: {
			onClickMoreRules();
			break;
		}
		case R.id.id_lottery_start_lottery: {
			UmengLog.lotteryClick(UmengLog.LotteryPlace.start_lottery_button);
			onClickLottery();
			break;
		}
		case R.id.id_lottery_bill_close: {
			onCloseBill();
			break;
		}
		case R.id.id_lottery_error: {
			// Retry after a failed download: hides the error image, shows the spinner and starts
			// the download again.
			errorLayout.setVisibility(View.INVISIBLE);
			billWating.setVisibility(View.VISIBLE);
			downloadDb();
			break;
		}
		}
	}

	/**
	 * Reached from the 5000 ms timer or from the close button, so it can run twice; a second run
	 * repeats the same visibility changes. If the download has already finished, the lottery or
	 * error panel is shown here; otherwise the spinner stays until the download's posted runnable
	 * sees isBillImageClosed.
	 */
	private void onCloseBill() {
		Logger.d(TAG, mod, "begin isDbDownloadComplete={}", isDbDownloadComplete);
		isBillImageClosed = true;
		billRoot.setVisibility(View.GONE);
		if (isDbDownloadComplete) {
			if (!downloadDbSuccess()) {
				showError();
			} else {
				lotteryRoot.setVisibility(View.VISIBLE);
			}
		} else {
			billWating.setVisibility(View.VISIBLE);
		}
	}

	// ----------------------Click Event
	// Operator--------------------------------------

	private void onClickRegister() {
		// Works like the login part of isLogin, but sets isClickLogin so that a failed login
		// produces a retry toast through showNewUser. The LOGIN state has no case and does
		// nothing.
		LoginState loginState = AccountManager.getInstance().getLoginState();
		switch (loginState) {
		case UNLOGIN: {
			isClickLogin = true;
			showProgressDialog("正在登录...", true, null);
			ThreadPool.getInstance().submitTask(new Runnable() {

				@Override
				public void run() {
					ResponseLogin login = null;
					try {
						login = AccountManager.getInstance().autoLogin();
						if (login != null) {
							if (login.isSuccess()) {
								mHandler.postExt(new Runnable() {

									@Override
									public void run() {
										closeProgressDialog();
									}
								});
							} else {
								processResponseError(login);
							}
						}
					} catch (Exception e) {
						Logger.e(TAG, mod, "exception in auto login");
						e.printStackTrace();
					} finally {
						// A null response covers both a thrown exception and autoLogin returning
						// null; either one closes the dialog with a "登录失败" toast.
						if (login == null) {
							mHandler.postExt(new Runnable() {

								@Override
								public void run() {
									closeProgressDialog();
									MyToast.getToast(getActivity(), "登录失败").show();
								}
							});
						}
					}
				}
			});
			break;
		}
		case LOGINING: {
			isClickLogin = true;
			showProgressDialog("正在登录...", true, null);
			break;
		}
		case NEW_USER: {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	private void downloadDb() {
		// Worker task that syncs the prize data, marks the download complete, queues both
		// latest-winner fetches and posts a UI update. That update shows the lottery or error
		// panel only if the bill has already been closed; otherwise onCloseBill does it later. A
		// FileNotFoundException switches to the resource-not-found panel instead.
		downloadDbTask = ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					// 下载奖品到本地
					LotteryManager.getInstance().requestLotterySync();
					Logger.logI(TAG, mod, "download db end isBillImageClosed={}", isBillImageClosed);
					// Set before the UI runnable is posted, so an onCloseBill that runs after this
					// point takes the finished-download path.
					isDbDownloadComplete = true;
					// 获取最新大奖和中奖
					mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_big_lottery_latest);
					mSubHandler.sendEmptyMessage(R.id.handle_lottery_get_lottery_latest);

					mHandler.postExt(new Runnable() {

						@Override
						public void run() {
							billWating.setVisibility(View.GONE);
							if (isBillImageClosed) {
								Logger.logI(TAG, mod, "showBill->lotteryInfo == null");
								if (!downloadDbSuccess()) {
									showError();
								} else {
									lotteryRoot.setVisibility(View.VISIBLE);
								}
							}
						}
					});
				} catch (FileNotFoundException e) {
					mHandler.sendEmptyMessage(R.id.handle_res_not_found);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Success means LotteryManager now holds lottery info. As a side effect it refreshes the
	 * lotteryInfo field and posts the point-cost text for the UI thread.
	 */
	private boolean downloadDbSuccess() {
		boolean success = true;
		lotteryInfo = LotteryManager.getInstance().getLotteryInfo();
		if (lotteryInfo != null) {
			mHandler.postExt(new Runnable() {

				@Override
				public void run() {
					String text = LotteryFragment.this.getString(R.string.str_lottery_lottery_point);
					pointConsume.setText(String.format(text, lotteryInfo.consume, "\n"));
				}
			});
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Registers as an account observer so that later changes re-render the panels, and renders
	 * right away only when already logged in. When the scratch card is fully scratched, the prize
	 * dialog opens with the name currently shown.
	 */
	private void init() {
		AccountManager.getInstance().addObserver(this);
		if (AccountManager.getInstance().getLoginState() == LoginState.LOGIN) {
			showAccount();
		}
		scratchView.setOnGuaGuaKaCompleteListener(new OnGuaGuaKaCompleteListener() {
			@Override
			public void complete() {
				showAward(awardsName.getText().toString());
			}
		});
	}

	private void onClickCheckIn(View v) {
		boolean isLogin = isLogin(false);
		if (!isLogin) {
			MyToast.getToast(getActivity(), "请先登录").show();
		} else {
			// Disabled to block repeated taps while the request is in flight; checkInBack on
			// failure or showLoginUncheck re-enables it.
			v.setClickable(false);
			showProgressDialog("正在签到...", true, null);
			mSubHandler.sendEmptyMessage(R.id.handle_lottery_check_in);
		}
	}

	/**
	 * When not logged in, isLogin(true) starts the appropriate login flow. Example: with 15 points
	 * and a consume of 20 the get-points dialog opens. With no lottery info the draw is still
	 * requested, lottery() posts null, and the user sees the network error toast.
	 */
	private void onClickLottery() {
		if (AccountManager.getInstance().getLoginState() != LoginState.LOGIN) {
			isLogin(true);
		} else {
			int point = AccountManager.getInstance().getAccount().points;
			LotteryInfo lotteryInfo = LotteryManager.getInstance().getLotteryInfo();
			if (lotteryInfo != null && point < lotteryInfo.consume) {
				showGetPointsDialog();
			} else {
				showProgressDialog("请稍候..", true, null);
				mSubHandler.sendEmptyMessage(R.id.handle_lottery_lottery);
			}
		}
	}

	/**
	 * The rules fragment is added over id_lottery_content with a back-stack entry, so Back removes
	 * it. commitAllowingStateLoss also commits after the activity has saved its state.
	 */
	private void onClickMoreRules() {
		LotteryMoreRulesFragment rulesFragment = new LotteryMoreRulesFragment();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		transaction.add(R.id.id_lottery_content, rulesFragment, "LotteryMoreRulesFragment");
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		Logger.logI(TAG, Consts.LOG_LOTTERY, "clickMoreRules");
	}

	private void onClickMyWards() {
		boolean isLogin = isLogin(true);
		if (isLogin) {
			getActivity().startActivity(new Intent(getActivity(), MyAwardActivity.class));
			Logger.logI(TAG, Consts.LOG_LOTTERY, "clickMyAward");
		}
	}


	// ----------------------------SubRoutine--------------------------------------
	AlertDialog awardsDialog = null;

	/**
	 * Guards showAward against opening two dialogs: getAndSet returns the previous value, and
	 * onCoseAwardDialog resets it.
	 */
	AtomicBoolean dialogShow = new AtomicBoolean(false);

	/**
	 * Can be reached from the close image, either button or cancel. When awardsDialog is already
	 * null, only the guard flag is cleared. Otherwise it dismisses the dialog, resets the card,
	 * restores the start layout and hides the card and the prize name.
	 */
	private void onCoseAwardDialog() {
		dialogShow.getAndSet(false);
		if (awardsDialog != null) {
			if (awardsDialog.isShowing()) {
				awardsDialog.dismiss();
			}
			awardsDialog = null;
			scratchView.reset();
			lotteryLayout.setVisibility(View.VISIBLE);
			scratchView.reset();
			scratchView.setVisibility(View.INVISIBLE);
			awardsName.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Replaces the locally deducted points with the stored draw's server total and then clears the
	 * draw. The dialog is shown first and then given the display's full width and a custom layout.
	 * A null tag, a prize with num 0 or an empty name gives the no-prize variant, whose two
	 * buttons only close the dialog.
	 */
	private void showAward(final String str) {
		if (dialogShow.getAndSet(true)) {
			Logger.logI(TAG, mod, "showAward-> have show return.");
			return;
		}
		if (lottery != null) {
			// update points
			AccountManager.getInstance().setPoint(lottery.totalPoint);
			lottery = null;
		}
		awardsDialog = new AlertDialog.Builder(getActivity()).create();
		awardsDialog.show();
		Window window = awardsDialog.getWindow();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth();
		window.setAttributes(lp);
		window.setContentView(R.layout.layout_lottery_show_award);

		ImageView iamgeView = (ImageView) window.findViewById(R.id.id_award_image);
		TextView lineOne = (TextView) window.findViewById(R.id.tab_lottery_show_award_text_one);
		TextView lineTwo = (TextView) window.findViewById(R.id.tab_lottery_show_award_text_two);
		ImageView closeView = (ImageView) window.findViewById(R.id.id_lottery_close_award);
		Button button1 = (Button) window.findViewById(R.id.tab_lottery_try_again);
		Button button2 = (Button) window.findViewById(R.id.tab_lottery_share);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCoseAwardDialog();
			}
		});
		awardsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				onCoseAwardDialog();

			}
		});
		LotteryAwards curAwards = (LotteryAwards) awardsName.getTag();
		if (curAwards == null || (curAwards != null && curAwards.num == 0) || TextUtils.isEmpty(str)) {
			lineOne.setText(getString(R.string.str_lottery_dialog_no_award_line_one));
			lineTwo.setText(getString(R.string.str_lottery_dialog_no_award_line_two));
			iamgeView.setImageResource(R.drawable.pp3);
			button1.setText(getString(R.string.str_lottery_dialog_no_award_button_left));
			button2.setText(getString(R.string.str_lottery_dialog_no_award_button_right));
			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onCoseAwardDialog();
				}
			});
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onCoseAwardDialog();
				}
			});
		} else {
			lineOne.setText(getString(R.string.str_lottery_dialog_award_pre) + str);
			lineTwo.setText(getString(R.string.str_lottery_dialog_award_text_line_two));
			iamgeView.setImageResource(R.drawable.pp2);
			button1.setText(getString(R.string.str_lottery_show_award_try_again));
			button2.setText(getString(R.string.str_lottery_show_award_share));

			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onCoseAwardDialog();
				}
			});
			// Closes the dialog, builds the share content for this prize, limits the share board
			// to six platforms and opens it.
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onCoseAwardDialog();
					initShare(str);

					SocializeConfig config = mController.getConfig();
					config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS);
					mController.setConfig(config);
					mController.openShare(getActivity(), false);
				}
			});
		}
	}


	/**
	 * Full-width custom dialog shown when points do not cover a draw; its text is formatted with a
	 * line break, and the paipai view closes it and opens AppTaskActivity.
	 */
	private void showGetPointsDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth();
		window.setAttributes(lp);
		window.setContentView(R.layout.layout_lottery_show_way);
		ImageView closeView = (ImageView) window.findViewById(R.id.id_lottery_close_award);
		TextView textOne = (TextView) window.findViewById(R.id.id_lottery_dialog_nopoint_content);
		textOne.setText(String.format(this.getString(R.string.str_lottery_show_way_text_one), "\n"));
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		View paipai = window.findViewById(R.id.id_lottery_paipai);
		paipai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent(getActivity(), AppTaskActivity.class);
				startActivity(intent);
			}
		});
	}


	/**
	 * Shows only the checked-in panel and refreshes the points text.
	 */
	private void showLoginAndChecked() {
		Logger.logI(TAG, mod, "showLoginAndChecked->");
		loginAndCheckinLayout.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		unloginLayout.setVisibility(View.GONE);
		showPoints();
	}

	/**
	 * Shows only the check-in panel and makes its check-in image tappable again.
	 */
	private void showLoginUncheck() {
		Logger.logI(TAG, mod, "showLoginUncheck->");
		loginLayout.setVisibility(View.VISIBLE);
		uncheckImage.setClickable(true);
		unloginLayout.setVisibility(View.GONE);
		loginAndCheckinLayout.setVisibility(View.GONE);
		showPoints();
	}


	/**
	 * Shows the login panel with "*" in place of points, and turns a pending isClickLogin into a
	 * one-time failure toast.
	 */
	private void showNewUser() {
		Logger.logI(TAG, mod, "showNewUser->");
		unloginImage.setClickable(true);
		unloginLayout.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		loginAndCheckinLayout.setVisibility(View.GONE);
		pointText.setText("*");


		if (isClickLogin) {
			MyToast.getToast(getActivity(), "登录失败,点击重试").show();
			isClickLogin = false;
		}
	}

	/**
	 * Shows "0" when the account is missing.
	 */
	private void showPoints() {
		ResponseLogin account = AccountManager.getInstance().getAccount();
		if (account != null) {
			pointText.setText("" + account.points);
		} else {
			Logger.logE(TAG, Consts.LOG_LOTTERY, "showLoginUncheck->account == null");
			pointText.setText("0");
		}
	}

	/**
	 * Clears the sub-thread's queue and quits its Looper, so no further network jobs run. It also
	 * removes pending UI messages such as the delayed bill close, cancels the download with an
	 * interrupt and stops observing the account.
	 */
	private void uninit() {
		
		if (mSubHandler != null) {
			mSubHandler.removeCallbacksAndMessages(null);
			mSubHandler.getLooper().quit();
		}
		mHandler.removeCallbacksAndMessages(null);
		if(downloadDbTask != null) {
			downloadDbTask.cancel(true);
		}
		AccountManager.getInstance().deleteObserver(LotteryFragment.this);
	}

	/**
	 * Runs on the sub-thread and chooses the session the same way getBigLotteryLatest does. It
	 * posts a message in every case, with "" when info is missing, the call fails or the list is
	 * empty. showLotteryLatest treats only a null obj as failure, so an empty string still clears
	 * isNeedGetLotteryLatest.
	 */
	void getLatestLottery() {
		Logger.logI(TAG, mod, "getLotteryLatest->begin");
		String latestStr = "";
		LotteryInfo lotteryInfo = LotteryManager.getInstance().getLotteryInfo();
		if (lotteryInfo != null) {
			byte[] session = null;
			if (AccountManager.getInstance().getLoginState() == LoginState.NEW_USER) {
				session = UtilHelper.hexStringToByte(MyPreference.getAnonymousSession(getActivity()));
			} else {
				session = AccountManager.getInstance().getSessionByte();
			}
			try {
				ResponseLatestLotteryList result = ProtocolManager.getInstance().lotteryLatest(session, lotteryInfo.id, 0, 30, 0L);
				if (result != null && result.isSuccess()) {
					List<ResponseLotteryInfo> list = result.lotteryInfos;
					for (int i = 0; list != null && i < list.size(); i++) {
						ResponseLotteryInfo responseLottery = list.get(i);
						LotteryAwards awards = LotteryManager.getInstance().getAwardsById(responseLottery.awardId);
						if (awards != null) {
							latestStr += responseLottery.phoneNum + "刮到了" + awards.name + "  ";
						} else {
							Logger.logE(TAG, mod, "getLotteryLatest->未找到对应奖品id={}", responseLottery.awardId);
						}
					}
					if (list != null && list.size() == 0) {
						latestStr = "";
					}
				}
			} catch (Exception e) {
				Logger.logE(TAG, mod, "getLotteryLatest->exception");
				e.printStackTrace();
			}
		}
		Message message = Message.obtain(mHandler, R.id.handle_lottery_show_lottery_latest);
		message.obj = latestStr;
		mHandler.sendMessageAtFrontOfQueue(message);
	}

	/**
	 * The sub-thread is started before downloadDb, whose worker sends the latest-winner requests
	 * to mSubHandler once the sync returns.
	 */
	@Override
	public void initFragmentView(View fragmentView) {
		subThread = new SubThread();
		subThread.start();
		init();
		showBillImage();
		downloadDb();
	}

	/**
	 * Reads the portal URL, the WeChat share id and the WeChat download URL from the manifest
	 * meta-data; the download URL falls back to the portal URL when empty, and all three stay null
	 * if the package is not found. The share text is formatted from the quoted award name and the
	 * portal URL. It then sets up Sina, QZone, QQ, WeChat and WeChat Circle content on the shared
	 * controller.
	 */
	public void initShare(String awardName) {
		String name = "\"" + awardName + "\"";
		String qqShareId = this.getResources().getString(R.string.qq_share_id);
		String qqShareKey = this.getResources().getString(R.string.qq_share_key);

		Logger.logV(TAG, "log_share", "share");
		String contentUrl = null;
		String weixinShareId = null;
		String weixinDownloadUrl = null;
		try {
			Context context = getActivity();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			contentUrl = info.metaData.getString("DIFI_PORTAL_URL");
			weixinShareId = info.metaData.getString("WEIXIN_SHARE_ID");
			weixinDownloadUrl = info.metaData.getString("WEIXIN_APP_DOWNLOAD_URL");
			if (TextUtils.isEmpty(weixinDownloadUrl)) {
				weixinDownloadUrl = contentUrl;
			}
		} catch (NameNotFoundException e) {
			Logger.logE(TAG, "log_share", "share->error:NameNotFoundException");
			e.printStackTrace();
		}
		mController.registerListener(shareListener);
		String appname = getResources().getString(R.string.app_name);
		String shareText = String.format(getResources().getString(R.string.str_share), name, contentUrl);
		UMImage shareIcon = new UMImage(getActivity(), R.drawable.share);

		SocializeConfig mSocializeConfig = mController.getConfig();
		mSocializeConfig.setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
		mSocializeConfig.setSsoHandler(new SinaSsoHandler());

		mController.setShareContent(shareText);
		// 设置qq空间分享内容
		mController.setAppWebSite(SHARE_MEDIA.QZONE, contentUrl);

		// 设置分享图片
		mController.setShareMedia(shareIcon);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareText);
		qqShareContent.setTitle(appname);
		qqShareContent.setShareImage(new UMImage(getActivity(), R.drawable.share));
		qqShareContent.setTargetUrl(contentUrl);
		mController.setShareMedia(qqShareContent);

		QZoneSsoHandler.setTargetUrl(contentUrl);
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(getActivity(), qqShareId, qqShareKey));

		mSocializeConfig.supportQQPlatform(getActivity(), qqShareId, qqShareKey, contentUrl, false);

		UMWXHandler weixin = mSocializeConfig.supportWXPlatform(getActivity(), weixinShareId, weixinDownloadUrl);
		mSocializeConfig.supportWXCirclePlatform(getActivity(), weixinShareId, weixinDownloadUrl);

		weixin.setWXTitle(shareText);
		weixin.setContentURL(weixinDownloadUrl);
		WeiXinShareContent weixinContent = new WeiXinShareContent(shareText);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容

		CircleShareContent circleMedia = new CircleShareContent(new UMImage(getActivity(), R.drawable.share));

		circleMedia.setTitle(shareText);
		circleMedia.setShareContent(shareText);
		mController.setShareMedia(circleMedia);

		Logger.logV(TAG, "log_share", "set->contentUrl={}", contentUrl);
	}


	/**
	 * An eCode of 200 counts as success and is forwarded to share on the sub-thread, with "way"
	 * set to the platform's enum name and "who" set to "unknown"; any other code shows a failure
	 * toast.
	 */
	SnsPostListener shareListener = new SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			Logger.logI(TAG, "log_share", "onComplete->eCode={} (200is success),platform={}", eCode, platform);
			if (eCode == 200) {
				Message message = Message.obtain(mSubHandler, R.id.handle_lottery_share);
				Bundle data = new Bundle();
				// 分享平台
				data.putString("way", platform.name());
				data.putString("who", "unknown");
				message.setData(data);
				message.sendToTarget();
			} else {
				// 非成功,提示信息给用户
				MyToast.getToast(getActivity(), "分享失败").show();
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.umeng.socialize.controller.impl.c.c_4 = null;
		setContentView(R.layout.layout_lottery_main);
	}



	/**
	 * The flag is set before uninit, so messages that the sub-thread dequeues after this point are
	 * dropped.
	 */
	@Override
	public void onDestroy() {
		deastroy = true;
		uninit();
		super.onDestroy();
	}



	/**
	 * Prepares a Looper, creates mSubHandler to run the network jobs, queues an automatic login
	 * when the state is UNLOGIN, and then loops until uninit quits the Looper.
	 */
	class SubThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			Logger.logD(TAG, "log_lifecycle_time", "SubThread->runing");
			mSubHandler = new TaskHandler(new MessageProcessor() {

				@Override
				public void handleMessage(Message msg) {
					if (deastroy) {
						Logger.logD(TAG, Consts.LOG_LOTTERY, "handleMessage->have destroyed  don't handle message.return");
						return;
					}

					switch (msg.what) {
					case R.id.handle_lottery_check_in: {
						checkIn();
						break;
					}
					case R.id.handle_lottery_lottery: {
						lottery();
						break;
					}
					case R.id.handle_lottery_share: {
						share(msg);
						break;
					}
					case R.id.handle_lottery_get_big_lottery_latest: {
						getBigLotteryLatest();
						break;
					}
					case R.id.handle_lottery_get_lottery_latest: {
						getLatestLottery();
						break;
					}
					case R.id.handle_lottery_login: {
						// The state is checked again because it can change between queuing this
						// message and handling it.
						if (!deastroy && AccountManager.getInstance().getLoginState() == LoginState.UNLOGIN) {
							login();
						}
						break;
					}
					}
				}
			});
			LoginState loginState = AccountManager.getInstance().getLoginState();
			Logger.logD(TAG, "log_lifecycle_time", "SubThread->loginState={}", loginState);
			if (loginState == LoginState.UNLOGIN) {
				mSubHandler.sendEmptyMessage(R.id.handle_lottery_login);
			}
			Looper.loop();
		}
	}

	/**
	 * Ignores its arguments and hops to the UI thread, where show_userinfo re-renders the account
	 * panel.
	 */
	@Override
	public void update(Observable observable, Object data) {
		mHandler.sendEmptyMessage(R.id.handle_lottery_show_userinfo);
	}

	/**
	 * An empty or missing text keeps the default string and sets isNeedGetLotteryLatest, so the
	 * next account change or login result fetches both lists again.
	 */
	public void showBigLotteryLatest(Message msg) {
		Logger.logI(TAG, mod, "showBigLotteryLatest->begin");
		if (msg != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
			Logger.logI(TAG, mod, "showBigLotteryLatest->show message={}", msg.obj);
			bigawards.setText((String) msg.obj);
			bigawards.requestFocus();
			bigawards.requestFocusFromTouch();
		} else {
			isNeedGetLotteryLatest = true;
			bigawards.setText(R.string.str_lottery_big_awrad);
			Logger.logE(TAG, mod, "showBigLotteryLatest->no data.msg or msg.obj=null msg={}", msg);
		}
	}

	/**
	 * Hides the lottery, bill, spinner and not-found views and shows the tappable error image,
	 * which restarts the download.
	 */
	public void showError() {
		Logger.logI(TAG, mod, "showError->begin");
		lotteryRoot.setVisibility(View.INVISIBLE);
		billRoot.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		billWating.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.GONE);
	}

	/**
	 * A non-null text, even an empty one, clears the retry flag; only a missing obj sets it.
	 */
	public void showLotteryLatest(Message msg) {
		Logger.logI(TAG, mod, "showLotteryLatest->begin");
		if (msg != null && msg.obj != null) {
			isNeedGetLotteryLatest = false;
			Logger.logI(TAG, mod, "showLotteryLatest->show message={}", msg.obj);
			latestAward.setText((String) msg.obj);
			latestAward.requestFocus();
			latestAward.requestFocusFromTouch();
		} else {
			isNeedGetLotteryLatest = true;
			Logger.logE(TAG, mod, "showLotteryLatest->no data.msg or msg.obj=null msg={}", msg);
		}
	}

	/**
	 * Shows only the resource-not-found image; this panel has no retry tap.
	 */
	public void showResNotFound() {
		Logger.logI(TAG, mod, "showResNotFound->begin");
		lotteryRoot.setVisibility(View.INVISIBLE);
		billRoot.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.INVISIBLE);
		billWating.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.VISIBLE);
	}

}
