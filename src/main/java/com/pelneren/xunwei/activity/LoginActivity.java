/*
 * Runs a login screen that offers phone-number-plus-verification-code login and third-party OAuth
 * login for QQ, WeChat and Sina through the Umeng social SDK. Code and login requests are fired as
 * RequestTasks whose results come back on the main thread through EventBus subscribers keyed by
 * the tags "checkNum", "login" and "usrinfo". A successful login response is saved, then a
 * user-info request follows, and only when that succeeds does the activity post "login_complete"
 * and finish. The loginWay field records which method started the current attempt, so an OAuth
 * completion for a different platform is ignored. A 20-second delayed runnable closes the progress
 * dialog if the OAuth flow never reports back.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.response.Response;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.VCodeType;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.ResponseLogin;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.protocol.response.ResponseVCode;
import com.pelneren.xunwei.view.FontEditView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyToast.ToastType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * initView reads the injected view fields right after super.onCreate returns, so the layout and
 * field injection driven by these annotations must be done by then.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements MessageProcessor {

	/**
	 * Requests an SMS code; it is enabled only while the phone field holds exactly 11 characters
	 * and no SMS countdown is running.
	 */
	@ViewInject(R.id.activity_login_sms_check)
	FontTextView smsCheck;

	/**
	 * Requests a voice-call code, with the same enabling rule as smsCheck but tied to its own
	 * countdown flag.
	 */
	@ViewInject(R.id.activity_login_phone_check)
	FontTextView phoneCheck;

	@ViewInject(R.id.activity_login_phone_num)
	// 手机号
	FontEditView phoneNum;

	@ViewInject(R.id.activity_login_check_num)
	FontEditView checkNum; // 验证码

	/**
	 * Enabled, and drawn in black instead of grey, only while checkNum holds exactly 4 characters.
	 */
	@ViewInject(R.id.activity_login_submit)
	FontTextView submitBtn; // 提交登录

	@ViewInject(R.id.activity_login_weixin)
	ImageView wxBtn;

	@ViewInject(R.id.activity_login_qq)
	ImageView qqBtn;

	@ViewInject(R.id.activity_login_sina)
	ImageView sinaBtn;

	/**
	 * Each countdown lasts 60,000 ms with 1,000 ms ticks, so a resend button stays locked for
	 * about a minute.
	 */
	private final int COUNT_DOWN_TIME = 60 * 1000;

	CountDownTimer smsTimer;
	CountDownTimer phoneTimer;
	/**
	 * Both flags let the phone-number watcher skip re-enabling a button whose countdown is still
	 * running; each timer's onFinish clears its flag.
	 */
	boolean isSmsTimerRun = false; // 短信倒计时timer是否开启
	boolean isPhoneTimerRun = false; // 语音倒计时timer是否开启

	private UMSocialService mController; // umeng分享sdk

	/**
	 * Here the handler is used only for postDelayed and removeCallbacks, because handleMessage
	 * ignores every message.
	 */
	TaskHandler handler = new TaskHandler(this);

	private ResponseLogin loginResponse;

	/**
	 * Holds one of the LOGIN_WAY_* values, set at the start of each attempt and read by the OAuth
	 * callback and by infoBack.
	 */
	AtomicInteger loginWay = new AtomicInteger(LOGIN_WAY_PHONE);

	static final int LOGIN_WAY_PHONE = 1;
	static final int LOGIN_WAY_WEIBO = 2;
	static final int LOGIN_WAY_QQ = 3;
	static final int LOGIN_WAY_WX = 4;

	/**
	 * Acts as the OAuth timeout: it is posted in onStart and removed on a matching completion, on
	 * error or on cancel. Exceptions are swallowed because it can fire after the activity has gone
	 * away.
	 */
	Runnable closeDialogRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				closeProgressDialog();
				showToast("登录失败", ToastType.wrong);
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller must exist before initSocialSDK, since addSinaSSO configures it, and
		// before any third-party button can be tapped.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		initView();
		initSocialSDK();
	}

	/**
	 * Set just before each code request so that checkNumBack's success toast names the channel
	 * used. If SMS and voice requests overlap, the last one sent decides the text.
	 */
	String GetvcodeTip;

	/**
	 * Each HTTP error callback keeps the base behaviour and then shows a toast for its category:
	 * network, server or client.
	 */
	@Override
	protected void onNetException(HttpNetException e, NetException type) {
		super.onNetException(e, type);
		showToast("网络异常，请检查网络是否畅通", ToastType.neterror);
	}

	@Override
	protected void onServerException(HttpServerException e, ServerException type, HttpStatus s) {
		super.onServerException(e, type, s);
		showToast("服务器异常，请稍后重试", ToastType.warn);
	}

	@Override
	protected void onClientException(HttpClientException e, ClientException type) {
		super.onClientException(e, type);
		showToast("客户端异常，请稍后重试", ToastType.warn);
	}

	private void initSocialSDK() {
		// 配置需要登录的相关平台
		addQQSdk();
		addWxSocialSdk();
		addSinaSSO();
	}

	private void addQQSdk() {
		// The QQ credentials come from ClientManager and are registered with the SDK globally
		// through addToSocialSDK.
		String qqAppId = ClientManager.getInstance().getQQAppId();
		String qqAppKey = ClientManager.getInstance().getQQAppKey();
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, qqAppId, qqAppKey);
		qqHandler.addToSocialSDK();
	}

	/**
	 * 添加微信平台分享
	 */
	private void addWxSocialSdk() {
		String appID = ClientManager.getInstance().getWXAppId();
		String appSecret = ClientManager.getInstance().getWXAppSecret();
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		wxHandler.addToSocialSDK();

		// A second WeChat handler, with setToCircle(true), registers WeChat Moments using the same
		// app id and secret.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

	}

	private void addSinaSSO() {
		// The Sina SSO handler lives in the controller config, where onActivityResult later looks
		// it up by request code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	private void initView() {
		Logger.i(TAG, "init", "");
		phoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked here, and the format is checked on click by
				// isPhoneNum. For example, typing the 11th digit enables both buttons unless their
				// timers run, and deleting one digit disables both even during a countdown.
				if (s.length() == 11) {
					if (!isSmsTimerRun)
						smsCheck.setEnabled(true);
					if (!isPhoneTimerRun)
						phoneCheck.setEnabled(true);
				} else {
					smsCheck.setEnabled(false);
					phoneCheck.setEnabled(false);
				}
			}
		});
		checkNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A code of exactly 4 characters unlocks submit; 3 or 5 characters disable it
				// again.
				if (s.length() == 4) {
					submitBtn.setEnabled(true);
					submitBtn.setTextColor(getResources().getColor(R.color.color_000000));
				} else {
					submitBtn.setEnabled(false);
					submitBtn.setTextColor(getResources().getColor(R.color.color_d5d5d5));
				}
			}
		});
		// Prefills the number saved by infoBack after the last successful phone login.
		if (!TextUtils.isEmpty(MyPreference.getLastAccountNo(this))){
			phoneNum.setText(MyPreference.getLastAccountNo(this));
		}

		setTitle("登录");
		setLeftText("关闭");
	}

	@Override
	protected void onClikLeftText(View view) {
		finish();
	}

	@Override
	protected void onClikRightText(View view) {
		startActivity(new Intent(this, ChangeFaceActivity.class));
	}

	/**
	 * One handler serves all six clickable views and dispatches on the view id.
	 */
	@OnClick({ R.id.activity_login_sms_check, R.id.activity_login_phone_check, R.id.activity_login_submit,
			R.id.activity_login_sina, R.id.activity_login_qq, R.id.activity_login_weixin })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_sms_check:
			sendSmsCheckRequset();
			break;
		case R.id.activity_login_phone_check:
			sendPhoneCheckRequset();
			break;
		case R.id.activity_login_submit:
			loginByPhone();
			break;
		case R.id.activity_login_sina:
			loginBySina();
			break;
		case R.id.activity_login_qq:
			loginByQQ();
			break;
		case R.id.activity_login_weixin:
			loginByWeixin();
			break;
		}
	}

	/**
	 * 暂时禁用第三方登录按钮，1.5秒后恢复可点击
	 */
	private void setLoginBtnClickableDelay() {
		// Disables the three third-party buttons for 1,500 ms to absorb repeated taps. The restore
		// is wrapped in try because it may run after the activity has finished.
		sinaBtn.setClickable(false);
		qqBtn.setClickable(false);
		wxBtn.setClickable(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					sinaBtn.setClickable(true);
					qqBtn.setClickable(true);
					wxBtn.setClickable(true);
				} catch (Exception e) {
				}
			}
		}, 1500);
	}

	private void sendPhoneCheckRequset() {
		Logger.i(TAG, "login", "");
		// An empty number only logs and gives the user no feedback.
		if (TextUtils.isEmpty(phoneNum.getText())) {
			Logger.i(TAG, "login", "phone num=null");
		} else {
			if (!UtilHelper.isPhoneNum(phoneNum.getText().toString())) {
				showToast("请输入正确的手机号码", ToastType.warn);
			} else {
				showProgressDialog("正在获取验证码...");
				GetvcodeTip = "请注意接听验证电话";
				// The "checkNum" tag routes the response to checkNumBack.
				ProtocolManager.getInstance().getVCoceTask(String.valueOf(phoneNum.getText()), VCodeType.phone, "checkNum").execute();
				// The button is locked and the countdown started at once, without waiting for the
				// response, so a failed request still blocks a resend for 60 seconds.
				phoneCheck.setEnabled(false);
				isPhoneTimerRun = true;
				phoneTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division turns, for example, 42,700 ms left into "42s".
						phoneCheck.setText("重新发送" + millisUntilFinished / 1000 + "s");
					}

					@Override
					public void onFinish() {
						// Restores the label and clears the flag so the text watcher may enable
						// the button again.
						phoneCheck.setText("点击重新发送");
						phoneCheck.setEnabled(true);
						isPhoneTimerRun = false;
					}
				}.start();
			}
		}
	}

	private void sendSmsCheckRequset() {
		Logger.i(TAG, "login", "");
		if (TextUtils.isEmpty(phoneNum.getText())) {
			Logger.i(TAG, "login", "phone num=null");
		} else {
			if (!UtilHelper.isPhoneNum(phoneNum.getText().toString())) {
				showToast("请输入正确的手机号码", ToastType.warn);
			} else {
				showProgressDialog("正在获取验证码...");
				GetvcodeTip = "请注意查收验证短信";
				// Works like the voice-call request but with VCodeType.sms and its own timer and
				// flag.
				ProtocolManager.getInstance().getVCoceTask(String.valueOf(phoneNum.getText()), VCodeType.sms, "checkNum").execute();
				smsCheck.setEnabled(false);
				isSmsTimerRun = true;
				smsTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						smsCheck.setText("重新发送" + millisUntilFinished / 1000 + "s");
					}

					@Override
					public void onFinish() {
						smsCheck.setText("点击重新发送");
						smsCheck.setEnabled(true);
						isSmsTimerRun = false;
					}
				}.start();
			}
		}
	}

	/**
	 * 微信登录
	 */
	private void loginByWeixin() {
		Logger.i(TAG, "login", "");
		// WeChat availability is judged only by whether its package is installed.
		if (!ApplicationHelper.hasApp(this, "com.tencent.mm")) {
			showToast("当前未安装微信，或版本过低,请安装最新版微信", ToastType.warn);
		} else {
			// Drops any earlier registration of the shared listener before starting a new
			// authorization.
			mController.unregisterListener(umAuthListener);
			// Marks WeChat as the current attempt, so onComplete accepts only a WEIXIN result.
			loginWay.getAndSet(LOGIN_WAY_WX);
			setLoginBtnClickableDelay();
			showProgressDialog("正在登录...", false, null);
			// The network check and the temporary access request run on a pool thread, and
			// doOauthVerify is then handed back to the UI thread.
			ThreadPool.getInstance().submitTask(new Runnable() {

				@Override
				public void run() {
					try {
						// Temporary network access is requested only on the Difi network while the
						// state machine is not AUTHED. If that request fails, it is logged and
						// authorization still proceeds.
						if (NetworkManager.getInstance().isDifiNetwork() && NetworkManager.getInstance().getCurrentStateMachine() != StateMachine.AUTHED) {
							try {
								com.pelneren.qkmedia.protocol.ProtocolManager.getInstance().applyNetTemp();
								Logger.logD(TAG, "clickBuy", "apply difi network temp");
							} catch (Exception e) {
								Logger.logE(TAG, "clickBuy", "apply difi network temp fial");
								e.printStackTrace();
							}
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// Exceptions from starting authorization are swallowed, so the
									// progress dialog then waits for the 20-second timeout, if
									// onStart ran.
									mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
								} catch (Exception e) {
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * qq登录
	 */
	private void loginByQQ() {
		Logger.i(TAG, "login", "");
		// Follows the same sequence as loginByWeixin but without the installed-app check, and with
		// LOGIN_WAY_QQ and SHARE_MEDIA.QQ.
		mController.unregisterListener(umAuthListener);
		loginWay.getAndSet(LOGIN_WAY_QQ);
		setLoginBtnClickableDelay();
		showProgressDialog("正在登录...", false, null);
		ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					if (NetworkManager.getInstance().isDifiNetwork() && NetworkManager.getInstance().getCurrentStateMachine() != StateMachine.AUTHED) {
						try {
							com.pelneren.qkmedia.protocol.ProtocolManager.getInstance().applyNetTemp();
							Logger.logD(TAG, "clickBuy", "apply difi network temp");
						} catch (Exception e) {
							Logger.logE(TAG, "clickBuy", "apply difi network temp fial");
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 新浪登录
	 */
	private void loginBySina() {
		Logger.i(TAG, "login", "");
		// Follows the same sequence as loginByQQ, with LOGIN_WAY_WEIBO and SHARE_MEDIA.SINA.
		mController.unregisterListener(umAuthListener);
		loginWay.getAndSet(LOGIN_WAY_WEIBO);
		setLoginBtnClickableDelay();
		showProgressDialog("正在登录...", false, null);
		ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					if (NetworkManager.getInstance().isDifiNetwork() && NetworkManager.getInstance().getCurrentStateMachine() != StateMachine.AUTHED) {
						try {
							com.pelneren.qkmedia.protocol.ProtocolManager.getInstance().applyNetTemp();
							Logger.logD(TAG, "clickBuy", "apply difi network temp");
						} catch (Exception e) {
							Logger.logE(TAG, "clickBuy", "apply difi network temp fial");
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA, umAuthListener);
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
			Logger.i(TAG, "login", "doOauthVerify {} start...", platform.name());
			// Schedules the timeout 20 × 1,000 = 20,000 ms after authorization starts.
			handler.postDelayed(closeDialogRunnable, 20 * 1000);
		}

		@Override
		public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
			// A null bundle only logs, leaving the timeout in place to close the dialog later.
			if (bundle != null) {
				Logger.i(TAG, "login", "doOauthVerify success ! bundle keys={}", bundle.keySet().toString());
				String access_token = bundle.getString("access_token");
				// Ordinals of the same enum are compared, which matches the platforms exactly.
				if (SHARE_MEDIA.WEIXIN.ordinal() == platform.ordinal()) {
					// If the platform differs from loginWay, nothing is done and the timeout stays
					// scheduled.
					if (loginWay.get() == LOGIN_WAY_WX) {
						handler.removeCallbacks(closeDialogRunnable);
						RequestTask<ResponseLogin> task = ProtocolManager.getInstance().loginByWX(bundle.getString("openid"), access_token, "login");
						task.execute();
					}
				} else if (SHARE_MEDIA.QQ.ordinal() == platform.ordinal()) {
					if (loginWay.get() == LOGIN_WAY_QQ) {
						handler.removeCallbacks(closeDialogRunnable);
						RequestTask<ResponseLogin> task = ProtocolManager.getInstance().loginByQQ(bundle.getString("openid"), access_token, "login");
						task.execute();
					}
				} else if (SHARE_MEDIA.SINA.ordinal() == platform.ordinal()) {
					if (loginWay.get() == LOGIN_WAY_WEIBO) {
						// Sina may return its token under "access_key" rather than "access_token",
						// so that key is used as a fallback.
						if (TextUtils.isEmpty(access_token)) {
							access_token = bundle.getString("access_key");
						}
						handler.removeCallbacks(closeDialogRunnable);
						// Long.valueOf throws NumberFormatException if "uid" is absent or not
						// numeric.
						RequestTask<ResponseLogin> task = ProtocolManager.getInstance().loginBySina(Long.valueOf(bundle.getString("uid")), access_token, "login");
						task.execute();
					}
				}

			} else {
				Logger.w(TAG, "login", "ERROR doOauthVerify");
			}
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			Logger.w(TAG, "login", "ERROR doOauthVerify e={} ", e.getMessage());
			// Error and cancel both cancel the timeout before closing the dialog, so no second
			// failure toast follows.
			handler.removeCallbacks(closeDialogRunnable);
			closeProgressDialog();
			showToast("登录失败", ToastType.wrong);
			e.printStackTrace();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Logger.w(TAG, "login", "doOauthVerify cancel !");
			handler.removeCallbacks(closeDialogRunnable);
			closeProgressDialog();
			showToast("取消登录", ToastType.warn);
		}
	};

	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * 电话验证码登录
	 */
	public void loginByPhone() {
		Logger.i(TAG, "login", "");
		// If either field is empty, the method only logs. The submit button's 4-character rule
		// normally prevents this.
		if (TextUtils.isEmpty(checkNum.getText()) || TextUtils.isEmpty(phoneNum.getText())) {
			Logger.i(TAG, "login", "check num or phone num  =null");
		} else {
			if (!UtilHelper.isPhoneNum(phoneNum.getText().toString())) {
				showToast("请输入正确的手机号码", ToastType.warn);
			} else {
				// Phone login also locks the third-party buttons briefly, and it resets loginWay
				// to phone so that infoBack saves the number.
				setLoginBtnClickableDelay();
				loginWay.getAndSet(LOGIN_WAY_PHONE);
				Logger.i(TAG, "login", "phone num={}", phoneNum.getText());
				showProgressDialog("正在登录...");
				// The "login" tag routes the response to loginBack.
				RequestTask<ResponseLogin> loginTask = ProtocolManager.getInstance().loginByPhone(String.valueOf(phoneNum.getText()), String.valueOf(checkNum.getText()), "login");
				loginTask.execute();
			}
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "checkNum")
	private void checkNumBack(Response<ResponseVCode> response) {
		Logger.i(TAG, "login", "");
		// The dialog opened by either code request is closed first, on every path.
		closeProgressDialog();
		if (response.getException() != null) {
			Logger.w(TAG, "login", " Exception throw to handleHttpException !");
			handleHttpException(response.getException());
		} else {
			ResponseVCode responseCode = response.getResult();
			if (responseCode != null && responseCode.isSucess()) {
				showToast("获取验证码成功," + GetvcodeTip, ToastType.success);
				Logger.i(TAG, "login", " get checkNum success");
			} else {
				Logger.i(TAG, "login", " get checkNum fail ->  showToast!");
				// Falls back to a fixed message when no result was parsed; otherwise shows the
				// server's message.
				showToast(responseCode == null ? "获取验证码失败" : responseCode.message, ToastType.wrong);
			}
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "login")
	private void loginBack(Response<ResponseLogin> response) {
		Logger.i(TAG, "login", "");
		// On an exception, the failure toast is shown and the dialog closed before the error is
		// passed to handleHttpException.
		if (response.getException() != null) {
			Logger.w(TAG, "login", " Exception throw to handleHttpException !");
			showToast("登录失败", ToastType.wrong);
			closeProgressDialog();
			handleHttpException(response.getException());
		} else if (response.getResult() == null) {
			showToast("登录失败", ToastType.wrong);
		} else {
			if (response.getResult().isSucess()) {
				Logger.i(TAG, "login", " login success -> get user info !");
				// The login response is saved before the user-info request, and the dialog stays
				// open until infoBack runs.
				loginResponse = response.getResult();
				MyApplication.getInstance().saveLoginResponse(loginResponse);
				ProtocolManager.getInstance().getMyInfo(MyPreference.getIsFourceUpdate(this), "usrinfo").execute();
			} else {
				Logger.i(TAG, "login", " login fail ->  showToast!");
				String showMsg;
				// Server error code 11 is replaced with a fixed wrong-code message, and any other
				// failure shows the server's message.
				if (response.getResult().error == 11) {
					showMsg = "验证码输入错误，请重新输入";
				} else {
					showMsg = response.getResult().message;
				}
				showToast(showMsg, ToastType.wrong);
				closeProgressDialog();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO results (e.g. Sina) return through the activity result; a null handler means no
		// handler is registered for that request code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "usrinfo")
	private void infoBack(Response<ResponseUserInfo> response) {
		Logger.i(TAG, "login", "");
		if (response.getException() != null) {
			handleHttpException(response.getException());
			// On an exception or a failed result, the user saved in loginBack is removed, so a
			// login without user info does not persist.
			MyApplication.getInstance().removeUser();
			closeProgressDialog();
		} else {
			ResponseUserInfo responseUser = response.getResult();
			if (responseUser != null && responseUser.isSucess()) {
				showToast("登录成功 !", ToastType.success);
				// Only phone logins store the number for prefilling on the next visit.
				if (loginWay.get() == LOGIN_WAY_PHONE)
					MyPreference.saveLastAccuntNo(LoginActivity.this, String.valueOf(phoneNum.getText()));
				// The user-info response is broadcast under "login_complete" before the screen
				// closes.
				EventBus.getDefault().post(response, "login_complete");
				finish();
			} else {
				closeProgressDialog();
				showToast(" 登录失败，请检查手机号、验证码是否正确", ToastType.wrong);
				MyApplication.getInstance().removeUser();
			}
		}
	}
}
