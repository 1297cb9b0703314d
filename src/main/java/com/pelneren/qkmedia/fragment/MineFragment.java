/*
 * Shows the user's account header and the entry buttons of the "mine" tab. The header switches
 * among a logged-out panel, a logged-in panel waiting for check-in, and a logged-in panel already
 * checked in, according to AccountManager state. Auto-login and check-in run on ThreadPool worker
 * threads, and each result is wrapped in a Message sent to the inherited mHandler; handleMessage
 * then closes the progress dialog, re-enables the locked button, shows a toast and redraws the
 * header. The fragment also observes AccountManager, so any account change posts a redraw; it
 * registers in initFragmentView and unregisters in onDestroy.
 */
package com.pelneren.qkmedia.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkad.activity.MyAppFragmentActivity;
import com.pelneren.qkad.run.QkadMgr;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.CollectedShopActivity;
import com.pelneren.qkmedia.activity.LoginActivity;
import com.pelneren.qkmedia.activity.MyAwardActivity;
import com.pelneren.qkmedia.activity.MyCouponActivity;
import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.activity.SettingActivity;
import com.pelneren.qkmedia.activity.WebViewActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.ResponseCheckin;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.AccountManager.LoginState;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.MyToast;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * 我的
 */

public class MineFragment extends BaseFragment implements Observer {
	public final String TAG = this.getClass().getSimpleName();
	/**
	 * Random nonce for the current check-in request, written by the worker thread in checkInBiz
	 * just before the request is sent. handleMessage compares the flag echoed in the response
	 * against it: equal means a new check-in, anything else means the user had already checked in.
	 * The initial -1 never equals a generated value.
	 */
	int checkFlag = -1;

	// 消息处理的what对应的常量
	private static final int WHAT_AUTOLOGIN = 1;
	private static final int WHAT_CHECKIN = 2;
	/**
	 * Sent by update() whenever AccountManager notifies a change, so handleMessage only redraws
	 * the header.
	 */
	private static final int WHAT_OBSERVERUPDATE = 0;

	/**
	 * Log module used only by the exception log in autoLogin.
	 */
	private static final String mod = "log_mine";

	/**
	 * Fields with click = "onClick" send taps to onClick. Of the four header containers, exactly
	 * one of the logged-out and logged-in panels is shown; inside the logged-in panel, exactly one
	 * of the unchecked and checked panels is shown.
	 */
	@ViewInject(id = R.id.mine_title_unlogin_content)
	RelativeLayout myTitleUnloginContent;// 未登录内容视图
	@ViewInject(click = "onClick", id = R.id.mine_title_unlogin_btn)
	RelativeLayout myTitleUnloginBtn;// 未登录页面的 登录按钮

	@ViewInject(id = R.id.mine_title_login_content)
	RelativeLayout myTitleLoginContent;// 登录内容视图
	@ViewInject(id = R.id.mine_title_login_telephone)
	TextView myTitleLoginTelephone;// 已登录页面的 当前登录的电话号码
	@ViewInject(id = R.id.mine_title_login_point_value)
	TextView myTitleLoginPoints;// 已登录页面的 当前登录的用户的积分数目值
	@ViewInject(id = R.id.mine_title_unchecked_content)
	RelativeLayout myTitleUnCheckedContent;// 未签到内容视图
	@ViewInject(id = R.id.mine_title_unchecked_info)
	TextView myTitleUnCheckedInfo;// 已登录页面->未签到内容的 签到提示信息
	@ViewInject(click = "onClick", id = R.id.mine_title_unchecked_btn)
	RelativeLayout myTitleUnCheckedBtn;// 已登录页面->未签到内容的 签到按钮
	@ViewInject(id = R.id.mine_title_checked_content)
	RelativeLayout myTitleCheckedContent;// 已登录页面->已签到内容
	@ViewInject(id = R.id.mine_title_checked_info)
	TextView myTitleCheckedInfo;// 已登录页面->已签到内容的签到提示文字

	@ViewInject(click = "onClick", id = R.id.mine_award_and_coupon_left)
	RelativeLayout myAwardBtn; // 我的奖品按钮
	@ViewInject(click = "onClick", id = R.id.mine_award_and_coupon_right)
	RelativeLayout myCouponBtn; // 我的优惠券按钮
	@ViewInject(click = "onClick", id = R.id.mine_title_setting_btn)
	ImageView myTitleSettingBtn;// 标题栏的 设置按钮

	@ViewInject(click = "onClick", id = R.id.mine_myfavorites_root)
	RelativeLayout myFavoritesBtn;// 我的偏好按钮
	
	@ViewInject(click = "onClick", id = R.id.mine_myapp_root)
	RelativeLayout myAppBtn;// 我的应用
	/**
	 * onResume adds or removes a right-hand tip icon on this label.
	 */
	@ViewInject(id=R.id.mine_myapp_text)
	TextView myAppTextView;//文本
	
	@ViewInject(click = "onClick", id = R.id.mine_suggestion_root)
	RelativeLayout mySuggestionBtn;// 意见反馈按钮
	@ViewInject(click = "onClick", id = R.id.mine_question_root)
	RelativeLayout myQuestionBtn;// 常见问题按钮

	/**
	 * 消息的处理
	 */
	public void handleMessage(android.os.Message msg) {
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "handle message start");
		// Each branch handles one what code. The two network branches first undo the dialog and
		// button lock set before their worker task started.
		switch (msg.what) {
		case WHAT_AUTOLOGIN:
			Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "message what autologin");
			closeProgressDialog();

			myTitleUnloginBtn.setClickable(true);

			// obj is null when AccountManager.autoLogin threw, because the worker's finally block
			// still sends the message without a result.
			ResponseLogin responseLogin = (ResponseLogin) msg.obj;
			if (responseLogin != null) {
				if (responseLogin.isSuccess()) {
					Logger.i(TAG, "log_account", "autologin success");
					MyToast.getToast(getActivity(), "登录成功！").show();
					refreshTitleByCurrentState();
					Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "handle message end");
					// Returns early so the failure toast below is skipped. Both outcomes still end
					// with a header redraw.
					return;
				}else {
					Logger.d(TAG, "log_account", "autologin faild");
				}
			}else {
				Logger.e(TAG, "log_account", "responseLogin is null");
			}
			// Reached both for a null response and for one that is not a success.
			MyToast.getToast(getActivity(), "登录失败！").show();

			refreshTitleByCurrentState();

			break;

		case WHAT_OBSERVERUPDATE:
			Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "message what observerupdate");

			refreshTitleByCurrentState();
			break;
		case WHAT_CHECKIN:
			Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "message what checkin");
			closeProgressDialog();

			myTitleUnCheckedBtn.setClickable(true);

			ResponseCheckin responseCheckIn = (ResponseCheckin) msg.obj;
			if (responseCheckIn != null) {
				if (responseCheckIn.isSuccess()) {
					// Example: checkInBiz sends checkFlag 12345. A response flag of 12345 shows
					// the toast with the points gained; any other value shows "already checked
					// in". Either way the account is marked checked.
					if (responseCheckIn.flag==checkFlag) {
						Logger.i(TAG, "log_account", "checkin success");
						
						MyToast.getToast(
								getActivity(),
								"签到成功,新增" + responseCheckIn.point + "积分")
								.show();
					} else {
						Logger.i(TAG, "log_account", "already checkin");
						MyToast.getToast(getActivity(), "你已签过到了").show();
					}
					
					Logger.i(TAG, "log_account",
							"set account checked and point start");
					// Stores the check-in flag and the server's total points on AccountManager
					// before the header is redrawn from account state.
					AccountManager.getInstance().setChecked(true);
					AccountManager.getInstance().setPoint(
							responseCheckIn.totalPoint);
					Logger.i(TAG, "log_account",
							"set account checked and point end");
					refreshTitleByCurrentState();
				} else {
					Logger.d(TAG, "log_account", "checkin faild");
					MyToast.getToast(getActivity(), "签到失败").show();
				}
			} else {
				Logger.e(TAG, "log_account", "responseCheckIn is null");
				MyToast.getToast(getActivity(), "签到失败").show();
			}
			break;
		default:
			Logger.e(TAG, Consts.LOG_MAIN_LOGIC, "unanticipated what");
			break;
		}
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "handle message end");
	};

	/**
	 * 根据当前状态刷新fragment界面
	 */
	private void refreshTitleByCurrentState() {
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "refresh UI start");

		// The network check only shows a toast. The header is still drawn from the login state
		// whether or not there is a connection.
		if (NetworkManager.getInstance().isLinked()) {
			// 网络稳定,可以进行下面步骤
			Logger.i(TAG, "log_net_connect", "inspecting network: linked");

		} else {
			Logger.i(TAG, "log_net_connect", "inspecting network: not linked");
			MyToast.getToast(getActivity(), "无网络,请检查网络设置").show();
		}

		LoginState loginState = AccountManager.getInstance().getLoginState();

		if (loginState != null) {
			Logger.i(TAG, Consts.LOG_MAIN_LOGIC,
					"inspecting currentLoginState: exist");
			// NEW_USER, UNLOGIN and LOGINING all show the logged-out panel, and only LOGIN shows
			// account details. Any other value leaves visibility as it was.
			switch (loginState) {
			case NEW_USER:
			case UNLOGIN:
			case LOGINING:
				Logger.i(TAG, Consts.LOG_MAIN_LOGIC,
						"inspecting state: newuser or unlogin or logining");
				refreshTitleWhenUnLogin();
				break;
			case LOGIN:
				Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "inspecting state: login");
				refreshTitleWhenLogin();
				break;
			default:
				break;
			}
		} else {
			Logger.e(TAG, "log_account",
					"inspecting currentLoginState: nonexist");
			MyToast.getToast(getActivity(), "无法得到登录状态").show();
			// 空状态默认为未登录
			refreshTitleWhenUnLogin();
		}
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "refresh UI end");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_title_setting_btn:
			Logger.i(TAG, "log_push", "click setting button");
			// Casts the host to MainActivity to pass whether a new version exists, as the
			// "hasNewVer" extra.
			getActivity().startActivity(
					new Intent(getActivity(), SettingActivity.class).putExtra("hasNewVer", ((MainActivity) getActivity()).hasNewversion()));

			break; // 标题栏设置按钮
		case R.id.mine_title_unchecked_btn:
			Logger.i(TAG, "log_push", "click checkin button");
			checkIn();
			break; // 已登录页面->未签到页面的 签到按钮
		case R.id.mine_title_unlogin_btn:
			// 未登录页面的 登录按钮
			Logger.i(TAG, "log_push", "click login button");
			UmengLog.clickLogin();
			login();
			break;
		case R.id.mine_award_and_coupon_left:
			// 我的奖品按钮
			Logger.i(TAG, "log_push", "click myawards button");
			// Awards and coupons share the same gating. LOGINING only shows a toast, and NEW_USER
			// opens the login page. UNLOGIN starts autoLogin without opening the target, so the
			// user must tap again after it succeeds. Only LOGIN opens the page, and a null state
			// does nothing.
			if (AccountManager.getInstance().getLoginState() == LoginState.LOGINING) {
				MyToast.getToast(getActivity(), "正在登录，请稍待").show();
			} else if (AccountManager.getInstance().getLoginState() == LoginState.NEW_USER) {
				MyToast.getToast(getActivity(), "请先登录").show();
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
			} else if (AccountManager.getInstance().getLoginState() == LoginState.UNLOGIN) {
				autoLogin();
			} else if (AccountManager.getInstance().getLoginState() == LoginState.LOGIN) {
				getActivity().startActivity(
						new Intent(getActivity(), MyAwardActivity.class));
			}
			break;
		case R.id.mine_award_and_coupon_right:
			// 我的优惠券按钮
			Logger.i(TAG, "log_push", "click mycoupon button");
			if (AccountManager.getInstance().getLoginState() == LoginState.LOGINING) {
				MyToast.getToast(getActivity(), "正在登录，请稍待").show();
			} else if (AccountManager.getInstance().getLoginState() == LoginState.NEW_USER) {
				MyToast.getToast(getActivity(), "请先登录").show();
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
			} else if (AccountManager.getInstance().getLoginState() == LoginState.UNLOGIN) {
				autoLogin();
			} else if (AccountManager.getInstance().getLoginState() == LoginState.LOGIN) {
				// Only the coupon path records a Umeng click event before opening.
				UmengLog.clickCoupon();
				getActivity().startActivity(
						new Intent(getActivity(), MyCouponActivity.class));
			}
			break;
		case R.id.mine_myfavorites_root:
			Logger.i(TAG, "log_push", "click mycoupon button");
			// Favorites open without any login-state check.
			getActivity().startActivity(
					new Intent(getActivity(), CollectedShopActivity.class));
			break;
		case R.id.mine_myapp_root:
			Logger.i(TAG, "log_push", "click myapp button");
			// 我的应用
			getActivity().startActivity(new Intent(getActivity(), MyAppFragmentActivity.class));
			break;
		case R.id.mine_suggestion_root:
			Logger.i(TAG, "log_push", "click suggestion button");
			onClickFeedBack();
			break;
		case R.id.mine_question_root:
			Logger.i(TAG, "log_push", "click question button");
			// Help content is a page bundled in the app assets, loaded by WebViewActivity from its
			// "url" extra.
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
	        intent.putExtra("url", "file:///android_asset/help.html");
	        getActivity().startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 自动登录业务
	 */
	private void autoLogin() {
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "autologin logic start");
		// Locks the login button and shows a dialog. The WHAT_AUTOLOGIN branch of handleMessage
		// undoes both once the worker's message arrives.
		myTitleUnloginBtn.setClickable(false);
		showProgressDialog("正在登录...", true, null);
		ThreadPool.getInstance().submitTask(new Runnable() {
			public void run() {
				Logger.i(TAG, "log_account", "autologin workthread start");
				if (mHandler == null) {
					Logger.e(TAG, Consts.LOG_MAIN_LOGIC,
							"mHandler is null when get message");
					return;
				}
				// The message is obtained before the login call so that the finally block can
				// deliver it even if the call throws. In that case obj stays null, and
				// handleMessage reports failure.
				Message msg = mHandler.obtainMessage(WHAT_AUTOLOGIN);
				try {
					Logger.i(TAG, "log_account", "autologin start");
					// Runs on a pool thread, off the UI thread. The result is cast to
					// ResponseLogin in handleMessage.
					msg.obj = AccountManager.getInstance().autoLogin();
					Logger.i(TAG, "log_account", "autologin over");
				} catch (Exception e) {
					Logger.e(TAG, mod, "exception in auto login");
					e.printStackTrace();
				}finally {
					if (mHandler != null) {
						Logger.i(TAG, "log_account",
								"send ResponseLogin to mHandler");
						mHandler.sendMessage(msg);
					} else {
						Logger.e(TAG, Consts.LOG_MAIN_LOGIC,
								"mHandler is null when send message");
					}
					Logger.i(TAG, "log_account", "autologin workthread end");
				}
			}
		});
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "autologin logic end");
	}

	/**
	 * 签到业务
	 */
	private void checkIn() {
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "checkin logic start");
		// Three checks run in order: network, LOGIN state, and checkIn == 0 (not checked in
		// today). Only a request that passes all three reaches checkInBiz and returns early. Every
		// rejected path shows a toast and falls through to the redraw.
		if (NetworkManager.getInstance().isLinked()) {
			LoginState currentLoginState = AccountManager.getInstance()
					.getLoginState();
			if (currentLoginState != null
					&& currentLoginState == LoginState.LOGIN) {
				if (currentLoginState == LoginState.LOGIN) {
					if (AccountManager.getInstance().getAccount().checkIn == 0) {
						Logger.i(TAG, "log_account",
								"inspecting over.start checkin biz");
						checkInBiz();
						return;
					} else {
						MyToast.getToast(getActivity(), "今天已经签到过了").show();
						Logger.i(TAG, "log_account", "aleady checkin");
					}
				} else {
					MyToast.getToast(getActivity(), "当前未登录").show();
					Logger.i(TAG, "log_account", "loginstate is not login");
				}
			} else {
				MyToast.getToast(getActivity(), "得不到账号信息").show();
				Logger.e(TAG, "log_account", "cannot get loginstate");
			}
		} else {
			MyToast.getToast(getActivity(), "无网络,请检查网络设置").show();
			Logger.i(TAG, "log_net_connect", "Network not linked");
		}

		// Redraws so the header matches the real state after a rejected tap. For example, an
		// account already checked in gets the checked panel.
		refreshTitleByCurrentState();
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "checkin logic end");
	}
	
	/**
	 * 签到业务
	 */
	private void checkInBiz() {
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "checkin biz start");
		// The dialog and the disabled check-in button are released by the WHAT_CHECKIN branch of
		// handleMessage.
		showProgressDialog("正在签到...", true, null);
		myTitleUnCheckedBtn.setClickable(false);
		ThreadPool.getInstance().submitTask(new Runnable() {
			public void run() {
				Logger.i(TAG, "log_account", "checkin biz workthread start");
				if (mHandler == null) {
					Logger.e(TAG, Consts.LOG_MAIN_LOGIC,
							"mHandler is null when get message");
					return;
				}
				Message msg = mHandler.obtainMessage(WHAT_CHECKIN);
				
				//生成随机数
				Random random=new Random();
				// nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE - 1, which is already
				// non-negative, so abs leaves it unchanged. The value is kept in the field so
				// handleMessage can match the echoed flag.
				checkFlag=Math.abs(random.nextInt(Integer.MAX_VALUE));
				// The session bytes and the nonce are the two inputs of the protocol call.
				byte[] session = AccountManager.getInstance()
						.getSessionByte();
				try {
					Logger.i(TAG, "log_account", "check start");
					// The result is a ResponseCheckin. If the call throws, obj stays null, and
					// handleMessage shows the failure toast.
					msg.obj = ProtocolManager.getInstance().checkIn(session,
							checkFlag);
					Logger.i(TAG, "log_account", "check over");

				} catch (Exception e) {
					Logger.e(TAG, "log_account", "checkIn->exception");
					e.printStackTrace();
				} finally {
					if (mHandler != null) {
						Logger.i(TAG, "log_account",
								"send responseCheckin to mHandler");
						mHandler.sendMessage(msg);
					} else {
						Logger.e(TAG, Consts.LOG_MAIN_LOGIC,
								"mHandler is null when send message");
					}
				}
				Logger.i(TAG, "log_account", "checkin biz workthread end");
			}
		});
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "checkin biz end");
	}

	/**
	 * 登录业务
	 */
	private void login() {
		Logger.i(TAG, "log_account", "login logic start");
		// Without a network the method only shows a toast and redraws, and no login is attempted.
		if (NetworkManager.getInstance().isLinked()) {
			// 网络稳定可以进行后续处理
			Logger.i(TAG, "log_account", "inspecting network: linked");

			LoginState loginstate = AccountManager.getInstance()
					.getLoginState();
			if (loginstate != null) {
				// NEW_USER opens LoginActivity so credentials can be entered, and UNLOGIN starts
				// the background autoLogin. LOGINING and LOGIN only show a toast. Other values
				// show an error and redraw.
				switch (loginstate) {
				case NEW_USER:
					// 启动登录页面
					Logger.i(TAG, "log_account", "new user:start login sctivity");
					getActivity().startActivity(
							new Intent(getActivity(), LoginActivity.class));
					break;
				case UNLOGIN:
					Logger.i(TAG, "log_account", "unlogin:start autologin");
					autoLogin();
					break;
				case LOGINING:
					MyToast.getToast(getActivity(), "目前正在登录").show();
					Logger.i(TAG, "log_account",
							"logining on press loginBtn");
					break;
				case LOGIN:
					MyToast.getToast(getActivity(), "当前已登录").show();
					Logger.i(TAG, "log_account", "already login on press loginBtn");
					break;

				default:
					MyToast.getToast(getActivity(), "登录状态非法").show();
					Logger.e(TAG, "log_account", "Illegal loginstate");
					refreshTitleByCurrentState();
					break;
				}
			} else {
				MyToast.getToast(getActivity(), "无法得到登录状态").show();
				Logger.e(TAG, "log_account",
						"cannot get loginstate");
				refreshTitleByCurrentState();
			}
		} else {
			MyToast.getToast(getActivity(), "无网络,请检查网络设置").show();
			Logger.i(TAG, "log_net_connect", "inspecting network: not linked");
			refreshTitleByCurrentState();
		}
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "login logic end");
	}

	/**
	 * Both fields are set by onClickFeedBack. sync() reads defaultConversation, so sync is only
	 * valid after onClickFeedBack has run.
	 */
	private FeedbackAgent agent;
	private Conversation defaultConversation;

	// 联系方式中纯文本的键
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

	/**
	 * When an account number exists and the feedback agent has no user info yet, the first
	 * feedback setup does three things. It posts a reply made of a label plus the phone number
	 * into the default conversation, stores the number as contact info, and syncs. The feedback
	 * screen opens in every case.
	 */
	private void onClickFeedBack() {
		String userPhone = AccountManager.getInstance().getAcountNum();

		agent = new FeedbackAgent(getActivity());
		defaultConversation = agent.getDefaultConversation();
		UserInfo userInfo = agent.getUserInfo();
		if (!TextUtils.isEmpty(userPhone)) {
			if (userInfo == null) {
				// userInfo 为空，说明对话是新用户，第一次使用意见反馈，首先需要向服务器注册。
				String uint_phone = getActivity().getResources().getString(
						R.string.setting_feedback_user);
				defaultConversation.addUserReply(uint_phone + userPhone);
				userInfo = new UserInfo();
				Map<String, String> contact = userInfo.getContact();
				// A fresh UserInfo may return no contact map, so a new one is created before the
				// phone number is put in.
				if (contact == null)
					contact = new HashMap<String, String>();
				contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, userPhone);
				userInfo.setContact(contact);
				agent.setUserInfo(userInfo);// 注册服务器

				// Pushes the added reply. The listener callbacks are empty, so the sync result is
				// ignored.
				sync();
			}
		}

		// Opens the feedback screen through a separate FeedbackAgent instance, not the stored
		// agent.
		FeedbackAgent act = new FeedbackAgent(getActivity());
		act.startFeedbackActivity();
	}

	/**
	 * 已登录页面
	 */
	private void refreshTitleWhenLogin() {
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "show login UI start");
		ResponseLogin account = AccountManager.getInstance().getAccount();
		if (account != null) {
			Logger.i(TAG, Consts.LOG_MAIN_LOGIC,
					"inspecting account: account exist");
			String telePhoneNumberString = AccountManager.getInstance()
					.getAcountNum();
			if (telePhoneNumberString != null
					&& UtilHelper.isPhoneNum(telePhoneNumberString)) {
				Logger.i(TAG, Consts.LOG_MAIN_LOGIC,
						"inspecting phonenumber: legal");
				StringBuilder stringBuilder = new StringBuilder(
						telePhoneNumberString);
				// Masks the characters at indexes 3 to 6. For example, "13800001234" becomes
				// "138****1234".
				stringBuilder.replace(3, 7, "****");
				myTitleLoginTelephone.setText(stringBuilder.toString());
				Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "set phonenumber success");
			} else {
				Logger.e(TAG, "log_account", "inspecting phonenumber: illegal");
				myTitleLoginTelephone.setText("此帐号的电话号码错误");
			}
			// Points are read from the ResponseLogin account object, which handleMessage updated
			// through setPoint after a check-in.
			int points = account.points;
			myTitleLoginPoints.setText(String.valueOf(points));
			Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "set points success");

			// checkIn == 0 shows the unchecked panel with the check-in button; any other value
			// shows the checked panel.
			if (account.checkIn == 0) { // 未签到
				Logger.i(TAG, Consts.LOG_MAIN_LOGIC,
						"show login-uncheckin UI start");
				myTitleUnloginContent.setVisibility(View.GONE);
				myTitleLoginContent.setVisibility(View.VISIBLE);

				myTitleUnCheckedContent.setVisibility(View.VISIBLE);

				myTitleCheckedContent.setVisibility(View.GONE);
				Logger.i(TAG, Consts.LOG_MAIN_LOGIC,
						"show login-uncheckin UI end");
			} else {
				Logger.i(TAG, Consts.LOG_MAIN_LOGIC,
						"show login-checkin UI start");
				myTitleUnloginContent.setVisibility(View.GONE);
				myTitleLoginContent.setVisibility(View.VISIBLE);

				myTitleUnCheckedContent.setVisibility(View.GONE);

				myTitleCheckedContent.setVisibility(View.VISIBLE);
				Logger.i(TAG, Consts.LOG_MAIN_LOGIC,
						"show login-checkin UI end");
			}
		} else {
			Logger.e(TAG, "log_account", "inspecting account: nonexist");
			// A missing account falls back to the logged-out panel even when the state is LOGIN.
			refreshTitleWhenUnLogin();
		}
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "show unlogin UI end");
	}

	/**
	 * 未登录页面
	 */
	private void refreshTitleWhenUnLogin() {
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "show unlogin UI start");
		// Hides both check-in panels as well, so no check-in UI stays visible from an earlier
		// logged-in state.
		myTitleUnloginContent.setVisibility(View.VISIBLE);
		myTitleLoginContent.setVisibility(View.GONE);

		myTitleUnCheckedContent.setVisibility(View.GONE);

		myTitleCheckedContent.setVisibility(View.GONE);
		Logger.i(TAG, Consts.LOG_MAIN_LOGIC, "show unlogin UI end");
	}

	@Override
	public void initFragmentView(View view) {
		Logger.i(TAG, "log_lifecycle_time", "initFragmentView start");
		// Registering the observer and the possible auto-login run on a pool thread. This
		// auto-login shows no dialog, and its result is not used directly. The header refresh
		// comes from the posted redraw and from any observer notification.
		ThreadPool.getInstance().submitTask(new Runnable() {
			public void run() {
				try {
					AccountManager.getInstance().addObserver(MineFragment.this);

					if (AccountManager.getInstance().getLoginState() == LoginState.UNLOGIN) {
						AccountManager.getInstance().autoLogin();
					}
					// Posts the redraw through mHandler so the views are updated from the handler
					// and not from the pool thread. If an exception occurs earlier, this redraw is
					// skipped.
					mHandler.postExt(new Runnable() {
						public void run() {
							refreshTitleByCurrentState();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.i(TAG, "log_lifecycle_time", "initFragmentView end");
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "log_lifecycle_time", "onCreate start");
		super.onCreate(savedInstanceState);
		// Sets the fragment's layout before any view work, including the injected fields.
		setContentView(R.layout.mine_fragment);
		Logger.i(TAG, "log_lifecycle_time", "onCreate end");
	}

	@Override
	public void onDestroy() {
		Logger.i(TAG, "log_lifecycle_time", "onDestroy start");
		super.onDestroy();

		// Closes the handler and unregisters from AccountManager, so later account notifications
		// no longer reach update on this fragment.
		mHandler.close();
		AccountManager.getInstance().deleteObserver(this);
		Logger.i(TAG, "log_lifecycle_time", "onDestroy end");
	}
	
	@Override
	public void onResume() {
        super.onResume();
        
	    Logger.i(TAG,Consts.LOG_MAIN_LOGIC,"show tip?={}",QkadMgr.isHaveDownloadedData());
	    
	    // Checked again on every resume, so the tip icon appears or disappears as QkadMgr's
	    // downloaded-data state changes.
	    if(QkadMgr.isHaveDownloadedData()){
	        Drawable drawable = getResources().getDrawable(R.drawable.ad_ico_tip);  
            myAppTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable, null);//只放右边  
	    }
	    else{
	        myAppTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
	    }
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.i(TAG, "log_lifecycle_time", "setUserVisibleHint start");
		super.setUserVisibleHint(isVisibleToUser);
		// Redraws each time the fragment becomes visible to the user, so the header reflects login
		// changes made elsewhere.
		if (isVisibleToUser) {
			refreshTitleByCurrentState();
		}
		Logger.i(TAG, "log_lifecycle_time", "setUserVisibleHint end");
	}

	void sync() {
		Conversation.SyncListener listener = new Conversation.SyncListener() {

			public void onReceiveDevReply(List<DevReply> arg0) {

			}

			public void onSendUserReply(List<Reply> arg0) {

			}

		};
		defaultConversation.sync(listener);
	}

	/**
	 * AccountManager notifications may come from any thread. Forwarding them as a message makes
	 * the redraw run in handleMessage, and the data argument is ignored.
	 */
	public void update(Observable observable, Object data) {
		mHandler.sendEmptyMessage(WHAT_OBSERVERUPDATE);
	}

}
