/*
 * Shows the settings screen and handles its actions: the desk-tool switch, the version label,
 * login or logout, sharing through the social SDK, and a manual update check. onCreate builds the
 * view, registers a share-result listener and prepares the share content through initShare, so the
 * share panel opened from onClick already has its text, image and links. An update click creates
 * or reuses a ClientUpdate that reports back through checkListener. That callback runs its UI work
 * through mHandler: it closes the progress dialog via handleMessage and posts the update dialog or
 * toasts. onDestroy unregisters the share listener and clears the update listener, so neither
 * reaches a destroyed activity.
 */
package com.pelneren.qkmedia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.MyWindowManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.Settings;
import com.pelneren.qkmedia.update.ClientUpdate;
import com.pelneren.qkmedia.update.UpdateVerInfo;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.view.ClientUpdateDialog;
import com.pelneren.qkmedia.view.ClientUpdateProgressDialog;
import com.pelneren.qkad.view.CustomDialog;
import com.pelneren.qkmedia.view.MySwitch;
import com.pelneren.qkmedia.view.MyToast;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.impl.c;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		MySwitch.OnChangedListener, ClientUpdate.ClientUpdateListener {
	private static final String TAG = "SettingActivity";
	/**
	 * Key under which onClickFeedBack stores the account number in the feedback user's contact
	 * map.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain"; 
	/**
	 * Sent to mHandler by checkListener and handled in handleMessage, where it closes the progress
	 * dialog opened by showUpdateClent.
	 */
	public static final int MSG_CLOSE_LOGIN_DIALOG = 1;
	/**
	 * onClick tells apart the views declared below by comparing the clicked view with these fields
	 * by identity.
	 */
	@ViewInject(id = R.id.setting_desk_tool_switch_btn)
	MySwitch deskSwitch;

	@ViewInject(id = R.id.setting_version)
	TextView versionText;

	@ViewInject(click = "onClick", id = R.id.setting_logout)
	TextView logout;

	@ViewInject(click = "onClick", id = R.id.setting_back)
	TextView mTvBack;

	@ViewInject(click = "onClick", id = R.id.setting_update_view)
	View update;

	@ViewInject(click = "onClick", id = R.id.setting_about)
	TextView about;

	@ViewInject(click = "onClick", id = R.id.setting_share)
	LinearLayout share;

	TextView pswReset;

	@ViewInject(id = R.id.setting_update_view_new_tag)
	TextView versionNewTag;

	/**
	 * Taken from the "hasNewVer" intent extra; it only decides whether the new-version tag is
	 * visible when the screen opens.
	 */
	boolean haseNewVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance closes at once instead of rebuilding the screen, so this screen is
		// only ever built from a fresh launch.
		if (savedInstanceState != null) {
			finish();
		} else {
			c.c_4 = null;
			setContentView(R.layout.settings_layout);
			overridePendingTransition(R.anim.fade_in, R.anim.hold);
			// Defaults to false when the launching intent has no such extra.
			haseNewVersion = getIntent().getBooleanExtra("hasNewVer", false);
			if (haseNewVersion) {
				versionNewTag.setVisibility(View.VISIBLE);
			}
			// The listener is attached before setChecked, so if setChecked notifies, OnChanged
			// only writes the stored value back.
			deskSwitch.setOnChangedListener(this);
			deskSwitch.setChecked(Settings.getInstans().isShowDeskTool());
			versionText.setText("当前版本：" + getVersion());
			// Only the button's label and background change for new users; showLogoutTip decides
			// what a click does from the stored session.
			if (AccountManager.getInstance().isNewUser()) {
				logout.setText("登录/注册");
				logout.setBackgroundResource(R.drawable.button_3_selector);
			}
			if (snsPostListener != null) {
				mController.unregisterListener(snsPostListener);
			}
			snsPostListener = new SocializeListeners.SnsPostListener() {
				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					// Only code 200 counts as a successful share, and it also refreshes the login
					// state; any other code shows the failure toast.
					if (eCode == 200) {
						MyToast.getToast(SettingActivity.this, "分享成功").show();
						AccountManager.getInstance().getLoginState();
					} else {
						MyToast.getToast(SettingActivity.this, "分享失败").show();
					}
				}

				@Override
				public void onStart() {

				}

			};
			mController.registerListener(snsPostListener);
			initShare();
		}
	}

	/**
	 * Reads this package's versionName. On NameNotFoundException it prints the trace and falls
	 * back to a blank PackageInfo, so the result is then null instead of an exception.
	 */
	public String getVersion() {
		PackageInfo appInfo = null;
		try {
			appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (appInfo == null) {
			appInfo = new PackageInfo();
		}
		return appInfo.versionName;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CLOSE_LOGIN_DIALOG:
			closeProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onFinish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvBack) {
			onFinish();
		} else if (v == logout) {
			showLogoutTip();
		} else if (v == share) {
			// The platform list is set again on every click before the panel opens, which fixes
			// the panel order: the two WEIXIN targets, then SINA, QZONE, QQ and SMS.
			SocializeConfig config = mController.getConfig();
			config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.SMS);
			mController.setConfig(config);
			mController.openShare(this, false);
		} else if (v == pswReset) {
			// password reset has no action here
		} else if (v == update) {
			showUpdateClent();
		} else if (v == about) {

			showClientAbout();
		}
	}

	@Override
	public void OnChanged(View v, boolean checkState) {
		if (v == deskSwitch) {
			Settings.getInstans().setShowDeskTool(checkState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops share results from showing toasts for this destroyed
		// activity.
		if (snsPostListener != null) {
			mController.unregisterListener(snsPostListener);
		}
		snsPostListener = null;
		// The update checker is dropped, so a later showUpdateClent call would build a new one.
		if (mClientUpdate != null) {
			mClientUpdate.clearListener();
		}
		mClientUpdate = null;
	}






	/**
	 * Set by onClickFeedBack. sync reads defaultConversation, so it must run after that method has
	 * assigned it.
	 */
	private FeedbackAgent agent;

	private Conversation defaultConversation;

	/**
	 * If the account number is known and the agent has no user info yet, posts a reply with the
	 * feedback label and the account number, stores the number as contact info and syncs. In every
	 * case it then opens the feedback screen through a fresh agent.
	 */
	private void onClickFeedBack() {
		String accountName = AccountManager.getInstance().getAcountNum();
		agent = new FeedbackAgent(this);
		defaultConversation = agent.getDefaultConversation();

		UserInfo ui = agent.getUserInfo();
		if (!TextUtils.isEmpty(accountName) && ui == null
) {

			String title = getResources().getString(
					R.string.setting_feedback_user);
			defaultConversation.addUserReply(title + accountName);

			ui = new UserInfo();
			Map<String, String> contact = ui.getContact();
			// A new UserInfo may hold no contact map, so one is created before the account number
			// is added.
			if (contact == null) {
				contact = new HashMap<String, String>();
			}
			// The map keeps one entry per key, so calling this again with the same key would
			// replace the earlier number.
			contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, accountName);
			ui.setContact(contact);
			agent.setUserInfo(ui);
			sync();
		}
		new FeedbackAgent(this).startFeedbackActivity();
	}


	private void showClientAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	private void showLogoutTip() {
		// With no session stored, the button acts as login: it opens LoginActivity and closes this
		// screen without asking.
		if (TextUtils.isEmpty(MyPreference.getSession(this))) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(null)
					.setMessage(getString(R.string.setting_logout_tip))
					.setNegativeButton(R.string.str_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.str_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Account, network authentication and the floating view are
									// all cleared before the login screen starts, so LoginActivity
									// begins logged out.
									AccountManager.getInstance().logout();
									NetworkManager.getInstance()
											.resetAuthStateMachine();
									MyWindowManager
											.removeSpeedUpFloatView(getApplicationContext());
									startActivity(new Intent(
											SettingActivity.this,
											LoginActivity.class));
									finish();
									dialog.dismiss();
								}
							});
			CustomDialog dialog = builder.create();
			// Touching outside cannot dismiss the dialog, so the user must pick cancel or OK.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private void showUpdateClent() {
		// The new-version tag is hidden as soon as the user checks manually, whatever the result
		// turns out to be.
		versionNewTag.setVisibility(View.GONE);
		showProgressDialog(getString(R.string.client_update_check_ing), false, null);
		// One ClientUpdate is reused across clicks; its answer arrives in checkListener, which
		// closes the progress dialog shown here.
		if (mClientUpdate == null) {
			mClientUpdate = new ClientUpdate(this, this);
		}
		mClientUpdate.checkVersion(true);
	}

	/**
	 * Reads mUpdateVerInfo, so it depends on checkListener storing the version info before posting
	 * this call.
	 */
	private void showUpdateDialog() {
		ClientUpdateDialog.Builder builder = new ClientUpdateDialog.Builder(this);
		builder.setMessage(getString(R.string.client_update_message));
		builder.setDescription(mUpdateVerInfo.description);
		builder.setVersion(mUpdateVerInfo.version);
		builder.setUpdateButtonOnClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClientUpdateDialog.dismiss();
				mClientUpdateDialog = null;

				// For example, version "2.1" gives "<apkDir>/update_2.1.apk". The path is only
				// used to check whether a forced update's file already exists.
				String apkPath = ClientManager.getInstance().getApkDir()
						+ "/update_" + mUpdateVerInfo.version + ".apk";

				ClientUpdate.startUpdate(SettingActivity.this, mUpdateVerInfo);

				// A non-forced update only starts the download. A forced one either shows a
				// progress dialog whose cancel leaves through exitProcess, or, when the file
				// already exists, leaves at once.
				if (mUpdateVerInfo.isForceUpdate) {
					if (!FileHelper.isExists(apkPath)) {
						ClientUpdateProgressDialog.Builder builder = new ClientUpdateProgressDialog.Builder(
								SettingActivity.this);
						builder.setUpdateInfo(mUpdateVerInfo);
						builder.setCancleButtonOnClicklistener(new ClientUpdateProgressDialog.OnCancelListener() {
							@Override
							public void onCancel(ClientUpdateProgressDialog dlg) {
								dlg.dismiss();
								exitProcess();
							}
						});
						ClientUpdateProgressDialog dialog = builder.create();
						dialog.show();
					} else {
						exitProcess();
					}
				}
			}
		});
		mClientUpdateDialog = builder.create();
		mClientUpdateDialog.show();
	}

	/**
	 * Passes the given value straight to ActionLog.shareLog.
	 */
	void addGetTimeLog(int i) {
		ActionLog.getInstance().shareLog(i);
	}

	UpdateVerInfo mUpdateVerInfo;

	@Override
	public void checkListener(UpdateVerInfo verInfo, ClientUpdate.CheckState state) {
		// The close message is queued first, so the progress dialog closes whatever state is
		// reported.
		mHandler.sendEmptyMessage(MSG_CLOSE_LOGIN_DIALOG);
		if (verInfo != null)
			ClientUpdate.setLookUpUpdate(this, verInfo.version);

		// A version the user chose to ignore still shows the update dialog here, because this is a
		// manual check.
		if (state == ClientUpdate.CheckState.hasNewVersion
				|| state == ClientUpdate.CheckState.ignoreThisVersion) {
			// Stored before the post, so showUpdateDialog sees the new info when the runnable
			// runs.
			mUpdateVerInfo = verInfo;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showUpdateDialog();
				}
			});
			Logger.logD(TAG, "showUpdateClent", "====hasNewVersion===");
		} else if (state == ClientUpdate.CheckState.noNewVersion) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MyToast.getToast(SettingActivity.this,
							getString(R.string.client_update_is_least));
				}
			});
			Logger.logD(TAG, "showUpdateClent", "====noNewVersion===");
		} else if (state == ClientUpdate.CheckState.networkErr) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MyToast.getToast(SettingActivity.this,
							getString(R.string.client_update_check_fail));
				}
			});
			Logger.logD(TAG, "showUpdateClent", "====networkErr===");
		}
	}

	void sync() {
		// Both callbacks are empty, so the sync's results are not acted on here.
		Conversation.SyncListener listener = new Conversation.SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replyList) {

			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {

			}
		};
		// defaultConversation is only set in onClickFeedBack, which is the one caller of this
		// method.
		defaultConversation.sync(listener);
	}

	/**
	 * CLEAR_TOP brings the existing MainActivity forward and closes the activities above it. The
	 * "finish" extra is left for MainActivity to read.
	 */
	void exitProcess() {
		Intent intent = new Intent(SettingActivity.this, MainActivity.class);
		intent.putExtra("finish", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	SocializeListeners.SnsPostListener snsPostListener = null;
	ClientUpdateDialog mClientUpdateDialog = null;

	ClientUpdate mClientUpdate = null;

	/**
	 * Built when the field is initialized, before onCreate, so onCreate and initShare can register
	 * listeners and content on it.
	 */
	public UMSocialService mController = UMServiceFactory.getUMSocialService(
			"share", RequestType.SOCIAL);

	/**
	 * Reads the portal URL and the WEIXIN id and download URL from the application meta-data, then
	 * sets up share content for each target. Most targets share the text content + url. The two
	 * WEIXIN targets use content + wx_app_url, for example "Try it " + "U" gives "Try it U".
	 */
	public void initShare() {
		final String qq_appid = this.getResources().getString(R.string.qq_share_id);
		final String qq_apikey = this.getResources().getString( R.string.qq_share_key );

		Logger.logV("SettingActivity", "log_share", "share" );
		
		String url = null;
		String wx_appid = null;
		String wx_app_url = null;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			url = appInfo.metaData.getString("DIFI_PORTAL_URL");
			wx_appid = appInfo.metaData.getString("WEIXIN_SHARE_ID");
			wx_app_url = appInfo.metaData.getString("WEIXIN_APP_DOWNLOAD_URL");
			// With no separate download URL, the WEIXIN targets share the portal URL too.
			if (TextUtils.isEmpty(wx_app_url) ) {
				wx_app_url = url;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logE("SettingActivity", "log_share", "share->error:NameNotFoundException" );
			e.printStackTrace();
		}
		String title = getResources().getString(R.string.app_name);
		String content = getResources()
				.getString(R.string.client_share_content);
		UMImage urlImage = new UMImage(this, R.drawable.share);
		// config is the same object later passed to supportQQPlatform and the WEIXIN support
		// calls, so those settings land in the controller's config.
		final SocializeConfig config = mController.getConfig();
		config.setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
		config.setSsoHandler(new SinaSsoHandler());
					mController.setShareContent(content + url);
					mController.setAppWebSite(SHARE_MEDIA.QZONE,
							url);
					mController.setShareMedia(urlImage);

					QQShareContent qqShareContent = new QQShareContent();
					qqShareContent.setShareContent(content + url);
					qqShareContent.setTitle(title);
					qqShareContent.setShareImage(new UMImage(this, R.drawable.share));
					qqShareContent.setTargetUrl(url);
					mController.setShareMedia(qqShareContent);

					QZoneSsoHandler.setTargetUrl(url);
					mController.getConfig().setSsoHandler(
							new QZoneSsoHandler(this, qq_appid, qq_apikey));

					config.supportQQPlatform(this, qq_appid,
							qq_apikey, url, false);

					// The handler returned here is kept so the WEIXIN title and content URL can be
					// set after registration.
					UMWXHandler wxHandler = config.supportWXPlatform(this, wx_appid, wx_app_url);
					config.supportWXCirclePlatform(this, wx_appid, wx_app_url);

					wxHandler.setWXTitle(content+wx_app_url);
					wxHandler.setContentURL(wx_app_url);

					WeiXinShareContent weiXinShareContent = new WeiXinShareContent(content+wx_app_url);
					mController.setShareMedia(weiXinShareContent);

					CircleShareContent circleMedia = new CircleShareContent(new UMImage(this, R.drawable.share));
					circleMedia.setTitle(content+wx_app_url);
					circleMedia.setShareContent(content+wx_app_url);
					mController.setShareMedia(circleMedia);

		Logger.logV("SettingActivity", "log_share", "set contentUrl={}", url );


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO logins for the share targets return here; the handler is looked up by request code
		// and only gets the result when one matches.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void onFinish() {
		// The hold / fade_out pair mirrors the fade_in / hold transition used when the screen
		// opens.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}

}
