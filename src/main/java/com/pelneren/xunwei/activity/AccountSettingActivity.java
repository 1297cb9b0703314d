/*
 * Shows the signed-in user's account and lets them edit it: profile fields (photo, nickname, sex,
 * region, description) and which sign-in methods (Weixin, Sina, QQ, phone) are bound. The data is
 * a ResponseUserInfo taken from MyApplication. updateBindData derives the bind flags and count
 * from its bind_types list, and the two refresh methods draw it on screen. Most edits open a child
 * activity for a result; onActivityResult changes the in-memory user, then sends a ProtocolManager
 * request whose last string argument equals the tag of one @Subscriber method here, and that
 * method handles the reply. Third-party binding first runs the social SDK's doOauthVerify, and
 * umAuthListener forwards the token it gets. onDestroy hands the edited object back to
 * MyApplication.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.TaskExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.qkmedia.R;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.data.BindType;
import com.pelneren.xunwei.data.User;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.GloablDialog;
import com.pelneren.xunwei.view.MyToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 账户设置页面
 * 0.获取数据(user info and bind info) ,显示
 * 1.修改用户信息 : 头像，昵称，性别，地区，签名
 * 2.修改用户绑定手机
 * 3.绑定/解绑 第三方登录
 */
@ContentView(R.layout.activity_account_setting)
public class AccountSettingActivity extends BaseActivity {
    /**
     * Logger module name for edit-result handling and photo saving, kept apart from INIT_MOD so
     * the two flows can be told apart in logs.
     */
    private static final String CHANGE_MOD = "log_change_mod";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They must stay
     * distinct, because one branch is chosen per code.
     */
    private static final int CHANGE_FACE_RESULT = 100;
    /**
     * Also sent as the "type" extra to ChangeInfoActivity, together with CHANGE_PROFILE_RESULT, so
     * that one screen can edit either the nickname or the description.
     */
    public static final int CHANGE_NAME_RESULT = 200;
    public static final int CHANGE_ADDRESS_RESULT = 300;
    public static final int CHANGE_PROFILE_RESULT = 400;
    public static final int BIND_PHONE_RESULT = 500;
    public static final int CANCEL_BIND_PHONE_RESULT = 600;
    public static final int CHANGE_SEX_RESULT = 700;

    private static final String INIT_MOD = "log_init";
    /**
     * Directory and file name of the saved face picture. saveBitmap writes to the same path, but
     * spells it out as literals rather than using these constants.
     */
    public static final String SAVE_URL = "/sdcard1/";
    public static final String FACE_NAME = "face.jpg";
    /**
     * Social SDK service created in onCreate. It runs the OAuth flows in the gotoBind methods and
     * supplies SSO handlers to onActivityResult.
     */
    private UMSocialService mController;
    @ViewInject(R.id.activity_account_setting_face)
    View face;
    @ViewInject(R.id.activity_account_setting_qq)
    View qqAccount;
    @ViewInject(R.id.activity_account_setting_phone_number)
    View phoneNum;
    @ViewInject(R.id.activity_account_setting_sina)
    View sinaAccount;
    @ViewInject(R.id.activity_account_setting_weixin)
    View weixinAccount;
    @ViewInject(R.id.activity_account_setting_name)
    View name;
    @ViewInject(R.id.activity_account_setting_address)
    View address;
    @ViewInject(R.id.activity_account_setting_profile)
    View profile;
    /**
     * Avatar view, filled from a URL in refreshInfoView and set directly from the uploaded bitmap
     * in updatePhotoBack.
     */
    @ViewInject(R.id.activity_account_setting_face_civ)
    CircleImageView photo;
    @ViewInject(R.id.activity_account_setting_address_tv)
    FontTextView addressTv;
    @ViewInject(R.id.activity_account_setting_name_tv)
    FontTextView nameTv;
    @ViewInject(R.id.activity_account_setting_weixin_tv)
    FontTextView weixinTv;
    @ViewInject(R.id.activity_account_setting_sina_tv)
    FontTextView sinaTv;
    @ViewInject(R.id.activity_account_setting_qq_tv)
    FontTextView qqTv;
    @ViewInject(R.id.activity_account_setting_phone_tv)
    FontTextView phoneTv;
    @ViewInject(R.id.activity_account_setting_profile_tv)
    FontTextView profileTv;
    @ViewInject(R.id.activity_account_setting_sex)
    View sex;
    @ViewInject(R.id.activity_account_setting_sex_tv)
    FontTextView sexTv;

    /**
     * Last decoded face picture. It is held from onActivityResult until the "photo" reply, so a
     * successful upload can show and save the same image.
     */
    private Bitmap bitmap;

    /**
     * Working copy of the user and bind info, set in initData. Every edit and bind change is
     * applied to it in memory, and onDestroy passes it back to MyApplication. A logout event sets
     * it to null.
     */
    private ResponseUserInfo responseUserInfo;

    /**
     * Label colors for bound and unbound accounts, injected from resources by xUtils.
     */
    @ResInject(id = R.color.AccountSettingActivityBindColor, type = ResType.Color)
    int bindColor;
    @ResInject(id = R.color.AccountSettingActivityUnBindColor, type = ResType.Color)
    int unBindColor;

    /**
     * Flags recomputed by updateBindData from bind_types, one per recognized type.
     * onActivityResult sets the phone flag directly, and updateBindData then confirms it from the
     * list.
     */
    boolean isBindQQ = false;
    boolean isBindWeixin = false;
    boolean isBIndPhone = false;
    boolean isBindSina = false;
    /**
     * Number of recognized entries in bind_types. A bound account may be unbound only while more
     * than one is bound. For example, with [wx, phone] the count is 2 and unbinding wx is allowed;
     * with [qq] it is 1 and the gotoBind methods show a warning instead.
     */
    int bindCount = 0;


    /**
     * Loads the account data before building the view, then registers the social platforms so the
     * bind rows can start OAuth.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Service under the descriptor "com.umeng.bind". It is used for every doOauthVerify and
        // SSO lookup in this screen.
        mController = UMServiceFactory.getUMSocialService("com.umeng.bind");
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // initData must run first, because initView reads responseUserInfo and returns early when
        // it was not loaded.
        initData();
        initView();
        initSocialSDK();
    }


    /**
     * Handles two kinds of results: SSO callbacks from doOauthVerify, and the edited values from
     * this screen's own child activities.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        // A handler exists only for request codes the social SDK registered. For the edit codes it
        // is null and the result falls through to the checks below.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        Logger.i(TAG, CHANGE_MOD, "requestCode={},resultCode={},data={}", requestCode, resultCode, data);
        // A cancelled or failed child result changes nothing, including the phone bind flag.
        if (resultCode != RESULT_OK) {
            Logger.w(TAG, CHANGE_MOD, "resultCode={},RESULT_CANCELED is 0 , RESULT_FIRST_USER is 1", resultCode);
            return;
        }
        // The face screen returns raw image bytes in the "bitmap" extra. They are decoded and
        // uploaded with tag "photo"; the avatar view changes only when updatePhotoBack sees
        // success.
        if (requestCode == CHANGE_FACE_RESULT) {
            Logger.i(TAG, CHANGE_MOD, "face change");
            if (data == null) {
                Logger.w(TAG, CHANGE_MOD, "result data = null");
            } else {
                byte[] bitmaps = data.getByteArrayExtra("bitmap");
                if (bitmaps != null) {
                    bitmap = BitmapFactory.decodeByteArray(bitmaps, 0, bitmaps.length);
                    // Runs the upload through an ordered executor rather than execute(). It needs
                    // responseUserInfo to be non-null, which onclick checks before opening the
                    // face screen.
                    RequestTask<BaseResponse> photoRequest = ProtocolManager.getInstance().uploadPhoto(responseUserInfo.user.uid, bitmap, "photo");
                    TaskExecutor.newOrderedExecutor().put(photoRequest).start();
                } else {
                    Logger.w(TAG, CHANGE_MOD, "result photo = null");
                }
            }

        }
        // All four text editors return their value in the "result" extra. A null or empty value is
        // ignored, so nothing is sent or saved.
        if (requestCode == CHANGE_NAME_RESULT || requestCode == CHANGE_ADDRESS_RESULT || requestCode == CHANGE_PROFILE_RESULT||requestCode == CHANGE_SEX_RESULT) {
            if (data != null) {
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    switch (requestCode) {
                        case CHANGE_NAME_RESULT:
                            // The local model is updated before the request is sent. modifyUser
                            // gets only the changed field, with null for every other parameter;
                            // its reply arrives in userUpdate under tag "info".
                            responseUserInfo.user.nick = result;
                            updateUserInfo(null, responseUserInfo.user.nick, null, null, null);
                            break;
                        case CHANGE_PROFILE_RESULT:
                            responseUserInfo.user.des = result;
                            updateUserInfo(null, null, responseUserInfo.user.des, null, null);
                            break;
                        case CHANGE_ADDRESS_RESULT:
                            // The region picker returns "province city" joined by one space. For
                            // example, "A B" gives province A and city B. Any other number of
                            // parts is logged and not sent, yet refreshInfoView and saveUser below
                            // still run.
                            String[] addInfo = result.split(" ");
                            Logger.i(TAG, CHANGE_MOD, "addInfo ={}", addInfo.toString());
                            if (addInfo.length == 2) {
                                responseUserInfo.user.province = addInfo[0];
                                responseUserInfo.user.city = addInfo[1];
                                updateUserInfo(null, null, null, responseUserInfo.user.province, responseUserInfo.user.city);
                            } else {
                                Logger.w(TAG, CHANGE_MOD, " wrong result ! result={}", result);
                            }
                            break;
                        case CHANGE_SEX_RESULT:
                            // Expects a numeric string. refreshInfoView shows 1 and 2 as the two
                            // sex labels.
                            responseUserInfo.user.sex = Integer.parseInt(result);
                            updateUserInfo(responseUserInfo.user.sex, null, null, null, null);
                            break;
                    }
                    // Redraws at once from the local values, without waiting for the server.
                    // userUpdate redraws again on success.
                    refreshInfoView();
                    // For a new user the edit is not persisted; the user is warned and sent to log
                    // in. Otherwise MyApplication stores the edited user.
                    if (MyApplication.getInstance().isNewUser()) {
                        showToast("账户信息有误，请重新登录!", MyToast.ToastType.warn);
                        toLogin();
                    } else {
                        MyApplication.getInstance().saveUser(responseUserInfo.user);
                    }
                }

            }
        }
        // No request is sent from here. The local bind list gains or loses "phone", and
        // updateBindData recomputes the flags and bindCount from that list.
        if (requestCode == BIND_PHONE_RESULT) {
            isBIndPhone = true;
            addBind("phone");
            updateBindData();
        }
        if (requestCode == CANCEL_BIND_PHONE_RESULT) {
            isBIndPhone = false;
            removeBind("phone");
            updateBindData();
        }
    }

    /**
     * Replaces any earlier file, then writes the bitmap as a JPEG at quality 100. Any exception is
     * only logged, so a failed save does not affect the screen.
     */
    private void saveBitmap(Bitmap bitmap) {
        File f = new File("/sdcard1/", "face.jpg");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            if (fos == null) {
                Logger.e(TAG, CHANGE_MOD, "fos=null");
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Logger.i(TAG, CHANGE_MOD, "save success!");
        } catch (Exception e) {
            Logger.e(TAG, CHANGE_MOD, "ERROR : {}", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Takes the user info from MyApplication. When it is present, the bind flags are computed and
     * drawn straight away; when absent, every later handler sees null.
     */
    private void initData() {
        Logger.i(TAG, INIT_MOD, "");
        responseUserInfo = MyApplication.getInstance().getResponseUserInfo();
        if (responseUserInfo == null) {
            Logger.w(TAG, "init", "responseUserInfo = null !");
        } else {
            Logger.i(TAG, "init", "responseUserInfo = {} ", responseUserInfo.toString());
            updateBindData();
        }

    }

    /**
     * Sets the title and draws the profile only for a loaded user with a positive uid. Otherwise
     * the screen keeps its layout defaults.
     */
    private void initView() {
        Logger.i(TAG, INIT_MOD, "");
        if (responseUserInfo == null || responseUserInfo.user == null || responseUserInfo.user.uid <= 0) {
            Logger.e(TAG, "init", "uid <=0)");
            return;
        }
        Logger.i(TAG, "init", "responseUserInfo={}", responseUserInfo.toString());
        setTitle("账户设置");
        refreshInfoView();
    }

    /**
     * Registers handlers for each platform with the social SDK, so doOauthVerify in the gotoBind
     * methods can reach QQ, Weixin and Sina.
     */
    private void initSocialSDK() {
        addQQSdk();
        addWxSocialSdk();
        addSinaSSO();
    }

    private void addQQSdk() {
        // App credentials come from ClientManager rather than from this class.
        String qqAppId = ClientManager.getInstance().getQQAppId();
        String qqAppKey = ClientManager.getInstance().getQQAppKey();
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(this,
                qqAppId, qqAppKey);
        qqHandler.addToSocialSDK();
    }

    private void addWxSocialSdk() {
        String appID = ClientManager.getInstance().getWXAppId();
        String appSecret = ClientManager.getInstance().getWXAppSecret();
        UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
        wxHandler.addToSocialSDK();
        // A second Weixin handler with setToCircle(true) registers the circle platform under the
        // same credentials.
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void addSinaSSO() {
        // Repeats the Sina SSO registration made in onCreate.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    /**
     * Resets every flag and the count before scanning, so repeated calls after addBind or
     * removeBind give the current state rather than adding to the old one. Types other than wx,
     * sinawb, qq and phone are skipped. A type listed twice is counted twice; two "qq" entries
     * give bindCount 2. Ends by redrawing the bind rows.
     */
    private void updateBindData() {
        Logger.w(TAG, "update", "");
        if (responseUserInfo == null) {
            Logger.w(TAG, "update", "responseUserInfo = null");
        } else {
            isBindWeixin = false;
            isBindSina = false;
            isBindQQ = false;
            isBIndPhone = false;
            bindCount = 0;
            if (responseUserInfo.bind_types != null) {
                for (BindType type : responseUserInfo.bind_types) {
                    if ("wx".equals(type.type)) {
                        isBindWeixin = true;
                        bindCount++;
                    } else if ("sinawb".equals(type.type)) {
                        isBindSina = true;
                        bindCount++;
                    } else if ("qq".equals(type.type)) {
                        isBindQQ = true;
                        bindCount++;
                    } else if ("phone".equals(type.type)) {
                        isBIndPhone = true;
                        bindCount++;
                    }
                }
                Logger.i(TAG, "update", "bindCount={} : {}", bindCount, responseUserInfo.bind_types.toString());
            } else {
                Logger.i(TAG, "update", "responseUserInfo.bind_types = null");
            }
            refreshBindView();
        }


    }

    /**
     * Draws the profile fields from responseUserInfo.user. Nothing is drawn when the info is null.
     */
    private void refreshInfoView() {
        Logger.w(TAG, "update", "");
        if (responseUserInfo == null) {
            Logger.w(TAG, "update", "responseUserInfo==null");
        } else {
            // head
            if (responseUserInfo.user.photo > 0) {
                // The URL is built from uid and the photo value. The image loads only when photo
                // is positive, so a user without an uploaded photo keeps the layout's default
                // avatar.
                String url = ProtocolHelper.getPhotoUrl(responseUserInfo.user.uid, responseUserInfo.user.photo);
                ImageLoader.getInstance().displayImage(url, photo, ImageLoaderHelpers.dio, null);
            }
            // name
            nameTv.setText(responseUserInfo.user.nick);
            // Region is shown as province and city joined by one space, the same format the region
            // picker returns.
            addressTv.setText(responseUserInfo.user.province + " " + responseUserInfo.user.city);
            //profile
            profileTv.setText(responseUserInfo.user.des);
            //sex
            if (responseUserInfo.user.sex == 1) {
                sexTv.setText("男");
            } else if (responseUserInfo.user.sex == 2) {
                sexTv.setText("女");
            }
        }

    }

    /**
     * Each account row shows a bound or unbound label and color. Unbound rows are enabled; the
     * enabled state of bound rows is not touched here.
     */
    private void refreshBindView() {
        Logger.w(TAG, "update", "");
        if (isBindWeixin) {
            weixinTv.setText("已绑定");
            weixinTv.setTextColor(bindColor);
        } else {
            weixinTv.setText("立即绑定");
            weixinTv.setTextColor(unBindColor);
            weixinAccount.setEnabled(true);
        }
        if (isBindSina) {
            sinaTv.setText("已绑定");
            sinaTv.setTextColor(bindColor);
        } else {
            sinaTv.setText("立即绑定");
            sinaTv.setTextColor(unBindColor);
            sinaAccount.setEnabled(true);
        }

        if (isBindQQ) {
            qqTv.setText("已绑定");
            qqTv.setTextColor(bindColor);
        } else {
            qqTv.setText("立即绑定");
            qqTv.setTextColor(unBindColor);
            qqAccount.setEnabled(true);
        }
        if (isBIndPhone) {
            phoneTv.setText("已绑定");
            phoneTv.setTextColor(bindColor);
        } else {
            phoneTv.setText("立即绑定");
            phoneTv.setTextColor(unBindColor);
            phoneNum.setEnabled(true);
        }

    }


    @OnClick({R.id.activity_account_setting_face, R.id.activity_account_setting_sex, R.id.activity_account_setting_name, R.id.activity_account_setting_address,
            R.id.activity_account_setting_profile, R.id.activity_account_setting_phone_number, R.id.activity_account_setting_sina,
            R.id.activity_account_setting_qq, R.id.activity_account_setting_weixin
    })
    public void onclick(View view) {
        // Every row first checks for a usable account. A new user, or null info after a logout
        // event, gets a warning and is sent to log in, and no edit screen opens.
        if (MyApplication.getInstance().isNewUser() || responseUserInfo == null) {
            showToast("账户信息有误，请重新登录!", MyToast.ToastType.warn);
            toLogin();
        } else {
            switch (view.getId()) {
                case R.id.activity_account_setting_face:
                    gotoBindFace();
                    break;
                case R.id.activity_account_setting_name:
                    gotoBindName();
                    break;
                case R.id.activity_account_setting_sex:
                    gotoBindSex();
                    break;
                case R.id.activity_account_setting_address:
                    gotoBindAddress();
                    break;
                case R.id.activity_account_setting_profile:
                    gotoBindProfile();
                    break;
                case R.id.activity_account_setting_phone_number:
                    gotoBindPhone();
                    break;
                case R.id.activity_account_setting_sina:
                    gotoBindSina();
                    break;
                case R.id.activity_account_setting_qq:
                    gotoBindQQ();
                    break;
                case R.id.activity_account_setting_weixin:
                    gotoBindWeixin();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Passes the current sex so the chooser can show it. The choice returns under
     * CHANGE_SEX_RESULT.
     */
    private void gotoBindSex() {
        Logger.i(TAG, "init", "");
        Intent intent = new Intent(this, ChangeSexActivity.class);
        intent.putExtra("sex", responseUserInfo.user.sex);
        startActivityForResult(intent, CHANGE_SEX_RESULT);
    }

    /**
     * ChangeInfoActivity gets the request code as "type", to know which field it edits, and the
     * current text as "extra_hint".
     */
    private void gotoBindProfile() {
        Logger.i(TAG, "init", "");
        Intent intent = new Intent(this, ChangeInfoActivity.class);
        intent.putExtra("type", CHANGE_PROFILE_RESULT);
        intent.putExtra("extra_hint", responseUserInfo.user.des);
        startActivityForResult(intent, CHANGE_PROFILE_RESULT);
    }

    /**
     * The region picker gets no current value; its "province city" result is split in
     * onActivityResult.
     */
    private void gotoBindAddress() {
        Logger.i(TAG, "init", "");
        Intent intent = new Intent(this, ChangeProvinceActivity.class);
        startActivityForResult(intent, CHANGE_ADDRESS_RESULT);
    }

    private void gotoBindName() {
        Logger.i(TAG, "init", "");
        Intent intent = new Intent(this, ChangeInfoActivity.class);
        intent.putExtra("type", CHANGE_NAME_RESULT);
        intent.putExtra("extra_hint", responseUserInfo.user.nick);
        startActivityForResult(intent, CHANGE_NAME_RESULT);
    }

    /**
     * The face screen's result carries the image bytes handled under CHANGE_FACE_RESULT.
     */
    private void gotoBindFace() {
        Logger.i(TAG, "init", "");
        Intent intent = new Intent(this, ChangeFaceActivity.class);
        startActivityForResult(intent, CHANGE_FACE_RESULT);
    }

    /**
     * Three cases follow. If this is the only bound account, a warning is shown. If it is bound
     * among others, the user confirms and the unbind request replies under tag "unBindWeixin". If
     * it is unbound, OAuth starts, but only when the Weixin app is installed.
     */
    private void gotoBindWeixin() {
        Logger.i(TAG, "init", "");
        if (isBindWeixin && bindCount <= 1) {
            MyToast.getToast(this, "至少一个绑定账户存在", MyToast.ToastType.warn);
        } else if (isBindWeixin) {
            GloablDialog.showStandardDialog(this, "提示", "确认解绑微信？", "确定", "取消", new GloablDialog.OnOkListner() {
                @Override
                public void onClick() {
                    showProgressDialog("正在解除绑定...");
                    // The progress dialog shown here is closed in nunBindWeixiBack.
                    ProtocolManager.getInstance().unbindWeiXin(getUid(), "unBindWeixin").execute();
                }
            }, null);

        } else {
            if (ApplicationHelper.hasApp(this, PACKAGE_WEIXIN)) {
                mController.doOauthVerify(AccountSettingActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
            } else {
                showToast("当前未安装微信或版本过旧，请安装最新版本微信", MyToast.ToastType.warn);
            }

        }
    }

    /**
     * Package name passed to ApplicationHelper.hasApp before starting Weixin OAuth.
     */
    public final String PACKAGE_WEIXIN = "com.tencent.mm";

    /**
     * Same three cases as Weixin, except QQ OAuth starts without checking for an installed app.
     * The unbind reply uses tag "unBindQQ".
     */
    private void gotoBindQQ() {
        Logger.i(TAG, "init", "");
        if (isBindQQ && bindCount <= 1) {
            MyToast.getToast(this, "至少一个绑定账户存在", MyToast.ToastType.warn);
        } else if (isBindQQ) {
            GloablDialog.showStandardDialog(this, "提示", "确认解绑QQ？", "确定", "取消", new GloablDialog.OnOkListner() {
                @Override
                public void onClick() {
                    showProgressDialog("正在解除绑定...");
                    ProtocolManager.getInstance().unbindQQ(getUid(), "unBindQQ").execute();
                }
            }, null);

        } else {
            mController.doOauthVerify(AccountSettingActivity.this, SHARE_MEDIA.QQ, umAuthListener);
        }
    }

    /**
     * Same three cases as QQ, with unbind tag "unBindSina". Its bind reply records the type
     * "sinawb".
     */
    private void gotoBindSina() {
        Logger.i(TAG, "init", "");
        if (isBindSina && bindCount <= 1) {
            MyToast.getToast(this, "至少一个绑定账户存在", MyToast.ToastType.warn);
        } else if (isBindSina) {
            GloablDialog.showStandardDialog(this, "提示", "确认解绑微博？", "确定", "取消", new GloablDialog.OnOkListner() {
                @Override
                public void onClick() {
                    showProgressDialog("正在解除绑定...");
                    ProtocolManager.getInstance().unbindSina(getUid(), "unBindSina").execute();
                }
            }, null);

        } else {
            mController.doOauthVerify(AccountSettingActivity.this, SHARE_MEDIA.SINA, umAuthListener);
        }
    }

    /**
     * Binding and unbinding the phone both happen in BindPhoneActivity, told apart by the "type"
     * extra ("bind" or "cancelBind"). Its RESULT_OK is handled by the phone branches of
     * onActivityResult.
     */
    private void gotoBindPhone() {
        Logger.i(TAG, "init", "");
        if (isBIndPhone && bindCount <= 1) {
            MyToast.getToast(this, "至少一个绑定账户存在", MyToast.ToastType.warn);
        } else if (isBIndPhone) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("type", "cancelBind");
            startActivityForResult(intent, CANCEL_BIND_PHONE_RESULT);
        } else {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("type", "bind");
            startActivityForResult(intent, BIND_PHONE_RESULT);
        }

    }

    /**
     * One listener serves all three OAuth platforms. onComplete picks the bind request from the
     * platform argument.
     */
    SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.i(TAG, "bind", "doOauthVerify start...");

        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA share_media) {
            Logger.d(TAG, "pwbtest", "onComplete");
            // A null bundle counts as a failed authorization. The user gets a toast and no request
            // is sent.
            if (value != null) {
                Logger.i(TAG, "login", "doOauthVerify success !");
                String accessToken = value.getString("access_token");
                // The dialog shown here is closed by bindWeixinBack, bindQQBack or bindSinaBack
                // when the reply arrives.
                showProgressDialog("正在请求绑定...");

                // Comparing ordinals picks the same branch as comparing the enum constants.
                if (SHARE_MEDIA.WEIXIN.ordinal() == share_media.ordinal()) {
                    // Weixin and QQ bindings send the "openid" and "access_token" values from the
                    // OAuth bundle.
                    RequestTask<BaseResponse> weixinUnbindTask = ProtocolManager.getInstance().bindWeiXin(responseUserInfo.user.uid, value.getString("openid"), accessToken, "bindWeixin");
                    weixinUnbindTask.execute();
                } else if (SHARE_MEDIA.QQ.ordinal() == share_media.ordinal()) {
                    RequestTask<BaseResponse> qqUnbindTask = ProtocolManager.getInstance().bindQQ(responseUserInfo.user.uid, value.getString("openid"), accessToken, "bindQQ");
                    qqUnbindTask.execute();
                } else if (SHARE_MEDIA.SINA.ordinal() == share_media.ordinal()) {
                    User user = responseUserInfo.user;
                    // Sina binding sends the "uid" value and the "access_token" value, falling
                    // back to "access_key" when the token is empty.
                    String sinaUid = value.getString("uid");
                    String accessKey = value.getString("access_token");
                    if (TextUtils.isEmpty(accessKey)) {
                        accessKey = value.getString("access_key");
                    }
                    RequestTask<BaseResponse> sinaUnbindTask = ProtocolManager.getInstance().bindSina(user.uid, sinaUid, accessKey, "bindSina");
                    sinaUnbindTask.execute();
                }
            } else {
                showToast("绑定失败 ！", MyToast.ToastType.warn);
                Logger.w(TAG, "login", "ERROR doOauthVerify");
            }
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA share_media) {
            Logger.w(TAG, "bind", "ERROR doOauthVerify e={} ", e.getMessage());
            e.printStackTrace();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Logger.w(TAG, "bind", "doOauthVerify cancel !");

        }
    };


    @Override
    protected void onClickLeftBtn(View view) {
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!MyApplication.getInstance().isNewUser()) {
            MyApplication.getInstance().saveResponseUserInfo(responseUserInfo);
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "bindWeixin")
    private void bindWeixinBack(Response<BaseResponse> response) {
        Logger.i(TAG, "bind", "");
        closeProgressDialog();
        if (response.getException() != null) {
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();
            } else {
                showToast("绑定失败", MyToast.ToastType.wrong);
                handleHttpException(response.getException());
            }
        } else {
            BaseResponse result = response.getResult();
            if (result.isSucess()) {
                addBind("wx");
                updateBindData();
                showToast("绑定成功", MyToast.ToastType.success);
                MyPreference.saveIsFourceUpdate(this, true);
            } else {
                showToast(result.message, MyToast.ToastType.wrong);
            }

        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "bindQQ")
    private void bindQQBack(Response<BaseResponse> response) {
        Logger.i(TAG, "bind", "");
        closeProgressDialog();
        if (response.getException() != null) {
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();

            } else {
                showToast("绑定失败", MyToast.ToastType.wrong);
                handleHttpException(response.getException());
            }
        } else {
            BaseResponse result = response.getResult();
            if (result.isSucess()) {
                addBind("qq");
                updateBindData();
                showToast("绑定成功", MyToast.ToastType.success);
                MyPreference.saveIsFourceUpdate(this, true);
            } else {
                showToast(result.message, MyToast.ToastType.wrong);
            }

        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "bindSina")
    private void bindSinaBack(Response<BaseResponse> response) {
        Logger.i(TAG, "bind", "");
        closeProgressDialog();
        if (response.getException() != null) {
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();

            } else {
                showToast("绑定失败", MyToast.ToastType.wrong);
                handleHttpException(response.getException());
            }
        } else {
            BaseResponse result = response.getResult();
            if (result.isSucess()) {
                addBind("sinawb");
                updateBindData();
                MyPreference.saveIsFourceUpdate(this, true);
                showToast("绑定成功", MyToast.ToastType.success);
            } else {
                showToast(result.message, MyToast.ToastType.warn);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "info")
    private void userUpdate(Response<BaseResponse> response) {
        Logger.i(TAG, "update", "");
        if (response.getException() != null) {
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();
            } else {
                handleHttpException(response.getException());
                MyToast.getToast(this, "信息更新失败", MyToast.ToastType.neterror);
            }
        } else {
            if (response.getResult().isSucess()) {
                Logger.i(TAG, "update", "responseUserInfo={}", responseUserInfo.toString());
                MyPreference.saveIsFourceUpdate(this, true);
                updateBindData();
                refreshInfoView();
                MyToast.getToast(this, "信息更新成功", MyToast.ToastType.success);
            } else {
                Logger.w(TAG, "update", "response is fail !");
                showToast(response.getResult().message, MyToast.ToastType.warn);
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "photo")
    private void updatePhotoBack(Response<BaseResponse> response) {
        Logger.i(TAG, "update", "");
        if (response.getException() != null) {
            HttpStatus httpStatus = response.getHttpStatus();
            if (httpStatus != null) {
                int code = httpStatus.getCode();
                if (code == 401 || code == 403) {
                    handleTokenError();
                    return;
                } else if (code == 413) {
                    showToast("上传图片过大！", MyToast.ToastType.warn);
                    return;
                }
            }
            handleHttpException(response.getException());
        } else {
            if (response.getResult().isSucess()) {
                Logger.i(TAG, "update", "responseUserInfo={}", responseUserInfo.toString());
                // Shows and saves the bitmap kept from onActivityResult. The photo value becomes
                // the current time in milliseconds, which is positive, so later refreshInfoView
                // calls load from a URL built with the new value.
                photo.setImageBitmap(bitmap);
                saveBitmap(bitmap);
                responseUserInfo.user.photo = System.currentTimeMillis();
                updateBindData();
                MyToast.getToast(this, "更新头像成功", MyToast.ToastType.success);
                MyPreference.saveIsFourceUpdate(this, true);
            } else {
                Logger.w(TAG, "update", "response is fail !");
                MyToast.getToast(this, "更新头像失败", MyToast.ToastType.success);
            }

        }
    }


    /**
     * Unbind replies return early on any exception. The result is read only after that check.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "unBindWeixin")
    private void nunBindWeixiBack(Response<BaseResponse> response) {
        Logger.i(TAG, "unBind", "");
        closeProgressDialog();
        if (response.getException() != null) {
            Logger.w(TAG, "unBind", " has exception && handleHttpException");
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();
                return;
            } else {
                handleHttpException(response.getException());
                return;
            }

        }
        // The result is read only after the exception branches returned. A successful unbind
        // removes "wx" locally, so the next gotoBind check sees the smaller bindCount.
        BaseResponse result = response.getResult();
        if (!result.isSucess()) {
            showToast(result.message, MyToast.ToastType.warn);
        } else {
            showToast("解绑微信成功 !", MyToast.ToastType.success);
            MyPreference.saveIsFourceUpdate(this, true);
            removeBind("wx");
            updateBindData();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "unBindSina")
    private void unBindSinaBack(Response<BaseResponse> response) {
        Logger.i(TAG, "unBind", "");
        closeProgressDialog();
        if (response.getException() != null) {
            Logger.w(TAG, "unBind", " has exception && handleHttpException");
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();
                return;
            } else {
                handleHttpException(response.getException());
                return;
            }

        }
        BaseResponse result = response.getResult();
        if (!result.isSucess()) {
            showToast(result.message, MyToast.ToastType.warn);
        } else {
            MyPreference.saveIsFourceUpdate(this, true);
            showToast("解绑微博成功 !", MyToast.ToastType.success);
            removeBind("sinawb");
            updateBindData();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "unBindQQ")
    private void unBindQQBack(Response<BaseResponse> response) {
        Logger.i(TAG, "unBind", "");
        closeProgressDialog();
        if (response.getException() != null) {
            Logger.w(TAG, "unBind", " has exception && handleHttpException");
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();
                return;
            } else {
                handleHttpException(response.getException());
                return;
            }

        }
        BaseResponse result = response.getResult();
        if (!result.isSucess()) {
            showToast(result.message, MyToast.ToastType.warn);
        } else {
            MyPreference.saveIsFourceUpdate(this, true);

            showToast("解绑QQ成功 !", MyToast.ToastType.success);
            removeBind("qq");
            updateBindData();
        }
    }

    /**
     * Removes entries whose type equals the given one from bind_types. bind_types must be
     * non-null. For example, [wx, qq] with "wx" becomes [qq]; updateBindData must be called
     * afterwards for the flags to change.
     */
    private void removeBind(String bindType) {
        for (int i = 0; i < responseUserInfo.bind_types.size(); i++) {
            if (responseUserInfo.bind_types.get(i).type.equals(bindType)) {
                responseUserInfo.bind_types.remove(i);
            }
        }
    }

    /**
     * Appends an entry with only its type set. bind_types must be non-null. There is no duplicate
     * check, so adding an existing type makes updateBindData count it twice.
     */
    private void addBind(String _bindType) {
        BindType bindType = new BindType();
        bindType.type = _bindType;
        responseUserInfo.bind_types.add(bindType);
    }

    /**
     * Sends the given profile fields for the current uid. The reply is handled by userUpdate under
     * tag "info".
     */
    private void updateUserInfo(Integer sex, String nick, String des, String province, String city) {
        Logger.i(TAG, "update", "");

        ProtocolManager.getInstance().modifyUser(responseUserInfo.user.uid, sex, nick, des, province, city, "info").execute();
    }

    @Override
    protected void onClientException(HttpClientException e, ClientException type) {
        super.onClientException(e, type);
        showToast(e.getMessage(), MyToast.ToastType.warn);
    }

    @Override
    protected void onServerException(HttpServerException e, ServerException type, HttpStatus httpStatus) {
        super.onServerException(e, type, httpStatus);
        showToast(e.getMessage(), MyToast.ToastType.warn);
    }

    @Override
    protected void onNetException(HttpNetException e, NetException type) {
        super.onNetException(e, type);
        showToast("网络异常，请检查网络是否畅通", MyToast.ToastType.neterror);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "logout")
    private void logoutBack() {
        Logger.i(TAG, "logout", "clear local responseUserInfo");
        responseUserInfo = null;
    }
}
