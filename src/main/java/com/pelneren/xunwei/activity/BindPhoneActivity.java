/*
 * Binds or unbinds a phone number for the current user, reusing the login layout with the
 * login-only views hidden. The "type" intent extra is read before the views are set up, and it
 * picks the title and which request submit sends. Requests go through ProtocolManager, and replies
 * come back on the main thread to the @Subscriber methods whose tag matches the last string passed
 * to each request. The two code buttons each start a 60-second countdown, and a running flag keeps
 * the phone-number watcher from re-enabling a button during its countdown.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.response.Response;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.VCodeType;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.ResponseLogin;
import com.pelneren.xunwei.view.FontEditView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyToast;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_login)
public class BindPhoneActivity extends BaseActivity {
	@ViewInject(R.id.activity_login_logins)
	View logins;
	@ViewInject(R.id.activity_login_logins_tip)
	View loginsTip;
	@ViewInject(R.id.activity_login_phone_num)
	FontEditView phoneNum;
	@ViewInject(R.id.activity_login_check_num)
	FontEditView checkNum;
	@ViewInject(R.id.activity_login_sms_check)
	FontTextView smsCheck;
	@ViewInject(R.id.activity_login_phone_check)
	FontTextView phoneCheck;
	@ViewInject(R.id.activity_login_submit)
	FontTextView submitBtn;
	/**
	 * Each timer is replaced by a new one on every send, and the running flags below track whether
	 * its countdown is still going.
	 */
	CountDownTimer smsTimer;
	CountDownTimer phoneTimer;
	/**
	 * Countdown length in milliseconds, 60 000, ticking once per second.
	 */
	private final int COUNT_DOWN_TIME = 60 * 1000;
	boolean isSmsTimerRun = false;
	boolean isPhoneTimerRun = false;
	/**
	 * Holds "bind" or "cancelBind" after getdata, and decides both the title and the request sent
	 * on submit.
	 */
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getdata must run first because initView reads type to choose the title.
		getdata();
		initView();
	}

	private void initView() {
		Logger.i(TAG, "init", "");
		if (type.equals("bind")) {
			this.setTitle("绑定手机");
		} else if (type.equals("cancelBind")) {
			this.setTitle("解绑手机");
		}
		setLeftText("关闭");
		// The layout is shared with login, so the alternative-login row and its tip are hidden
		// here.
		loginsTip.setVisibility(View.GONE);
		logins.setVisibility(View.GONE);
		submitBtn.setText("确定");
		phoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 11 characters enables each code button unless its countdown is running,
				// and any other length disables both, even mid-countdown. For example, typing the
				// 11th digit while the SMS countdown runs enables only the phone-call button. A
				// button's onFinish re-enables it regardless of the current length.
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A 4-character code enables submit and turns its text black, and any other length
				// disables it and greys it out.
				if (s.length() == 4) {
					submitBtn.setEnabled(true);
					submitBtn.setTextColor(getResources().getColor(
							R.color.color_000000));
				} else {
					submitBtn.setEnabled(false);
					submitBtn.setTextColor(getResources().getColor(
							R.color.color_d5d5d5));
				}
			}
		});
	}

	@OnClick({ R.id.activity_login_sms_check, R.id.activity_login_phone_check,
			R.id.activity_login_submit })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_login_sms_check:
			sendSmsCheckRequset();
			break;
		case R.id.activity_login_phone_check:
			sendPhoneCheckRequset();
			break;
		case R.id.activity_login_submit:
			bind();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns quietly if either field is empty and shows a warning if the phone fails
	 * UtilHelper.isPhoneNum. The progress dialog it opens is closed by bindBack or unBindBack when
	 * the reply arrives.
	 */
	private void bind() {
		Logger.i(TAG, "bind", "");
		if (TextUtils.isEmpty(checkNum.getText())
				|| TextUtils.isEmpty(phoneNum.getText())) {
			Logger.i(TAG, "login", "check num or phone num " + " =null");
			return;
		}
		if (!UtilHelper.isPhoneNum(phoneNum.getText().toString())) {
			this.showToast("请输入正确的手机号码", MyToast.ToastType.warn);
			return;
		}
		if (type.equals("bind")) {
			this.showProgressDialog("正在绑定...");
			ProtocolManager
					.getInstance()
					.bindPhone(
							MyApplication.getInstance().getUid(),
							String.valueOf(phoneNum.getText()),
							String.valueOf(checkNum.getText()),
							"bind")
					.execute();
		} else if (type.equals("cancelBind")) {
			this.showProgressDialog("正在解除绑定...");
			ProtocolManager
					.getInstance()
					.unbindPhone(
							MyApplication.getInstance().getUid(),
							String.valueOf(phoneNum.getText()),
							String.valueOf(checkNum.getText()),
							"unbind")
					.execute();
		}

	}

	/**
	 * Handles replies tagged "bind". A network exception goes to handleHttpException, success
	 * returns RESULT_OK and closes the screen, and a failure shows the server's message.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "bind")
	private void bindBack(Response<BaseResponse> response) {
		Logger.i(TAG, "bind", "");
		this.closeProgressDialog();
		if (response.getException() != null) {
			this.handleHttpException(response.getException());
		} else {
			BaseResponse result = response.getResult();
			if (result.isSucess()) {
				this.showToast("绑定成功", MyToast.ToastType.success);
				this.setResult(RESULT_OK);
				finish();
			} else {
				this.showToast(result.message, MyToast.ToastType.wrong);
			}
		}
	}

	/**
	 * Like bindBack, but picks the success toast from type, so an unbind shows the unbind message.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "unbind")
	private void unBindBack(Response<BaseResponse> response) {
		Logger.i(TAG, "bind", "");
		this.closeProgressDialog();
		if (response.getException() != null) {
			this.handleHttpException(response.getException());
		} else {
			BaseResponse result = response.getResult();
			if (result.isSucess()) {
				if (this.type.equals("bind")) {
					this.showToast("绑定成功", MyToast.ToastType.success);
				} else if (type.equals("cancelBind")) {
					this.showToast("解绑成功", MyToast.ToastType.success);
				}
				this.setResult(RESULT_OK);
				finish();
			} else {
				this.showToast(result.message, MyToast.ToastType.wrong);
			}
		}
	}

	/**
	 * Unlike the SMS path, this only checks that the field is not empty, not the phone format, and
	 * it shows a waiting toast instead of a progress dialog.
	 */
	private void sendPhoneCheckRequset() {
		Logger.i(TAG, "bind", "");
		if (TextUtils.isEmpty(phoneNum.getText())) {
			Logger.i(TAG, "bind", "phone num" + "=null");
			return;
		}
		this.showToast("请等待接听电话...", MyToast.ToastType.success);
		ProtocolManager.getInstance()
				.getVCoceTask(String.valueOf(phoneNum.getText()), VCodeType.phone,
						"checkNum").execute();
		phoneCheck.setEnabled(false);
		isPhoneTimerRun = true;
		phoneTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The label shows whole seconds by integer division, so 42 500 ms remaining reads
				// "42s".
				phoneCheck.setText("重新发送"
						+ (millisUntilFinished / 1000 + "s"));
			}
			
			@Override
			public void onFinish() {
				phoneCheck.setText("点击重新发送");
				phoneCheck.setEnabled(true);
				isPhoneTimerRun = false;
			}
		}.start();
	}

	/**
	 * Validates the number, shows a progress dialog that checkNumBack closes, and asks for an SMS
	 * code under the "checkNum" tag.
	 */
	private void sendSmsCheckRequset() {
		Logger.i(TAG, "bind", "");
		if (TextUtils.isEmpty(phoneNum.getText())) {
			Logger.i(TAG, "bind", "phone num" + "=null");
			return;
		}
		if (!UtilHelper.isPhoneNum(phoneNum.getText().toString())) {
			this.showToast("请输入正确的手机号码", MyToast.ToastType.warn);
			return;
		}
		this.showProgressDialog("正在获取验证码...");
		ProtocolManager.getInstance()
				.getVCoceTask(String.valueOf(phoneNum.getText()), VCodeType.sms,
						"checkNum").execute();
		smsCheck.setEnabled(false);
		isSmsTimerRun = true;
		smsTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				smsCheck.setText("重新发送"
						+ (millisUntilFinished / 1000 + "s"));
			}
			
			@Override
			public void onFinish() {
				smsCheck.setText("点击重新发送");
				smsCheck.setEnabled(true);
				isSmsTimerRun = false;
			}
		}.start();
	}

	/**
	 * Receives replies to both code requests. Success is only logged, since the user still has to
	 * type the code, and failure shows a toast.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "checkNum")
	private void checkNumBack(Response<BaseResponse> response) {
		Logger.i(TAG, "login", "");
		this.closeProgressDialog();
		if (response.getException() != null) {
			Logger.w(TAG, "login", " Exception throw to handleHttpException !");
			this.handleHttpException(response.getException());
		} else {
			if (response.getResult().isSucess()) {
				Logger.i(TAG, "login", " login success -> get user info !");
			} else {
				Logger.i(TAG, "login", " login fail ->  showToast!");
				this.showToast(" 获取验证码失败", MyToast.ToastType.wrong);
			}
		}
	}

	@Override
	protected void onClikLeftText(View rightBtn) {
		finish();
	}

	/**
	 * If the activity has no intent, type stays at its empty default and neither title nor request
	 * branch matches.
	 */
	public void getdata() {
		Intent intent = this.getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
		}
	}
	/**
	 * Runs the base handling first, then adds a network warning toast.
	 */
	@Override
	protected void onNetException(HttpNetException httpException,
			NetException netException) {
		super.onNetException(httpException, netException);
		this.showToast("网络异常，请检查网络是否畅通", MyToast.ToastType.warn);
	}
}
