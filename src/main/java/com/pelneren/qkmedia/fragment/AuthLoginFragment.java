/*
 * Runs a login screen that checks a phone number with a one-time code. Typing an 11-character
 * number enables the two get-code buttons. Tapping one shows a progress dialog, starts a 60-second
 * countdown on that button and requests a code on a ThreadPool task. Submitting requires a ticked
 * agreement and a non-empty code, then logs in through AccountManager on another task. Both tasks
 * hand their results to mHandler, so the UI is updated in the posted Runnable, and a successful
 * login calls loginSuccess() on the host activity captured in onAttach.
 */
package com.pelneren.qkmedia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.WebViewActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.request.VCodeType;
import com.pelneren.qkmedia.protocol.response.BaseResponse;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.protocol.response.ResponseVCode;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.GloablDialog;
import com.pelneren.qkmedia.view.MyToast;

import java.util.concurrent.Future;

public class AuthLoginFragment extends BaseFragment implements
		TextWatcher, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {
	@ViewInject(id = R.id.login_shortcut_main_phonenumber)
	EditText phoneNumberEdit;
	@ViewInject(id = R.id.login_shortcut_main_vcode)
	EditText vcodeEdit;
	@ViewInject(click = "onClick", id = R.id.login_shortcut_main_message)
	TextView getVCodeBySMS;
	@ViewInject(click = "onClick", id = R.id.login_shortcut_main_phone)
	TextView getVCodeByPhone;
	@ViewInject(click = "onClick", id = R.id.login_shortcut_main_submit_btn)
	Button submitBtn;
	@ViewInject(click = "onClick", id = R.id.login_shortcut_main_agreement_link)
	TextView agreementLink;
	@ViewInject(click = "onClick", id = R.id.login_shortcut_main_root)
	RelativeLayout root;
	@ViewInject(click = "onClick", id = R.id.id_close_btn)
	View closeBtn;
	@ViewInject(id = R.id.login_shortcut_main_agreement)
	CheckBox agreement;
	/**
	 * The last number read from the field; the background Runnables read this field when they run
	 * rather than taking a copy.
	 */
	String phoneNum;
	Animation loadingAnimation;
	CountDownTimer timer;
	/**
	 * Seconds left on the countdown label; setting it to 0 makes a running countdown end on its
	 * next tick.
	 */
	int counter;
	/**
	 * Kept so a newer request or unInit can cancel a pending request.
	 */
	Future<?> vCodeTask;
	Future<?> loginTask;

	TaskHandler mSubHandler = null;
	ResponseVCode VCodeResponse;
	ResponseLogin loginVCode;
	String requestResult;

	/**
	 * The host activity, cast in onAttach; loginSuccess() is called on it after a successful
	 * login.
	 */
	public LoginShortcutFragmentResult result;

	public AuthLoginFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement LoginShortcutFragmentResult, the cast failure is
		// only printed and result is not assigned.
		try {
			result = (LoginShortcutFragmentResult) activity;
			Logger.i(TAG, "log_login_re", "attach");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 反初始化操作
	 */
	private void unInit() {
		// Called from onDestroy; stops the countdown and cancels either pending request with
		// interruption.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (vCodeTask != null) {
			vCodeTask.cancel(true);
		}

		if (loginTask != null) {
			loginTask.cancel(true);
		}
	}

	public void onClick(View v) {
		// Every click first hides the keyboard for both fields; a click on the root layout reaches
		// the default case, so tapping the background only dismisses the keyboard.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(phoneNumberEdit.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(vcodeEdit.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.login_shortcut_main_message:
			onClickGetVCode(VCodeType.sms);
			break;
		case R.id.login_shortcut_main_phone:
			onClickGetVCode(VCodeType.phone);
			break;
		case R.id.login_shortcut_main_agreement_link: {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			// Shows the bundled protocol page by passing its asset path in the "url" extra.
			intent.putExtra("url", "file:///android_asset/protocol.html");
			getActivity().startActivity(intent);
		}
			break;
		case R.id.login_shortcut_main_submit_btn:
			onClickLogin();
			break;
		case R.id.id_close_btn:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 在点击获得验证码按钮时的处理逻辑
	 */
	private void onClickGetVCode(VCodeType type) {

		// The network is checked before the number, so an offline user gets only the network hint.
		if (!NetworkManager.getInstance().isLinked()) {
			MyToast.getToast(getActivity(), getString(R.string.login_hint_network_invalid)).show();
			return;
		}

		// 取得电话号码
		phoneNum = phoneNumberEdit.getText().toString();
		if (!UtilHelper.isPhoneNum(phoneNum)) {
			MyToast.getToast(getActivity(), getString(R.string.login_hint_input_correct_num)).show();
			// Clears the field value so an invalid number is not left behind as the last read
			// number.
			phoneNum = null;
			return;
		}

		// 显示 progress dialog
		this.showProgressDialog(this.getString(R.string.login_vcode_geting), true, null);
		// countDown disables both buttons, but only the tapped one shows the remaining seconds.
		if (type == VCodeType.sms) {
			this.countDown(getVCodeBySMS);
		} else if (type == VCodeType.phone) {
			this.countDown(getVCodeByPhone);
		}

		// 获取验证码线程
		if (vCodeTask != null) {
			// Cancels a still-running earlier request before the new one is submitted.
			vCodeTask.cancel(true);
		}

		// Both the normal and the exception path go through onVCodeBack, so the dialog is always
		// closed.
		vCodeTask = ThreadPool.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					VCodeResponse = ProtocolManager.getInstance().getVcode(
							phoneNum, type);
					onVCodeBack(VCodeResponse, null);
				} catch (Exception e) {
					Logger.e(TAG, "log_account", " exception:in get vCode");
					if (e != null) {
						e.printStackTrace();
					}

					// VCodeResponse may still hold an earlier result here, but the non-null
					// exception sends onVCodeBackLogic to its failure toast.
					onVCodeBack(VCodeResponse, e);
				}
			}
		});
	}

	/**
	 * 验证码返回逻辑
	 * 
	 * @param response
	 * @param e
	 */
	private void onVCodeBackLogic(ResponseVCode response, Exception e) {
		Logger.d(TAG, "log_account", "");
		// Needs a response and no exception; a server reply that is not a success goes to
		// processResponseError for a code-specific message.
		if (response != null && e == null) {
			if (response.isSuccess()) {
				MyToast.getToast(getActivity().getApplicationContext(),
						getString(R.string.str_login_vcode_valid_time)).show();
			} else {
				processResponseError(response);
			}

			// The task reference is cleared only when a response arrived.
			vCodeTask = null;
		} else {
			MyToast.getToast(getActivity().getApplicationContext(), "验证码获取失败")
					.show();
		}
	}

	/**
	 * 在点击登录按钮后的处理逻辑
	 */
	private void onLoginBackLogic(ResponseLogin response, Exception e) {
		if (response != null && e == null) {
			if (response.isSuccess()) {
				MyToast.getToast(getActivity().getApplicationContext(), "身份验证成功")
						.show();
				submitBtn.setText("身份验证成功");
				// Runs after onLoginBack has reset the button, so the success text set just above
				// is what stays visible.
				result.loginSuccess();
			} else {
				processResponseError(response);
			}
		} else {
			String tip = getString(R.string.str_home_auth_filed);
			GloablDialog.showDialogThree(getActivity(), tip, null);
		}
	}

	// =====================================================================TextWatcher;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// One watcher serves both fields, so the Editable is compared by identity to tell which
		// field changed.
		if (s == phoneNumberEdit.getText()) {
			// Exactly 11 characters enables the buttons. Resetting counter also ends a running
			// countdown at its next tick.
			if (phoneNumberEdit.getText().toString().length() == 11) {
				counter = 0;
				setGetVCodeEnable(true);
			} else {
				setGetVCodeEnable(false);
			}
		} else if (s == vcodeEdit.getText()) {
			// Submit is enabled only when the agreement is checked and a code is present;
			// onCheckedChanged applies the same rule.
			if (!agreement.isChecked()) {
				submitBtn.setEnabled(false);
			} else {
				if (TextUtils.isEmpty(vcodeEdit.getText().toString())) {
					submitBtn.setEnabled(false);
				} else {
					submitBtn.setEnabled(true);
				}
			}
		}
	}

	// ======================================================================ProtocalError 处理
	/**
	 * 错误处理
	 * 
	 * @param response
	 */
	private void processResponseError(BaseResponse response) {

		// Does nothing for a null or successful response, so callers may pass any response.
		if (response == null || response.isSuccess())
			return;

		int errorCode = response.error;
		// Each listed server code shows its own toast, and code 3 is also logged.
		switch (errorCode) {
		case 1: {
			MyToast.getToast(getActivity().getApplicationContext(), "未知错误")
					.show();
		}
			break;
		case 3: {
			Logger.e(TAG, Consts.LOG_LOTTERY,
					getString(R.string.str_error_params_vcode));
			MyToast.getToast(getActivity().getApplicationContext(),
					getString(R.string.str_error_params_vcode)).show();
		}
			break;
		case 4: {
			MyToast.getToast(getActivity().getApplicationContext(), "服务器数据库错误")
					.show();
		}
			break;
		case 5: {
			MyToast.getToast(getActivity().getApplicationContext(),
					getString(R.string.str_error_system_busy)).show();
		}
			break;
		case 50: {
			MyToast.getToast(getActivity().getApplicationContext(),
					getString(R.string.str_error_vcode)).show();
		}
			break;
		case 56: {
			MyToast.getToast(getActivity().getApplicationContext(), "活动已过期")
					.show();
		}
			break;
		case 80: {
			MyToast.getToast(getActivity().getApplicationContext(), "服务器繁忙")
					.show();
		}
			break;
		// Codes not listed above show nothing.
		default:
			break;
		}
	}

	/**
	 * 获取验证码倒计时
	 */
	private void countDown(final TextView textView) {
		// Both get-code buttons stay disabled until onFinish, or until the early-stop branch
		// re-runs afterTextChanged.
		this.setGetVCodeEnable(false);
		counter = 60;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// Total 60 × 1000 = 60000 ms with a 1000 ms interval, so about one tick per second for
		// counter's 60 steps.
		timer = new CountDownTimer(counter * 1000, 1000) {
			@Override
			public void onFinish() {
				setGetVCodeEnable(true);
				// Resets both labels whichever button started the countdown; X in the SMS label
				// becomes a line break, as in initFragmentView.
				getVCodeBySMS.setText(getString(
						R.string.login_shortcut_main_getvcodebysms_text)
						.replaceAll("X", "\n"));
				getVCodeByPhone
						.setText(getString(R.string.login_get_vCode_phone));
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (counter > 0) {
					// Shows the count, then decrements; for example the first tick shows 60 with
					// the retry suffix and leaves counter at 59.
					textView.setText(counter
							+ getString(R.string.login_vcode_request_again));
					counter--;
				} else {
					// Reached when counter hits 0 before the timer finishes, for example after
					// afterTextChanged reset it.
					getVCodeBySMS
							.setText(getString(R.string.login_get_vCode_sms));
					getVCodeByPhone
							.setText(getString(R.string.login_get_vCode_phone));
					// Re-applies the 11-character rule, so the buttons come back only if the
					// current number qualifies.
					afterTextChanged(phoneNumberEdit.getText());
					timer.cancel();
				}
			}
		}.start();
	}

	/**
	 * 在点击登录按钮的逻辑
	 */
	private void onClickLogin() {
		if (!NetworkManager.getInstance().isLinked()) {
			MyToast.getToast(getActivity(), getString(R.string.login_hint_network_invalid)).show();
			return;
		}

		// 取得电话号码
		phoneNum = phoneNumberEdit.getText().toString();
		// The number is re-validated here because the submit button's enable rule does not look at
		// it.
		if (phoneNum != null && !UtilHelper.isPhoneNum(phoneNum.toString())) {
			MyToast.getToast(getActivity(), getString(R.string.login_hint_input_correct_num)).show();
			return;
		}

		// 取得验证码
		final String VCode = vcodeEdit.getText().toString();
		if (TextUtils.isEmpty(VCode)) {
			MyToast.getToast(getActivity(), getString(R.string.login_hint_input_vcode)).show();
			return;
		}

		// 设置状态
		submitBtn.setText(getString(R.string.str_register_authing));

		// Disabled until onLoginBack re-enables it, which blocks a second submit while the request
		// runs.
		submitBtn.setEnabled(false);

		loginTask = ThreadPool.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					loginVCode = AccountManager.getInstance().loginVCode(
							phoneNum, VCode);
					onLoginBack(loginVCode, null);
				} catch (Exception e) {
					e.printStackTrace();
					// loginVCode may hold an earlier result here, but the non-null exception sends
					// onLoginBackLogic to its failure dialog.
					onLoginBack(loginVCode, e);
				}
			}
		});
	}

	/**
	 * 登录返回
	 * 
	 * @param response
	 * @param e
	 */
	private void onLoginBack(final ResponseLogin response, final Exception e) {
		// The button is reset before onLoginBackLogic runs, so a success overwrites the reset
		// text.
		mHandler.postExt(new Runnable() {
			@Override
			public void run() {
				submitBtn.setText(getString(R.string.login_reg_blank));
				submitBtn.setEnabled(true);
				onLoginBackLogic(response, e);
			}
		});
	}

	private void onVCodeBack(final ResponseVCode response, final Exception e) {
		mHandler.postExt(new Runnable() {
			@Override
			public void run() {
				// The dialog is closed first, whatever the outcome.
				closeProgressDialog();
				onVCodeBackLogic(response, e);
			}
		});
	}

	// =======================================================================界面显示
	/**
	 * 获取验证码按钮状态设置
	 * 
	 * @param enable
	 */
	private void setGetVCodeEnable(boolean enable) {
		// 获取验证码
		getVCodeBySMS.setEnabled(enable);
		// Both enabled and clickable are set, so the buttons ignore taps while a countdown runs.
		getVCodeBySMS.setClickable(enable);
		getVCodeByPhone.setEnabled(enable);
		getVCodeByPhone.setClickable(enable);
	}

	// =====================================================================interface
	public interface LoginShortcutFragmentResult {
		public void loginSuccess();
	}

	@Override
	public void initFragmentView(View view) {
		// 界面处理
		getVCodeBySMS
				.setText(getVCodeBySMS.getText().toString().replaceAll("X", "\n"));
		// Underlines the agreement link's text.
		agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		setGetVCodeEnable(false);
		submitBtn.setEnabled(false);
		// The phone watcher is registered before the saved number is filled in, so a saved
		// 11-character number enables the get-code buttons at once.
		phoneNumberEdit.addTextChangedListener(this);
		String lastAccountNo = MyPreference.getLastAccountNo(getActivity());
		if (!TextUtils.isEmpty(lastAccountNo)) {
			phoneNumberEdit.setText(lastAccountNo);
			vcodeEdit.requestFocus();
		} else {
			phoneNumberEdit.requestFocus();
		}

		vcodeEdit.addTextChangedListener(this);
		vcodeEdit.setOnKeyListener(this);
		agreement.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter is consumed on both key-down and key-up; the keyboard is hidden only on key-up.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager inputMethodManger = (InputMethodManager) v
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			if (inputMethodManger.isActive()
					&& (event.getAction() == KeyEvent.ACTION_UP)) {
				inputMethodManger.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Mirrors the code-field rule in afterTextChanged: checked and a non-empty code enable
		// submit, otherwise it is disabled.
		if (isChecked) {
			if (!TextUtils.isEmpty(vcodeEdit.getText().toString())) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}
		} else {
			submitBtn.setEnabled(false);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.auth_login);
	}

	@Override
	public void onDestroy() {
		// Stops the timer and cancels the tasks before the base class tears the fragment down.
		this.unInit();
		super.onDestroy();
	}
}
