/*
 * Runs a phone-number and verification-code login screen. Two text watchers and the agreement
 * checkbox decide when the code buttons and the login button are enabled. Asking for a code checks
 * the network and the number, starts a 60-second countdown on the pressed button, and fetches the
 * code on the thread pool. Logging in calls AccountManager on the thread pool. Both results come
 * back through runOnUiThread to the *BackLogic methods. A successful login sets RESULT_OK and
 * finishes. The shared fields phoneNum, counter, timer and the two futures are cleared or
 * cancelled in unInit when the activity is destroyed.
 */
package com.pelneren.qkmedia.activity;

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

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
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
import com.pelneren.qkmedia.view.MyToast;

import java.util.concurrent.Future;

public class LoginActivity extends BaseActivity 
	implements TextWatcher, View.OnKeyListener, CompoundButton.OnCheckedChangeListener
{
	public final  String TAG = "LoginActivity";
	@ViewInject(id=R.id.id_login_net_tips)
	TextView netTips;
	@ViewInject(id=R.id.id_login_phone_no)
	EditText mPhoneNoET;
	@ViewInject(id=R.id.id_login_vcode)
	EditText mInputVCodeET;
	@ViewInject(id=R.id.id_login_register,click="onClick")
	Button mBtnRegister;
	@ViewInject(id=R.id.login_main_layout,click="onClick")
	RelativeLayout mainLayout;
	
	@ViewInject(id=R.id.id_login_get_sms_code,click="onClick")
	TextView mBtnGetSmsVCode;
	@ViewInject(id=R.id.id_login_get_phone_code,click="onClick")
	TextView mBtnGetPhoneVCode;
	@ViewInject(id=R.id.id_login_checkBox_text,click="onClick")
	TextView    agreement;
	@ViewInject(id=R.id.id_login_checkBox)
	CheckBox mCheckBox;
	

	Animation loadingAnimation;
	String requestResult;
	ResponseLogin loginVCode;
	String phoneNum;
	
	CountDownTimer timer;
	/**
	 * Seconds left in the current countdown, shown on the button that started it.
	 */
	int counter;
	
	TaskHandler mSubHandler = null;
	
	/**
	 * Kept so a new code request or onDestroy can cancel a request still in flight.
	 */
	Future<?> vCodeTask ;
	
	Future<?> loginTask ;
	
	/**
	 * Written on the worker thread and then handed to the UI thread through onVCodeBack.
	 */
	ResponseVCode VCodeResponse;

	@Override
	public void afterTextChanged(Editable editable) {
		// Both fields share this watcher, so the Editable is compared with each field's text to
		// find which one changed.
		if(editable == mPhoneNoET.getText()){
			// Only the length is checked here, so typing the 11th digit enables both code buttons
			// and deleting one disables them; the number's format is checked later by
			// UtilHelper.isPhoneNum.
			if(mPhoneNoET.getText().toString().length() == 11){
					counter = 0;
					setGetVCodeEnable(true);
			}else{
				setGetVCodeEnable(false);
			}
		}
		else if(editable == mInputVCodeET.getText() ){
			// The login button needs both the checkbox ticked and a non-empty code;
			// onCheckedChanged applies the same rule when the checkbox changes.
			if(!mCheckBox.isChecked()){
				mBtnRegister.setEnabled(false);
			}else {
				 if(TextUtils.isEmpty(mInputVCodeET.getText().toString())){
					mBtnRegister.setEnabled(false);
				}else{
					mBtnRegister.setEnabled(true);
				}
			}
		}
	}              
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		if(checked && !TextUtils.isEmpty(mInputVCodeET.getText().toString())){
            mBtnRegister.setEnabled(true);
		}else{
            mBtnRegister.setEnabled(false);
		}
	}
	
	
	public void onClick(View v) {
		// The keyboard is hidden for both fields before dispatching, so a tap on the background
		// layout, which returns right after, only dismisses the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPhoneNoET.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mInputVCodeET.getWindowToken(), 0);
		if(v == mainLayout){
			return;
		}else{
			switch (v.getId()) {
			//获取验证码
			case R.id.id_login_get_sms_code:
				onClickGetVCode(VCodeType.sms);
				break;
			//获取验证码
			case R.id.id_login_get_phone_code://语音验证码
				onClickGetVCode(VCodeType.phone);
				break;
			case R.id.id_login_checkBox_text:
				Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
				// Opens the agreement page bundled in the app's assets.
				intent.putExtra("url", "file:///android_asset/protocol.html");
				startActivity(intent);
				break;
			//登录和注册
			case R.id.id_login_register:
				onClickLogin();
				break;
			default:
				break;
			}
		}
	}
	
	

	 private void countDown(final TextView tv) {
		 // Both code buttons stay locked while any countdown runs, whichever type was requested.
		 setGetVCodeEnable(false);
	        counter = 60;
	        // Cancels an earlier timer so two countdowns never write to the buttons at once.
	        if (timer != null) {
				timer.cancel();
				timer = null;
			}
	        timer = new CountDownTimer(counter * 1000, 1000) {
	            @Override
	            public void onTick(long millisUntilFinished) {
	            	if(counter > 0){
	            		// Shows the value and then decrements it, so the label reads 60, 59, and
	            		// so on.
	            		tv.setText(counter + getString(R.string.login_vcode_request_again));
	            		counter--;
	            	}else{
	            		mBtnGetSmsVCode.setText(getString(R.string.login_get_vCode_sms));
	            		mBtnGetPhoneVCode.setText(getString(R.string.login_get_vCode_phone));
	            		// Re-runs the phone-field rule so the buttons come back only if the field
	            		// still holds 11 characters.
	            		afterTextChanged(mPhoneNoET.getText());
	            		timer.cancel();
	            	}
	            }
	            @Override
	            public void onFinish() {
	            	// Re-enables the buttons without checking the phone field, unlike the branch
	            	// in onTick.
	            	setGetVCodeEnable(true);
	            	mBtnGetSmsVCode.setText(getString(R.string.login_shortcut_main_getvcodebysms_text).replaceAll("X", "\n"));
	            	mBtnGetPhoneVCode.setText(getString(R.string.login_get_vCode_phone));
	            }
	        };
	        timer.start();
	    }
	 
	private void onClickLogin() {
		if (!NetworkManager.getInstance().isLinked()) {
			MyToast.getToast(LoginActivity.this, getString(R.string.login_hint_network_invalid)).show();
			return;
		}else{
			netTips.setVisibility(View.GONE);
		}
		phoneNum = mPhoneNoET.getText().toString();
		// An invalid number shows a hint and stops before any request is sent.
		if(phoneNum!=null && !UtilHelper.isPhoneNum(phoneNum.toString())){
			MyToast.getToast(LoginActivity.this, getString(R.string.login_hint_input_correct_num)).show();
			return;
		}
		final String VCode = mInputVCodeET.getText().toString();
		if (TextUtils.isEmpty(VCode)) {
			MyToast.getToast(LoginActivity.this, getString(R.string.login_hint_input_vcode)).show();
			return;
		}
		
		// The button is disabled while the request runs so the user cannot submit twice;
		// onLoginBack restores it.
		mBtnRegister.setText(getString(R.string.str_register_authing));
		mBtnRegister.setEnabled(false);
		
		loginTask = ThreadPool.getInstance().submitTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					loginVCode = AccountManager.getInstance().loginVCode(phoneNum ,VCode);
					if(loginVCode.isSuccess()){
						// When the network is the difi type, a successful login resets the auth
						// state machine and clears netState so getNetState reloads it.
						if(NetworkManager.getInstance().isDifiNetwork()){
							NetworkManager.getInstance().resetAuthStateMachine();
							NetworkManager.getInstance().netState = null;
							NetworkManager.getInstance().getNetState();
						}else{
							Logger.d("LoginActivity", "log_account", "loginVCode back current is not difi network");
						}
					}
					onLoginBack(loginVCode, null);
				} catch (Exception e) {
					e.printStackTrace();
					// Passes whatever loginVCode holds, possibly null; onLoginBackLogic treats any
					// exception as a failure either way.
					onLoginBack(loginVCode, e);
				}
			}
		});
		return;
	}
	
	public void initView() {
		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		setGetVCodeEnable(false);
		mBtnRegister.setEnabled(false);
		// The phone watcher is added before the saved number is filled in, so a restored 11-digit
		// number enables the code buttons at once.
		mPhoneNoET.addTextChangedListener(this);
		String lastAccountNo = MyPreference.getLastAccountNo(this);
		if(!TextUtils.isEmpty(lastAccountNo)){
			mPhoneNoET.setText(lastAccountNo);
			mInputVCodeET.requestFocus();
		}else{
			mPhoneNoET.requestFocus();
		}
		// The code watcher and key listener are attached after focus is set, so only later edits
		// reach them.
		mInputVCodeET.addTextChangedListener(this);
		mInputVCodeET.setOnKeyListener(this);
		mCheckBox.setOnCheckedChangeListener(this);
	}
	/**
	 * 
	 * @param type 验证码类型：短信或语音
	 */
	private void onClickGetVCode(final VCodeType type) {
		if (!NetworkManager.getInstance().isLinked()) {
			MyToast.getToast(this, getString(R.string.login_hint_network_invalid)).show();
			return;
		}
		//获取输入的手机号码
		phoneNum = mPhoneNoET.getText().toString();
		
		// On a bad number phoneNum is reset to null and nothing is requested.
		if(!UtilHelper.isPhoneNum(phoneNum)){
			MyToast.getToast(this, getString(R.string.login_hint_input_correct_num)).show();
			phoneNum = null;
			return;
		}
		
		
		showProgressDialog(getString(R.string.login_vcode_geting), true, null);
		// The countdown starts before the request is sent, so the buttons lock whatever the
		// outcome.
		if(type == VCodeType.sms){
			countDown(mBtnGetSmsVCode);
		}else if(type == VCodeType.phone){
			countDown(mBtnGetPhoneVCode);
		}
		
		if(vCodeTask != null){
			// cancel(true) interrupts an earlier request still running, so only the latest result
			// is expected.
			vCodeTask.cancel(true);
		}
		
		vCodeTask = ThreadPool.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					VCodeResponse = ProtocolManager.getInstance().getVcode(phoneNum, type);
					onVCodeBack(VCodeResponse,null);
				} catch (Exception e) {
					Logger.e(TAG,"log_account", " exception:in get vCode");
					if(e != null ){
						e.printStackTrace();		
					}
					onVCodeBack(VCodeResponse, e);
				}
			}

		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_fragment);
		// Each "X" in the SMS button label is turned into a line break so the label spans two
		// lines.
		mBtnGetSmsVCode.setText(mBtnGetSmsVCode.getText().toString().replaceAll("X", "\n"));
		initView();
	}
	
	@Override
	public void onDestroy() {
		// Stops the timer and cancels both tasks before the base class tears down.
		unInit();
		super.onDestroy();
	}
	
	private void unInit() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(vCodeTask != null){
			vCodeTask.cancel(true);
		}
		if(loginTask != null){
			loginTask.cancel(true);
		}
	}
	
	private void onLoginBackLogic(ResponseLogin rsp, Exception exception) {
		// A missing response or any exception counts as failure and brings back the network tips
		// view.
		if((rsp == null || exception != null)){
			MyToast.getToast(getApplicationContext(), getString(R.string.str_login_failed)).show();
			netTips.setVisibility(View.VISIBLE);
		}else{
			if(rsp.isSuccess()){
				MyToast.getToast(getApplicationContext(), getString(R.string.str_login_success)).show();
				mBtnRegister.setText(R.string.str_login_success);
				setResult(RESULT_OK);
				finish();
			}else{
				processResponseError(rsp);
			}
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isSend = false;
		// Enter is consumed on both key down and key up so it never reaches the code field; the
		// keyboard is hidden only on key up.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive() && event.getAction() == KeyEvent.ACTION_UP) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			isSend = true;
		}
		return isSend;
	}
	
	private void onVCodeBackLogic(ResponseVCode rsp,Exception e) {
		Logger.d(TAG, "log_account","");
		if(rsp == null||e != null){
			MyToast.getToast(getApplicationContext(), "验证码获取失败").show();
		}else{
			if(rsp.isSuccess()){
				MyToast.getToast(getApplicationContext(), getString(R.string.str_login_vcode_valid_time)).show();
			}else{
				processResponseError(rsp);
			}
			// The task reference is cleared only when a response arrived without an exception.
			vCodeTask = null;
		}

	}
	private void processResponseError(BaseResponse rsp) {
		if(rsp != null && !rsp.isSuccess()){
			// Each listed error code maps to its own toast, and code 3 is also logged; any other
			// code shows nothing.
			switch (rsp.error) {
			case 1:
				MyToast.getToast(LoginActivity.this, "未知错误").show();
				break;
			case 3:
				Logger.e(TAG, Consts.LOG_LOTTERY, getString(R.string.str_error_params_vcode));
				MyToast.getToast(LoginActivity.this, getString(R.string.str_error_params_vcode)).show();
				break;
			case 4:
				MyToast.getToast(LoginActivity.this, "服务器数据库错误").show();
				break;
			case 5:
				MyToast.getToast(LoginActivity.this, getString(R.string.str_error_system_busy)).show();
				break;
			case 50:
				MyToast.getToast(getApplicationContext(), getString(R.string.str_error_vcode)).show();
				break;
			case 56:
				MyToast.getToast(LoginActivity.this, "活动已过期").show();
				break;
			case 80:
				MyToast.getToast(LoginActivity.this, "服务器繁忙").show();
				break;
			default:
				break;
			}
		}
	}

	private void onVCodeBack(final ResponseVCode rsp, final Exception e) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Closes the progress dialog opened in onClickGetVCode before the result is
				// handled.
				closeProgressDialog();
				onVCodeBackLogic(rsp, e);
			}
		});
	}

	private void onLoginBack(final ResponseLogin rsp, final Exception e) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The button's label and enabled state are restored before the result is
					// handled, and an exception thrown in this block is caught and dropped.
					mBtnRegister.setText(getString(R.string.login_reg_blank));
					mBtnRegister.setEnabled(true);
					onLoginBackLogic(rsp, e);
				} catch (Exception e2) {
					
				}
			}
		});
	}
	private void setGetVCodeEnable(boolean isEnabled){
		// Enabled and clickable are set together on both buttons so they always share one state.
		mBtnGetSmsVCode.setEnabled(isEnabled);
		mBtnGetSmsVCode.setClickable(isEnabled);
		mBtnGetPhoneVCode.setEnabled(isEnabled);
		mBtnGetPhoneVCode.setClickable(isEnabled);
  }
}
