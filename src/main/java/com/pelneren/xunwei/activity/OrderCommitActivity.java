/*
 * Lists the buy options of one flavor item, which arrives as the "flavorInfo" intent extra, and
 * sends the user on to buy one of them. onCreate points currentFlavorBuyList at the item's buy
 * list, and the inner adapter reads that field for every row. loginBack and clickEmpty rebind or
 * refresh the same list. A row's buy button checks login and, when needed, prepares the network on
 * a worker thread. gotoBuy then records the order and opens the link in the matching external app
 * or in WebViewActivity. The four hint panels share one area, and each show method sets the
 * visibility of all four at once.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.FlavorBuy;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_ordercommit)
public class OrderCommitActivity extends BaseActivity {
    /**
     * Package of the external app that gotoBuy prefers for buy links; ApplicationHelper.hasApp
     * checks for it before any intent is resolved.
     */
    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    /**
     * Module tag passed with TAG to the Logger.i calls here, so this screen's log lines can be
     * filtered together.
     */
    private static final String MOD = "log_ordercommit";
    /**
     * Activity class name that a resolved VIEW intent must match before gotoBuy targets the
     * external app directly; the match is made on the activity name, not the package.
     */
    public static final String TAOBAO_DETAIL_ACTIVITY = "com.taobao.tao.detail.activity.DetailActivity";

    @ViewInject(R.id.activity_ordercommit_warning_hint)
    RelativeLayout warningHint;

    @ViewInject(R.id.activity_ordercommit_list)
    MyPinnedSectionListView listView;

    @ViewInject(R.id.activity_ordercommit_empty_hint)
    RelativeLayout emptyHint;

    @ViewInject(R.id.activity_ordercommit_loading_hint)
    RelativeLayout loadingHint;

    @ViewInject(R.id.activity_ordercommit_unlogin_hint)
    RelativeLayout unLoginHint;

    @ViewInject(R.id.activity_ordercommit_warning_image)
    ImageView warningImage;

    /**
     * Rows shown by OrderCommitAdapter. It starts empty so getCount returns 0 before onCreate
     * runs. onCreate then assigns it the reference to flavorInfo.buy_list, so both names refer to
     * the same list.
     */
    ArrayList<FlavorBuy> currentFlavorBuyList = new ArrayList<FlavorBuy>();

    OrderCommitAdapter orderCommitAdapter;

    /**
     * Item received from the intent. gotoBuy reads base.getFid() from it when posting the order,
     * so it must be set before any buy click.
     */
    FlavorInfo flavorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下单");
        setLeftText("取消");
        // The rows come only from the intent extra, so pull-to-refresh and load-more are turned
        // off.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        flavorInfo = getIntent().getParcelableExtra("flavorInfo");
        // A missing extra or a null buy list ends the screen at once; finish also plays the exit
        // animation set in the override below.
        if(flavorInfo == null || flavorInfo.buy_list == null){
            showToast("未得到购买列表", MyToast.ToastType.warn);
            finish();
        }else{
            currentFlavorBuyList = flavorInfo.buy_list;
            Logger.i(TAG, MOD, "buyList=" + flavorInfo.buy_list.toString());
            if(orderCommitAdapter == null){
                listView.setAdapter(new OrderCommitAdapter());
            }else{
                orderCommitAdapter.notifyDataSetChanged();
            }
            // A list that is present but empty keeps the screen open and shows the empty panel.
            if(currentFlavorBuyList.isEmpty()){
                showEmpty();
            }
        }
    }

    /**
     * Runs on the main thread when an event tagged "login_complete" is posted, so it can touch
     * views directly.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "login_complete")
    private void loginBack(Response<ResponseUserInfo> response) {
        Logger.i(TAG, MOD, "loginBack start");
        if(response != null){
            Logger.i(TAG, MOD, "response is not null");
            if(response.getException() != null){
                Logger.i(TAG, MOD, "loginCompleteBack Exception");
                // HTTP 401 or 403 is treated as a token problem and left to handleTokenError; any
                // other failure, including one with no status, only shows a warning toast.
                if(response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)){
                    handleTokenError();
                }else{
                    showToast("服务器返回异常", MyToast.ToastType.warn);
                }
            }else{
                Logger.i(TAG, MOD, "response no exception");
                ResponseUserInfo result =  response.getResult();
                Logger.i(TAG, MOD, "response success? " + result.isSucess());
                // On success the hint panels set while logging in are hidden and the list is
                // rebound or refreshed, with the empty panel shown again if there are no rows.
                if(result.isSucess()){
                    Logger.i(TAG, MOD, "loginResult success");
                    clearHints();
                    if(orderCommitAdapter == null){
                        Logger.i(TAG, MOD, "loginResult new adapter");
                        listView.setAdapter(new OrderCommitAdapter());
                    }else{
                        Logger.i(TAG, MOD, "loginResult notifyDataSetChanged");
                        orderCommitAdapter.notifyDataSetChanged();
                    }
                    if(currentFlavorBuyList.isEmpty()){
                        Logger.i(TAG, MOD, "loginResult showempty");
                        showEmpty();
                    }
                }else{
                    Logger.i(TAG, MOD, "loginResult not success");
                    showResourceError();
                }

            }
        }
    }


    /**
     * Hides all four hint panels at once.
     */
    private void clearHints(){
        emptyHint.setVisibility(View.GONE);
        unLoginHint.setVisibility(View.GONE);
        warningHint.setVisibility(View.GONE);
        loadingHint.setVisibility(View.GONE);
    }

    /**
     * Network failures and resource failures share warningHint and differ only in the image put on
     * warningImage before the panel is shown.
     */
    private void showNetError(){
        emptyHint.setVisibility(View.GONE);
        unLoginHint.setVisibility(View.GONE);
        warningImage.setImageResource(R.mipmap.ima_wrong);
        warningHint.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.GONE);
    }

    private void showResourceError(){
        emptyHint.setVisibility(View.GONE);
        unLoginHint.setVisibility(View.GONE);
        warningImage.setImageResource(R.mipmap.ico_nothing);
        warningHint.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.GONE);
    }

    private void showEmpty(){
        emptyHint.setVisibility(View.VISIBLE);
        unLoginHint.setVisibility(View.GONE);
        warningHint.setVisibility(View.GONE);
        loadingHint.setVisibility(View.GONE);
    }

    private void showLoading(){
        emptyHint.setVisibility(View.GONE);
        unLoginHint.setVisibility(View.GONE);
        warningHint.setVisibility(View.GONE);
        loadingHint.setVisibility(View.VISIBLE);
    }

    private void showUnLogin(){
        emptyHint.setVisibility(View.GONE);
        unLoginHint.setVisibility(View.VISIBLE);
        warningHint.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.GONE);
    }

    /**
     * The button with the service_btn id opens the login screen; loginBack reacts when a
     * "login_complete" event arrives.
     */
    @OnClick(R.id.activity_ordercommit_service_btn)
    private void clickLogin(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Tapping the empty panel or its icon rebinds or refreshes the list and shows the empty panel
     * again if there are still no rows.
     */
    @OnClick({R.id.activity_ordercommit_empty_hint,R.id.activity_ordercommit_empty_hint_icon})
    private void clickEmpty(View view) {
        if(orderCommitAdapter == null){
            listView.setAdapter(new OrderCommitAdapter());
        }else{
            orderCommitAdapter.notifyDataSetChanged();
        }
        if(currentFlavorBuyList.isEmpty()){
            showEmpty();
        }
    }
    /**
     * Sorts a failed request by the library's exception category: network failures show the
     * net-error panel, while client and server failures show the resource-error panel. Each branch
     * first forwards to the activity's own handler of the same name, so that handling still runs.
     * Enum values not listed get only the forwarded handling.
     */
    @Override
    protected void handleHttpException(HttpException exception) {
        new HttpExceptionHandler() {
            @Override
            protected void onClientException(HttpClientException e, ClientException type) {
                OrderCommitActivity.this.onClientException(e, type);
                switch (e.getExceptionType()) {
                    case UrlIsNull:
                        Logger.i(TAG, MOD, "onClientException: url is null");
                        showResourceError();
                        break;
                    case ContextNeeded:
                        Logger.i(TAG, MOD, "onClientException: context needed");
                        showResourceError();
                        break;
                    case PermissionDenied:
                        Logger.i(TAG, MOD, "onClientException: permission denied");
                        showResourceError();
                        break;
                    case SomeOtherException:
                        Logger.i(TAG, MOD, "onClientException: some other exception");
                        showResourceError();
                        break;
                }
            }

            @Override
            protected void onNetException(HttpNetException e, NetException type) {
                OrderCommitActivity.this.onNetException(e, type);
                switch (e.getExceptionType()) {
                    case NetworkNotAvilable:
                        Logger.i(TAG, MOD, "onNetException: network not available");
                        showNetError();
                        break;
                    case NetworkUnstable:
                        Logger.i(TAG, MOD, "onNetException: network unstable");
                        showNetError();
                        break;
                    case NetworkDisabled:
                        Logger.i(TAG, MOD, "onNetException: network disabled");
                        showNetError();
                        break;
                }
            }

            @Override
            protected void onServerException(HttpServerException e, ServerException type, HttpStatus status) {
                OrderCommitActivity.this.onServerException(e, type, status);
                switch (e.getExceptionType()) {
                    case ServerInnerError:
                        Logger.i(TAG, MOD, "onServerException: server inner error");
                        showResourceError();
                        break;
                    case ServerRejectClient:
                        Logger.i(TAG, MOD, "onServerException: server reject client");
                        showResourceError();
                        break;
                    case RedirectTooMuch:
                        Logger.i(TAG, MOD, "onServerException: redirect too much");
                        showResourceError();
                        break;
                }
            }
        }.handleException(exception);
    }

    /**
     * The left title text, set to the cancel label in onCreate, closes the screen.
     */
    @Override
    protected void onClikLeftText(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_out_to_down);
    }

    /**
     * Adapter over currentFlavorBuyList. It reads the field on each call, so notifyDataSetChanged
     * is enough after the list changes in place.
     */
    class OrderCommitAdapter extends MyPinnedSectionAdapter {

        @Override
        public int getCount() {
            return currentFlavorBuyList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentFlavorBuyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderCommitHolder holder;
            // Holder pattern: a new row view is inflated once and its holder kept in the tag, and
            // recycled views reuse that holder instead of looking their child views up again.
            if (convertView == null) {
                convertView = View.inflate(OrderCommitActivity.this, R.layout.item_ordercommitlist, null);
                holder = new OrderCommitHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OrderCommitHolder) convertView.getTag();
            }
            // A null entry gets a placeholder name, price text and image rather than being
            // skipped, so positions stay aligned with getCount.
            if (currentFlavorBuyList.get(position) != null) {
                FlavorBuy info = currentFlavorBuyList.get(position);
                if (info.name != null) {
                    holder.orderCommitName.setText(info.name);
                } else {
                    holder.orderCommitName.setText("寻味大使");
                }
                // Price is stored in hundredths and divided as a double: a price of 1999 shows
                // 19.99 after the label, and 100 shows 1.0.
                holder.orderCommitPrice.setText("价格:" + (double)info.price / 100);
                if (info.image != null) {
                    final String img = info.image;
                    // Image paths from the item are turned into absolute URLs before loading; a
                    // null path shows the loading drawable instead.
                    ImageLoader.getInstance().displayImage(ProtocolHelper.getAbsUrl(img),holder.orderCommitImage, ImageLoaderHelpers.getImageLoadListener());

                } else {
                    holder.orderCommitImage.setImageResource(R.drawable.loading);
                }
                // Copied to a final local so the click listener, which is set anew on each bind,
                // acts on this row's item even after the view is recycled for another position.
                final FlavorBuy finalInfo = info;
                holder.commitBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // New users are sent to the login screen first, and the unlogin panel is
                        // shown meanwhile.
                        if (MyApplication.getInstance().isNewUser()) {
                            showUnLogin();
                            startActivity(new Intent(OrderCommitActivity.this, LoginActivity.class));
                        } else {
                            // With no buy link there is nothing to open, so only a toast is shown
                            // and no order is sent.
                            if(finalInfo.url == null){
                                showToast("未找到购买链接！", MyToast.ToastType.warn);
                            }else{
                                showProgressDialog("正在跳转...");
                                // When ClientManager reports not online, gotoBuy runs at once on
                                // the UI thread. Otherwise the network check and gotoBuy run on a
                                // pool thread, and closing the dialog is posted back to the UI
                                // thread.
                                if (!ClientManager.getInstance().isOnline()) {
                                    gotoBuy(finalInfo);
                                } else {
                                    ThreadPool.getInstance().submitTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On the difi network while the state machine is not
                                            // AUTHED, applyNetTemp is called before leaving; a
                                            // failure there is only logged and the buy still goes
                                            // ahead.
                                            if (NetworkManager.getInstance().isDifiNetwork() && NetworkManager.getInstance().getCurrentStateMachine() != StateMachine.AUTHED) {
                                                try {
                                                    ProtocolManager.getInstance().applyNetTemp();
                                                    Logger.logD(TAG, "clickBuy", "apply difi network temp");
                                                } catch (Exception e) {
                                                    Logger.logE(TAG, "clickBuy", "apply difi network temp fial");
                                                    e.printStackTrace();
                                                }
                                            }
                                            gotoBuy(finalInfo);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeProgressDialog();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

            } else {
                holder.orderCommitName.setText("寻味大使");
                holder.orderCommitPrice.setText("无");
                holder.orderCommitImage.setImageResource(R.drawable.loading);
            }
            return convertView;
        }

        /**
         * Sends an orderV2 request with the user id, the flavor's fid, the option's id and the
         * "order" label, then opens the option's URL after passing it through
         * UtilHelper.getValideUrl. It runs on whichever thread the click handler chose, and each
         * of its branches closes the progress dialog.
         */
        protected void gotoBuy(FlavorBuy buyInfo) {
            long uid = MyApplication.getInstance().getUid();
            com.pelneren.xunwei.protocol.ProtocolManager.getInstance().orderV2(uid, flavorInfo.base.getFid(), buyInfo.id, "order").execute();
            if(buyInfo == null){
                OrderCommitActivity.this.closeProgressDialog();
            }else{
                String buyUrl = UtilHelper.getValideUrl(buyInfo.url);

                // Prefer opening the Taobao app's detail page when it can handle the link
                if (ApplicationHelper.hasApp(OrderCommitActivity.this, TAOBAO_PACKAGE)) {
                    // A browsable VIEW intent for the URL is resolved first, so the external app
                    // is targeted only when it declares it can open this link.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setData(Uri.parse(buyUrl));
                    ResolveInfo taobaoInfo = null;
                    // MATCH_DEFAULT_ONLY limits the results to activities that accept the default
                    // category, the same set an implicit startActivity would choose from.
                    List<ResolveInfo> resolveInfos = OrderCommitActivity.this.getBaseContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfos != null) {
                        for (ResolveInfo resolveInfo : resolveInfos) {
                            // The compared value is the resolved activity's class name, and the
                            // loop stops at the first entry for the detail activity.
                            String packageName = resolveInfo.activityInfo.name;
                            if (packageName.equals(TAOBAO_DETAIL_ACTIVITY)) {
                                taobaoInfo = resolveInfo;
                                break;
                            }
                        }
                    }
                    // Pinning the intent to that package and class skips the chooser; the return
                    // keeps the WebView fallback from opening as well.
                    if (taobaoInfo != null) {
                        intent.setClassName(TAOBAO_PACKAGE, TAOBAO_DETAIL_ACTIVITY);
                        OrderCommitActivity.this.startActivity(intent);
                        OrderCommitActivity.this.closeProgressDialog();
                        return;
                    }
                }

                // Fallback when the app is missing or cannot open the link: the URL goes to
                // WebViewActivity in the "url" extra.
                Intent intent = new Intent(OrderCommitActivity.this, WebViewActivity.class);
                intent.putExtra("url", buyUrl);
                startActivity(intent);
                OrderCommitActivity.this.closeProgressDialog();
            }
        }

        /**
         * Row views bound by the ViewInject ids of the item_ordercommitlist layout.
         */
        class OrderCommitHolder extends BaseHolder {

            @ViewInject(R.id.item_ordercommitlist_image)
            ImageView orderCommitImage;

            @ViewInject(R.id.item_ordercommitlist_name)
            FontTextView orderCommitName;

            @ViewInject(R.id.item_ordercommitlist_price)
            FontTextView orderCommitPrice;

            @ViewInject(R.id.item_ordercommitlist_commit_btn)
            RelativeLayout commitBtn;

            public OrderCommitHolder(View contentView) {
                super(contentView);
            }
        }
    }
}
