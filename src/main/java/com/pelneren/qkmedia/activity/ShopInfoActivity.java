/*
 * Shows a shop page in a Cordova web view and lets the user collect and share it. getIntentData
 * picks the mode and URL from the launching intent: o2o mode builds the URL from a shop id, and
 * dianping mode takes a ready URL. The load listener callbacks switch the spinner, error, refresh,
 * share and collect views, and they share the loadingError flag. In o2o mode the collect button
 * adds or removes a CollectShop row in the "db_difi" database, and each page title received
 * rebuilds the share content. onCreate must run getIntentData before initView, because initView
 * reads initMode and url.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseCordovaActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkad.base.ormdb.ConditionBuilder;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.CollectShop;
import com.pelneren.qkmedia.data.FoodShop;
import com.pelneren.qkmedia.data.ShopType;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.system.DataManager;
import com.pelneren.qkmedia.system.FoodManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.view.CustomSpiner;
import com.pelneren.qkmedia.view.MyToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import org.apache.cordova.CordovaWebView;

/**
 * 
 * 功能说明：加载页面
 * 
 */

public class ShopInfoActivity extends BaseCordovaActivity implements View.OnClickListener,
        CordovaWebView.OnLoadListener {
    /**
     * Passed as the first argument to every Logger call here.
     */
    static final String TAG = "WebViewActivity";
    /**
     * Loaded both on first display and on every retry from the refresh or error view.
     */
    String url = "";
    String from = "";
    /**
     * Set only in o2o mode (-1 if the extra is missing); otherwise it stays 0.
     */
    int shop_id;
    /**
     * Stays null unless "from" matches a known caller; o2o enables the collect button and share
     * setup.
     */
    ShopType initMode = null;
    /**
     * Set by onLoadError and cleared by onLoadstart; onLoadEnd reveals the content only while it
     * is false, so a failed load that still ends keeps the error view.
     */
    boolean loadingError = false;
    @ViewInject(id = R.id.webview_activity_name)
    TextView webtitle;
    @ViewInject(click = "onClick", id = R.id.webview_activity_back)
    ImageView webback;
    @ViewInject(click = "onClick", id = R.id.webview_activity_share)
    ImageView shareView;
    @ViewInject(click = "onClick", id = R.id.webview_activity_collect)
    ImageView collectView;
    @ViewInject(click = "onClick", id = R.id.id_webview_refresh)
    ImageView refreshView;
    @ViewInject(click = "onClick", id = R.id.id_webview_error)
    ImageView errorView;
    @ViewInject(id = R.id.webview_activity_spiner)
    CustomSpiner spiner;
    @ViewInject(id = R.id.id_webview_content)
    RelativeLayout root;
    /**
     * Mirrors whether a CollectShop row exists for shop_id; collect reads it to choose delete or
     * insert, and changeCollectStatus reads it to pick the icon.
     */
    boolean hasCollect = false;
    /**
     * Latest page title from onReceivedTitle, used as the share title by initShare.
     */
    String title = "";
    /**
     * One share service per activity: initShare configures it and share opens its panel.
     */
    public UMSocialService mController = UMServiceFactory.getUMSocialService("share", RequestType.SOCIAL);

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.webview_activity_back:
            finish();
            break;
        case R.id.id_webview_refresh:
        case R.id.id_webview_error:
            // Retry path: re-attaches the listener and reloads url, so onLoadstart and
            // onLoadEnd/onLoadError restore the remaining views.
            refreshView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            appView.setOnLoadListener(this);
            root.setVisibility(View.VISIBLE);
            loadUrl(url);
            break;
        case R.id.webview_activity_share:
            share();
            break;
        case R.id.webview_activity_collect:
            collect();
            break;
        default:
            break;
        }
    }

    /**
     * Toggles the collected state. If collected, it deletes rows whose shop_id matches; otherwise
     * it inserts a new CollectShop. hasCollect and the icon change only when the DAO reports
     * success. Both branches close the database in finally, even after an exception.
     */
    private void collect() {
        Logger.i(TAG, "log_web", "");
        if (hasCollect) {
            DBManager dbManager = DataManager.getInstance().getDBManager("db_difi");
            try {
                Dao dao = dbManager.createDao(CollectShop.class);
                // The DAO is created before the database is opened; both happen inside try so the
                // finally close always runs.
                dbManager.open();
                if (null != dao) {
                    ConditionBuilder builder = dao.newCondBuilder();
                    builder.where("=", "shop_id", shop_id);
                    boolean isSuccess = dao.deleteByCondition(builder);
                    if (isSuccess) {
                        hasCollect = false;
                        changeCollectStatus();
                    }
                    // This toast is shown whether or not the delete reported success.
                    MyToast.getToast(this, "已取消收藏");
                }
            } catch (Exception e) {
                Logger.e(TAG, "log_web", "exception={}", (e == null ? "null" : e.getStackTrace()));
                e.printStackTrace();
            } finally {
                dbManager.close();
            }
        } else {
            DBManager dbManager = DataManager.getInstance().getDBManager("db_difi");
            try {
                Dao dao = dbManager.createDao(CollectShop.class);
                dbManager.open();
                if (null != dao) {
                    CollectShop cShop = new CollectShop();
                    cShop.setShopId(shop_id);
                    boolean isSuccess = dao.insert(cShop);
                    if (isSuccess) {
                        hasCollect = true;
                        changeCollectStatus();
                        // Unlike the delete branch, the confirmation appears only after a
                        // successful insert.
                        MyToast.getToast(this, "已收藏");
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "log_web", "exception={}", (e == null ? "null" : e.getStackTrace()));
                e.printStackTrace();
            } finally {
                dbManager.close();
            }

        }
    }

    /**
     * Pressed icon when collected, plain icon otherwise.
     */
    private void changeCollectStatus() {
        if (hasCollect) {
            collectView.setImageResource(R.drawable.ico_collection_press);
        } else {
            collectView.setImageResource(R.drawable.ico_collection);
        }
    }

    /**
     * "FoodVideoActivity" or "CollectedShop" selects o2o: the URL is a base plus shop_id, so id 42
     * gives SHOP_INFO + "42". When isTestUrl is set and isConnectedDifi is false, SHOP_INFO_3180
     * is the base instead. "FoodInfoActivity" selects dianping and uses the "url" extra as given.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            if (from.equals("FoodVideoActivity") || from.equals("CollectedShop")) {
                initMode = ShopType.o2o;
                shop_id = intent.getIntExtra("shop_id", -1);
                if (RequestHelper.isTestUrl) {
                    if (NetworkManager.getInstance().isConnectedDifi()) {
                        url = RequestHelper.SHOP_INFO + shop_id;
                    } else {
                        url = RequestHelper.SHOP_INFO_3180 + shop_id;
                    }
                } else {
                    url = RequestHelper.SHOP_INFO + shop_id;
                }

            } else if (from.equals("FoodInfoActivity")) {
                initMode = ShopType.dianping;
                url = intent.getStringExtra("url");
            }

        }
        Logger.i(TAG, "log_web", "initMode={},url={}", initMode.name(), url);
    }

    /**
     * Builds the share content for the shop. contentUrl is SHARE_SHOP_INFO + shop_id, and it is
     * placed into the formatted share text. If FoodManager has no shop for the id, it only logs.
     * Otherwise it sets text, target URL, title and the shop's first image for the general, QQ,
     * QZone, WeChat and circle content.
     */
    private void initShare() {
        Logger.i(TAG, "log_web", "");
        String qqId = getResources().getString(R.string.qq_share_id);
        String qqKey = getResources().getString(R.string.qq_share_key);
        String contentUrl = RequestHelper.SHARE_SHOP_INFO + shop_id;
        FoodShop shop = FoodManager.getInstance().getFoodShopShopByshop_id(shop_id);
        if (shop == null) {
            Logger.i(TAG, "log_web", "shop=null shop_id ={}", shop_id);
        } else {
            String weXinId = null;
            String shareWeiXinIdResource = null;
            try {
                // The WeChat id comes from the manifest meta-data key WEIXIN_SHARE_ID. If the
                // lookup throws, weXinId and shareWeiXinIdResource stay null and are still passed
                // to the WeChat setup below.
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
                weXinId = appInfo.metaData.getString("WEIXIN_SHARE_ID");
                shareWeiXinIdResource = contentUrl;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logE(TAG, "log_web", "error:NameNotFoundException");
                e.printStackTrace();
            }
            String content = String.format(getResources().getString(R.string.str_collect_share_content), contentUrl);
            SocializeConfig mSocializeConfig = mController.getConfig();
            mSocializeConfig.setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
            mSocializeConfig.setSsoHandler(new SinaSsoHandler());
            mController.setShareContent(content);
            mController.setAppWebSite(SHARE_MEDIA.QZONE, contentUrl);
            // The first image URL is attached only when the list exists and is non-empty; the same
            // check guards the QQ and circle images.
            if (shop.getImgUrls() != null && shop.getImgUrls().size() > 0) {
                UMImage urlImage = new UMImage(this, shop.getImgUrls().get(0));
                mController.setShareMedia(urlImage);
            }
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent(content);
            qqShareContent.setTitle(title);
            if (shop.getImgUrls() != null && shop.getImgUrls().size() > 0) {
                qqShareContent.setShareImage(new UMImage(this, shop.getImgUrls().get(0)));
            }
            qqShareContent.setTargetUrl(contentUrl);
            mController.setShareMedia(qqShareContent);
            QZoneSsoHandler.setTargetUrl(contentUrl);
            mController.getConfig().setSsoHandler(new QZoneSsoHandler(this, qqId, qqKey));
            mSocializeConfig.supportQQPlatform(this, qqId, qqKey, contentUrl, false);
            // The returned handler is kept so the WeChat title and content URL can be set on it.
            UMWXHandler wxHandler = mSocializeConfig.supportWXPlatform(this, weXinId, shareWeiXinIdResource);
            mSocializeConfig.supportWXCirclePlatform(this, weXinId, shareWeiXinIdResource);

            wxHandler.setWXTitle(title);
            wxHandler.setContentURL(shareWeiXinIdResource);
            WeiXinShareContent weixinContent = new WeiXinShareContent(content);
            mController.setShareMedia(weixinContent);
            CircleShareContent circleMedia = new CircleShareContent();
            if (shop.getImgUrls() != null && shop.getImgUrls().size() > 0) {
                circleMedia.setShareImage(new UMImage(this, shop.getImgUrls().get(0)));
            }
            circleMedia.setTitle(title);
            circleMedia.setShareContent(content);
            mController.setShareMedia(circleMedia);
            Logger.logV(TAG, "log_web", "set contentUrl={}", contentUrl);
        }
    }

    /**
     * Shows the stored collect state in o2o mode, then creates the web view. It attaches this
     * activity as the load listener, adds the view to root at full size with weight 1, and starts
     * loading url.
     */
    private void initView() {
        Logger.i(TAG, "log_web", "");
        if (initMode == ShopType.o2o) {
            showCollect();
        }
        appView = makeWebView();
        appView.setOnLoadListener(this);
        appView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(appView);
        loadUrl(url);
    }

    /**
     * Limits the share panel to the six listed platforms and opens it with whatever content
     * initShare last set.
     */
    private void share() {
        Logger.i(TAG, "log_web", "");
        SocializeConfig mSocializeConfig = mController.getConfig();

        mSocializeConfig.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA
                .QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS);
        mController.setConfig(mSocializeConfig);
        mController.openShare(this, false);

    }

    /**
     * Reads the stored collected state for shop_id from FoodManager and syncs the icon.
     */
    private void showCollect() {
        hasCollect = FoodManager.getInstance().hasCollected(shop_id);
        Logger.i(TAG, "log_web", "hasCollect={}", hasCollect);
        changeCollectStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopinfo_activity);
        // Must precede initView, which depends on initMode and url.
        getIntentData();
        initView();
    }

    @Override
    public void onLoadEnd(CordovaWebView view, String url) {
        Logger.d(TAG, "log_web", "url={} loadingError={}", url, loadingError);
        spiner.setVisibility(View.GONE);
        if (!loadingError) {
            errorView.setVisibility(View.INVISIBLE);
            shareView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.INVISIBLE);
            root.setVisibility(View.VISIBLE);
            if (initMode != null && initMode == ShopType.o2o) {
                collectView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadError(CordovaWebView view, int errCode) {
        Logger.d(TAG, "log_web", "errCode={}", errCode);
        loadingError = true;
        spiner.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.INVISIBLE);
        refreshView.setVisibility(View.VISIBLE);
        collectView.setVisibility(View.INVISIBLE);
        root.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoading(CordovaWebView view, int progress) {

    }

    @Override
    public void onLoadstart(CordovaWebView view, String url) {
        Logger.d(TAG, "log_web", "url={}", url);
        loadingError = false;
        spiner.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.GONE);
        collectView.setVisibility(View.GONE);
        refreshView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedTitle(CordovaWebView view, String title) {
        this.title = title;
        webtitle.setText(title);
        if (initMode != null && initMode == ShopType.o2o) {
            initShare();
        }
    }
}
