/*
 * Plays an ad and then, once it ends or none is available, asks the server to speed up the
 * connection for the logged-in session. doSpeed runs the request as a ThreadPool task.
 * doSpeedUpBack posts the outcome to the UI thread, where doSpeedupBackLogic closes the progress
 * dialog, updates NetworkManager and either finishes or shows a dialog. The signal float view is
 * hidden in onResume and reopened in onDestroy.
 */
package com.pelneren.qkmedia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.view.ADView;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.protocol.response.ResponseSyncNetState;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.MyWindowManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.GloablDialog;
import com.pelneren.qkmedia.view.MyToast;

import java.util.concurrent.Future;

public class AdVideoActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.adview_speedup)
	ADView speedupAd;
	@ViewInject(id = R.id.adview_close_btn, click = "onClick")
	View closeBtn;
	@ViewInject(id = R.id.id_adview_root)
	RelativeLayout rootView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adview_close_btn:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home_ad_video);
		speedupAd.setLocShowMessage(getString(R.string.str_advideo_speed_tips));
		speedupAd.setADCallback(new ADViewCallBack() {

			@Override
			public void onNotADs() {
				// Having no ad to show is handled like a finished ad: the caller gets RESULT_OK
				// and the speed-up still runs.
				try {
					Logger.e(TAG, "log_adview", "speedup_error");
					setResult(RESULT_OK);
					doSpeed();
				} catch (Exception e) {
					Logger.e(TAG, "log_auth_time", "speedup_error");
				}
			}

			@Override
			public void onFinishBySelf() {
			}

			@Override
			public void onFinishShowAD() {
				try {
					setResult(RESULT_OK);
					doSpeed();
				} catch (Exception e) {
					Logger.e(TAG, "log_auth_time", "speedup_error");
				}
			}

			// Finishes without setResult, so the caller gets the default RESULT_CANCELED and no
			// speed-up is requested.
			@Override
			public void onError() {
				Logger.e(TAG, "log_adview", "speedup_error");
				MyToast.getToast(AdVideoActivity.this, "广告播放错误！")
						.show();
				finish();

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with closeSignalFolatView in onResume, so the float view returns whenever this
		// screen is torn down.
		NetworkManager.getInstance().openSignalFolatView();
		if (speedupAd != null) {
			speedupAd.destroy();
			speedupAd = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetworkManager.getInstance().closeSignalFolatView();
		MyWindowManager.removeSpeedUpFloatView(getApplicationContext());
		Intent intent = getIntent();
		if (intent != null) {
			UmengLog.clickSpeedUp(intent.getStringExtra("from"));
		}
	}

	private void doSpeedupBackLogic(ResponseSyncNetState netState, Exception ex) {

		closeProgressDialog();
		// A null state or any exception from the task falls through to the generic failure toast
		// in the else branch.
		if (netState != null && ex == null) {
			if (netState.isSuccess()) {
				MyToast.getToast(getApplicationContext(), "提速成功").show();
				NetworkManager.getInstance().netState = netState;
				finish();
				NetworkManager.getInstance().setCurrentStateMachine(
						StateMachine.AUTHED);

			} else {
				switch (netState.error) {
				// Error 52 shows a session-error dialog that offers the login screen. The user is
				// logged out and the auth state machine is reset right away, whichever button is
				// later picked.
				case 52: {
					GloablDialog.showSessionError(this,
							new GloablDialog.OnOkListner() {

								@Override
								public void onClick() {
									Intent intent = new Intent(
											AdVideoActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}, new GloablDialog.OnCancelListner() {

								@Override
								public void onClick() {
									finish();
								}
							});
					AccountManager.getInstance().logout();
					NetworkManager.getInstance().resetAuthStateMachine();
					break;
				}
				case 2:
					MyToast.getToast(getApplicationContext(), "提速失败")
							.show();
					finish();
					break;
				default:
					showSpeedUpFailed();
					break;
				}

			}

		} else {
			MyToast.getToast(getApplicationContext(), "提速失败").show();
			finish();
		}
	}

	private Future<?> doSpeedTask;

	private void doSpeed() {
		rootView.setVisibility(View.INVISIBLE);
		showProgressDialog("正在提速度,请稍侯...", true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		// Cancels an earlier request that is still running, interrupting its thread, so only the
		// newest task goes on.
		if (doSpeedTask != null) {
			doSpeedTask.cancel(true);
			doSpeedTask = null;
		}
		doSpeedTask = ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				byte[] session = AccountManager.getInstance()
						.getSessionByte();
				ResponseSyncNetState netState = null;
				try {
					netState = ProtocolManager.getInstance().speedup(session);
					// Error 30 triggers a fresh account request. If login succeeds, the speed-up
					// is retried once with the new session and that result is posted directly.
					if (netState.error == 30) {
						try {
							Logger.d(TAG, "log_auth_time",
									" trigger requestAccount");
							ResponseLogin login = AccountManager.getInstance()
									.requestAccount();
							Logger.d(TAG, "log_auth_time",
									"  trigger requestAccount back isSuccess={}",
									login.isSuccess());
							if (login.isSuccess()) {
								netState = ProtocolManager.getInstance()
										.speedup(login.session);
								
								doSpeedUpBack(netState, null);
								
								return ;
							} else {
								// The login's error code replaces 30, so doSpeedupBackLogic
								// branches on it; e.g. 52 leads to the session-error dialog.
								netState.error = login.error;
							}
						} catch (Exception e) {
							Logger.e(TAG, "log_auth_time",
									" ERROR_CODE_NO_REGISTER trigger account exception");
							e.printStackTrace();
							// When the account request throws, the auth state is set to failed and
							// the first response, still carrying error 30, is posted and reaches
							// the generic failure dialog.
							NetworkManager.getInstance()
									.setCurrentStateMachine(
											StateMachine.AUTH_FAILED,
											StateMachine.StateErrorCode.getuserinfo_error);
						}
					}
					doSpeedUpBack(netState, null);
				} catch (Exception ex) {
					// netState is null if the first speedup threw or returned null. If a later
					// step threw, it holds the earlier response. Either way the non-null exception
					// makes the UI show the failure toast.
					doSpeedUpBack(netState, ex);
					if (ex != null)
						ex.printStackTrace();
				} finally {
					// Cleared whether the task succeeded or threw, so a later doSpeed has nothing
					// to cancel.
					doSpeedTask = null;
				}
			}
		});
	}

	private void doSpeedUpBack(final ResponseSyncNetState netState,
			final Exception e) {
		// Results arrive on a pool thread, so dialogs, toasts and finish run on the UI thread, and
		// an exception thrown there is logged rather than crashing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					doSpeedupBackLogic(netState, e);
				} catch (Exception ex) {
					Logger.e(TAG, "log_auth_time",
							"exception in doSpeedupBackLogic e={}",
							(ex == null ? "null" : ex.getMessage()));
					if (ex != null)
						ex.printStackTrace();
				}
			}
		});

	}

	private void showSpeedUpFailed() {
		// The dialog's cancel action simply closes the screen.
		GloablDialog.showDialogTwo(this,
				getString(R.string.str_speed_up_failed),
				getString(R.string.str_speed_up_failed_dialog_content),
				new GloablDialog.OnCancelListner() {

					@Override
					public void onClick() {
						finish();

					}
				});
	}
}
