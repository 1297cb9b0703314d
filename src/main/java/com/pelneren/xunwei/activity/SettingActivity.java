/*
 * Settings screen that links to the bundled help page and to the about and feedback screens, and
 * runs a manual update check. Tapping the check-update entry shows a progress dialog and starts
 * ClientUpdate with this activity as its listener. checkListener receives the result, closes the
 * dialog, and shows either the update dialog or a toast. mUpdateVerInfo carries the found version
 * from checkListener to showUpdateDialog, so it must be set before that dialog is built.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelneren.base.BaseActivity;
import com.pelneren.qkad.base.io.FileHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.view.ClientUpdateDialog;
import com.pelneren.qkmedia.view.ClientUpdateProgressDialog;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.qkmedia.update.ClientUpdate;
import com.pelneren.qkmedia.update.UpdateVerInfo;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyToast;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements ClientUpdate.ClientUpdateListener{
    @ViewInject(R.id.activity_setting_about_us)
    FontTextView aboutUs;
    @ViewInject(R.id.activity_setting_feedback)
    FontTextView feedback;
    /**
     * Filled from the app_name string resource and appended to the about label in onCreate.
     */
    @ResInject(id = com.pelneren.qkmedia.R.string.app_name, type = ResType.String)
    String appName;
    @ViewInject(R.id.activity_setting_faq)
    FontTextView faq;
    @ViewInject(R.id.activity_setting_check_update)
    FontTextView checkUpdate;
    /**
     * Held so the update button can dismiss it; the button sets it back to null, and each
     * showUpdateDialog call replaces it.
     */
    ClientUpdateDialog mClientUpdateDialog = null;
    /**
     * Created on the first check and reused for later checks, with this activity as its listener.
     */
    ClientUpdate mClientUpdate = null;
    UpdateVerInfo mUpdateVerInfo;
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

    private FeedbackAgent agent;
    private Conversation defaultConversation;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.str_title_settings));
        // The FAQ entry is hidden when ClientManager reports not online.
        if (!ClientManager.getInstance().isOnline()) {
            faq.setVisibility(View.GONE);
        }
        aboutUs.setText(getString(R.string.str_setting_about) + appName);
    }
    
    public void onClickAbout(View view)
    {
        Intent intent = new Intent(this, PlayerActivity.class);
        startActivity(intent);
    }
    
    @OnClick(R.id.activity_setting_faq)
    public void clickHelp(View view) {
        Intent i = new Intent(this,WebViewActivity.class);
        // The help page is a local asset file, so it opens without a network connection.
        i.putExtra("url", "file:///android_asset/help.html");
        startActivity(i);
    }
    @OnClick(R.id.activity_setting_about_us)
    private void clickAbout(View view){
        Intent intent = new Intent(this,AboutActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.activity_setting_feedback)
    private void onClickFeedBack(View view){
        Intent intent = new Intent(this,FeedBackActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onClickLeftBtn(View view) {
        finish();
    }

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
                // Path where the downloaded package is expected; for example, version 2.1 gives
                // the APK directory plus /update_2.1.apk.
                String apkPath = ClientManager.getInstance().getApkDir() + "/update_" + mUpdateVerInfo.version + ".apk";
                ClientUpdate.startUpdate(SettingActivity.this, mUpdateVerInfo);
                // For a forced update whose file is not on disk yet, a progress dialog with a
                // cancel button is shown; its cancel only dismisses that dialog.
                if (mUpdateVerInfo.isForceUpdate && !FileHelper.isExists(apkPath)) {
                    ClientUpdateProgressDialog.Builder b = new ClientUpdateProgressDialog.Builder(SettingActivity.this);
                    b.setCancleButtonOnClicklistener(new ClientUpdateProgressDialog.OnCancelListener() {

                        @Override
                        public void onCancel(ClientUpdateProgressDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }

            }
        });

        mClientUpdateDialog = builder.create();
        mClientUpdateDialog.show();
    }
    
    @OnClick(value = R.id.activity_setting_check_update)
    private void showUpdateClent(View view) {
        // The progress dialog opened here is closed in checkListener once the check reports back.
        showProgressDialog(getString(R.string.client_update_check_ing));
        if (mClientUpdate == null) {
            mClientUpdate = new ClientUpdate(this, this);
        }
        mClientUpdate.checkVersion(true);
    }

    private void exitProcess() {

    }

    @Override
    public void checkListener(final UpdateVerInfo info, final ClientUpdate.CheckState state) {
        // The result may arrive off the UI thread, so all dialog and toast work is posted to it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                closeProgressDialog();

                if (info != null) {
                    // The checked version is recorded whenever info is present, whatever the
                    // state.
                    ClientUpdate.setLookUpUpdate(SettingActivity.this, info.version);
                }

                // A version marked as ignored is offered the same as a new one; any state other
                // than the four handled here only closes the progress dialog.
                if ((state == ClientUpdate.CheckState.hasNewVersion || state == ClientUpdate.CheckState.ignoreThisVersion)) {
                    // 有新版本
                    mUpdateVerInfo = info;
                    showUpdateDialog();

                } else if (state == ClientUpdate.CheckState.noNewVersion) {
                    showToast(getString(R.string.client_update_is_least), MyToast.ToastType.success);
                } else if (state == ClientUpdate.CheckState.networkErr) {
                    showToast(getString(R.string.client_update_check_fail), MyToast.ToastType.neterror);
                }
            }
        });

    }
}
