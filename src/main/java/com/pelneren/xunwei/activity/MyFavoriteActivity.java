/*
 * Shows the signed-in user's favorite dishes in a paged pull-to-refresh list whose first row is a
 * pinned header with the total count, and lets the user remove entries in an edit mode.
 * getDataSource starts a favorites request whose tag string matches the subscriber
 * getDataSourceBack, which replaces or extends currentFavoriteList depending on lastGetPage and
 * stores the server's next page and total. The activity and the inner adapter share
 * currentFavoriteList, allCount, isEditMode and headerText. Removing a row updates the list right
 * away and sends a cancel request whose result arrives in cancelFavoriteBack. Login results come
 * back through loginBack, and error responses are turned into hint overlays or toasts.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.TaskExecutor;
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
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.data.ManuallyModifyFavoriteMessage;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.FavoriteRequest;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.FlavorList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 收藏列表
 */
@ContentView(R.layout.activity_myfavorite)
public class MyFavoriteActivity extends BaseActivity implements MyPinnedSectionListView.IXListViewListener{
    /**
     * Module name passed with TAG to every Logger call here, so this screen's log lines can be
     * filtered together.
     */
    private static final String MOD="log_myFavorite";
    /**
     * The four hint overlays below are switched only by clearHints and the show helpers, which set
     * all four visibilities in one call.
     */
    @ViewInject(R.id.activity_myfavorite_empty_hint)
    RelativeLayout emptyHint;
    @ViewInject(R.id.activity_myfavorite_loading_hint)
    RelativeLayout loadingHint;
    @ViewInject(R.id.activity_myfavorite_warning_hint)
    RelativeLayout warningHint;
    @ViewInject(R.id.activity_myfavorite_warning_image)
    ImageView warningImage;
    @ViewInject(R.id.activity_myfavorite_unlogin_hint)
    RelativeLayout unLoginHint;
    @ViewInject(R.id.activity_myfavority_list)
    MyPinnedSectionListView listView;
    /**
     * Stays null until the first successful load in getDataSourceBack. The list only gets items in
     * that same step, and isEditMode only turns true when the list is non-empty, so the onKeyDown
     * and onClikRightText paths that use the adapter never run before it exists.
     */
    FavoriteAdapter favoriteAdapter;
    //是否编辑模式
    boolean isEditMode=false;
    //是否第一次进入
    boolean isFirstEnter=true;
    //收藏总数
    int allCount=0;
    //当前收藏总页码
    int page=0;
    //上次获取的收藏页码
    int lastGetPage=-1;
    //当前收藏列表,
    ArrayList<FlavorInfo> currentFavoriteList=new ArrayList<FlavorInfo>();
    //收藏列表获取请求
    RequestTask<FlavorList> getFavoriteTask;
    //是否是第一次获取数据
    boolean isFirstGetData=true;
    //列表头部文字
    FontTextView headerText;
    /**
     * Sets up the list and starts the first load unless the user is new. In that case the login
     * screen opens and loading continues in loginBack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的收藏");

        // Starting count from the caller, default 0. Each successful load replaces it with the
        // server's total before the header row is drawn.
        allCount=getIntent().getIntExtra("count",0);

        // Both pull gestures start enabled. After every response setLoadMoreState turns load-more
        // off when the server reports page 0.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        if (MyApplication.getInstance().isNewUser()){
            showUnLogin();
            startActivity(new Intent(this,LoginActivity.class));
        }else{
            long uid=MyApplication.getInstance().getUid();
            showLoading();
            getDataSource(0,uid);
        }
    }

    /**
     * Handles the "login_complete" event on the main thread. HTTP 401 or 403 is treated as a token
     * error and any other exception becomes a toast. A successful reply with a user loads page 0
     * for that user's uid.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "login_complete")
    private void loginBack(Response<ResponseUserInfo> response){
        Logger.i(TAG,MOD,"loginback start");
        if(response!=null){
            if (response.getException()!=null){
                Logger.i(TAG,MOD,"loginCompleteBack Exception");
                if (response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)){
                    handleTokenError();
                }else{
                    showToast("服务器返回异常",MyToast.ToastType.warn);
                }
            }else{
                ResponseUserInfo responseUserInfo=response.getResult();
                if (responseUserInfo.isSucess()&&responseUserInfo.user!=null){
                    getDataSource(0,responseUserInfo.user.uid);
                }else{
                    showResourceError();
                    Logger.i(TAG,MOD,"getuid failed");
                }
            }
        }
    }

    /**
     * page holds the page number the server says to request next, and 0 means there is nothing
     * more to fetch. For example, page 3 keeps pull-to-load on, and the next onLoadMore asks for
     * page 3. Page 0 turns it off.
     */
    private void setLoadMoreState(int page){
        if (page==0){
            listView.setPullLoadEnable(false);
        }else{
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * A uid of -1 counts as logged out. Otherwise lastGetPage is recorded before sending, so the
     * callback knows whether to replace the list (page 0) or append to it. Any earlier task is
     * cancelled first, so only the latest request's result is expected.
     */
    private void getDataSource(int getPageNumber,long uid){
        Logger.i(TAG,MOD,"myFavorite getDataSource start");
        if (uid==-1){
            showUnLogin();
            startActivity(new Intent(this,LoginActivity.class));
        }else{
            lastGetPage=getPageNumber;
            if (getFavoriteTask!=null){
                getFavoriteTask.cancel(true);
                getFavoriteTask=null;
            }
            // The tag "getFavoriteDataSource" is the one getDataSourceBack subscribes to, and
            // changing either one breaks the link between request and result.
            getFavoriteTask= ProtocolManager.getInstance().getUserFavorite(uid,getPageNumber,"getFavoriteDataSource");
            TaskExecutor.newOrderedExecutor().put(getFavoriteTask).start();
            Logger.i(TAG,MOD,"getFavoriteTask start");
        }
    }
    /**
     * Handles each favorites response on the main thread. Until the first successful list,
     * failures show a full-screen hint. After that they only toast and keep the rows already
     * shown. HTTP 401 or 403 also triggers handleTokenError on top of the normal failure handling.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "getFavoriteDataSource")
    private void getDataSourceBack(Response<FlavorList> response){
        Logger.i(TAG,MOD,"getDataSourceBack start");
        // Hides every overlay first, so only a branch below that calls a show helper leaves one
        // visible. A non-empty success shows none.
        clearHints();
        if (response!=null){
            if (response.getException()!=null){
                Logger.i(TAG,MOD,"getDataSourceBack Exception");
                if (isFirstGetData){
                    handleHttpException(response.getException());
                }else{
                    showToast("获取收藏列表数据失败！",MyToast.ToastType.warn);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                if (response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)){
                    handleTokenError();
                }
            }else{
                FlavorList flavorList=response.getResult();
                if (flavorList!=null&&flavorList.isSucess()&&flavorList.list!=null){
                    Logger.i(TAG,MOD,"getDataSourceBack FavoriteList success whih list size "+flavorList.list.size());
                    for (int i=0;i<flavorList.list.size();i++){
                        Logger.i(TAG,MOD,flavorList.list.get(i).toString());
                    }
                    // With lastGetPage 0 the list is replaced: 10 returned items leave 10 rows. A
                    // later load of page 2 returning 10 more appends them for 20 rows.
                    if (lastGetPage==0){
                        currentFavoriteList.clear();
                    }
                    currentFavoriteList.addAll(flavorList.list);
                    Logger.i(TAG, MOD, "total=" + flavorList.total + ",page=" + page);
                    // page and allCount are always taken from the latest successful reply, which
                    // drives both the load-more state and the header number.
                    page=flavorList.page;
                    allCount=flavorList.total;
                    // On the first success the adapter is created and its getView sets headerText.
                    // Later loads refresh the rows and update that header view directly.
                    if (favoriteAdapter!=null){
                        Logger.i(TAG,MOD,"getDataSourceBack notifyDataSetChanged");
                        favoriteAdapter.notifyDataSetChanged();
                        headerText.setText("收藏美食 "+allCount);
                    }else {
                        Logger.i(TAG, MOD, "getDataSourceBack new list");
                        favoriteAdapter = new FavoriteAdapter();
                        listView.setAdapter(favoriteAdapter);
                    }
                    // An empty result shows the empty hint and leaves the right button text
                    // unchanged. Otherwise the label matches the current mode.
                    if (currentFavoriteList.isEmpty()){
                        showEmpty();
                    }else if (isEditMode){
                        setRightText("完成");
                    }else{
                        setRightText("编辑");
                    }
                    // Cleared only here, after a usable list arrives. This is what moves later
                    // failures from full-screen hints to toasts.
                    isFirstGetData=false;
                }else {
                    if (isFirstGetData) {
                        showResourceError();
                    } else {
                        showToast("获取收藏列表数据失败！",MyToast.ToastType.warn);
                    }
                    Logger.i(TAG,MOD,"getDataSourceBack FavoriteList null or not success");
                }
            }
            // Runs after success and failure alike whenever a response arrived. On failure page
            // keeps its previous value, so load-more stays as before.
            setLoadMoreState(page);
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    }

    /**
     * Cancels any load still running so no result is delivered for a finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getFavoriteTask!=null){
            getFavoriteTask.cancel(true);
            getFavoriteTask=null;
        }
    }
    /**
     * Pull-to-refresh reloads page 0, which replaces the list in the callback. For a new user the
     * refresh spinner is stopped here because no request is sent.
     */
    @Override
    public void onRefresh() {
        if (MyApplication.getInstance().isNewUser()){
            showUnLogin();
            startActivity(new Intent(this, LoginActivity.class));
            listView.stopRefresh();
        }else {
            long uid=MyApplication.getInstance().getUid();
            getDataSource(0,uid);
        }
    }

    /**
     * page 0 means the last reply had no further page, so only a toast is shown. Otherwise the
     * page number the server returned is requested and appended.
     */
    @Override
    public void onLoadMore() {
        if (page==0){
            MyToast.getToast(this, "已经到最后一页啦～", MyToast.ToastType.warn);
            listView.stopLoadMore();
        }else if (MyApplication.getInstance().isNewUser()) {
            showUnLogin();
            startActivity(new Intent(this, LoginActivity.class));
            listView.stopLoadMore();
        }else{
            long uid=MyApplication.getInstance().getUid();
            getDataSource(page,uid);
        }
    }
    private void clearHints(){
        emptyHint.setVisibility(View.GONE);
        unLoginHint.setVisibility(View.GONE);
        warningHint.setVisibility(View.GONE);
        loadingHint.setVisibility(View.GONE);
    }

    /**
     * Uses the same warning overlay as showResourceError and differs only in the image shown.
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
     * Opens the login screen from the logged-out hint. Its result returns through loginBack.
     */
    @OnClick(R.id.activity_myfavorite_unlogin_hint_login_btn)
    private void clickLogin(View view){
        startActivity(new Intent(this,LoginActivity.class));
    }
    /**
     * Both buttons on the empty hint do the same thing: show loading and reload page 0, or send a
     * new user to login.
     */
    @OnClick({R.id.activity_myfavorite_empty_hint_btn_explore,R.id.activity_myfavorite_empty_hint_btn_refresh})
    private void clickEmpty(View view){
        if (MyApplication.getInstance().isNewUser()){
            showUnLogin();
            startActivity(new Intent(this,LoginActivity.class));
        }else {
            long uid=MyApplication.getInstance().getUid();
            showLoading();
            getDataSource(0,uid);
        }
    }
    /**
     * Handles the result of a delete started from a row's shadow. The row has already been removed
     * locally, so success only lowers the count and broadcasts the change. A non-success reply
     * reloads page 0 to bring the list back in line with the server.
     */
    @Subscriber(mode = ThreadMode.MAIN,tag="cancelFavoriteInMyFavorite")
    private void cancelFavoriteBack(Response<BaseResponse> response){
        Logger.i(TAG,MOD,"cancelFavoriteBack start");
        if (response!=null){
            if (response.getException()!=null){
                Logger.i(TAG,MOD,"cancelFavoriteBack Exception");
                if (response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)) {
                    handleTokenError();
                }else {
                    showToast("取消收藏失败", MyToast.ToastType.warn);
                }
            }else if (response.getResult().isSucess()){
                showToast("取消收藏成功",MyToast.ToastType.success);
                allCount--;
                headerText.setText("收藏美食 "+allCount);
                // The cast assumes the task built by cancelFavorite carries a FavoriteRequest. Its
                // flavorId is sent as a "not favorite" message under the tag
                // "manuallyModifyFavorite".
                FavoriteRequest request=(FavoriteRequest) response.getRequest();
                ManuallyModifyFavoriteMessage favoriteMessage=new ManuallyModifyFavoriteMessage(false,request.flavorId);
                EventBus.getDefault().post(favoriteMessage,"manuallyModifyFavorite");
            }else{
                showToast("取消收藏失败", MyToast.ToastType.warn);
                Logger.i(TAG,MOD,"cancelFavoriteBack not success");
                if (MyApplication.getInstance().isNewUser()){
                    showUnLogin();
                }else{
                    long uid=MyApplication.getInstance().getUid();
                    showLoading();
                    getDataSource(0,uid);
                }
            }
        }
    }
    /**
     * Each handler first passes the exception to the base activity's handler, then picks an
     * overlay. Network problems show the network image, and server or client problems show the
     * resource image. Enum values not listed get only the base handling.
     */
    @Override
    protected void handleHttpException(HttpException e) {
        new HttpExceptionHandler(){
            @Override
            protected void onNetException(HttpNetException e, NetException type) {
                MyFavoriteActivity.this.onNetException(e,type);
                switch (e.getExceptionType()){
                    case NetworkNotAvilable:
                        Logger.i(TAG,MOD,"onNetException: network not available");
                        showNetError();
                        break;
                    case NetworkUnstable:
                        Logger.i(TAG,MOD,"onNetException: network unstable");
                        showNetError();
                        break;
                    case NetworkDisabled:
                        Logger.i(TAG,MOD,"onNetException: network disabled");
                        showNetError();
                        break;
                }
            }

            @Override
            protected void onServerException(HttpServerException e, ServerException type,HttpStatus status) {
                MyFavoriteActivity.this.onServerException(e,type, status);
                switch (e.getExceptionType()){
                    case ServerInnerError:
                        Logger.i(TAG,MOD,"onServerException: server inner error");
                        showResourceError();
                        break;
                    case ServerRejectClient:
                        Logger.i(TAG,MOD,"onServerException: server reject client");
                        showResourceError();
                        break;
                    case RedirectTooMuch:
                        Logger.i(TAG,MOD,"onServerException: redirect too much");
                        showResourceError();
                        break;
                }
            }

            @Override
            protected void onClientException(HttpClientException e, ClientException type) {
                MyFavoriteActivity.this.onClientException(e,type);
                switch (e.getExceptionType()){
                    case UrlIsNull:
                        Logger.i(TAG,MOD,"onClientException: url is null");
                        showResourceError();
                        break;
                    case ContextNeeded:
                        Logger.i(TAG,MOD,"onClientException: context needed");
                        showResourceError();
                        break;
                    case PermissionDenied:
                        Logger.i(TAG,MOD,"onClientException: permission denied");
                        showResourceError();
                        break;
                    case SomeOtherException:
                        Logger.i(TAG,MOD,"onClientException: some other exception");
                        showResourceError();
                        break;
                }
            }

        }.handleException(e);
    }

    /**
     * The right label is restored on every resume. The first resume skips loading because onCreate
     * already started it. Later resumes, such as returning from login or a detail screen, reload
     * page 0 for a logged-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isEditMode) {
            setRightText("完成");
        }else{
            setRightText("编辑");
        }
        if (!isFirstEnter){
            if (MyApplication.getInstance().isNewUser()){
                Logger.i(TAG,MOD,"onResume isNewUser");
            }else {
                long uid = MyApplication.getInstance().getUid();
                showLoading();
                getDataSource(0, uid);
            }
        }
        isFirstEnter=false;
    }

    /**
     * Back only leaves edit mode when the key is not a repeat, so holding Back does not also close
     * the screen. Outside edit mode the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //编辑模式时,按返回键取消编辑模式
        if (keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount()== 0&&isEditMode){
            isEditMode=false;
            favoriteAdapter.notifyDataSetChanged();
            setRightText("编辑");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClickLeftBtn(View v) {
        finish();
    }

    /**
     * Toggles edit mode only when there are rows. Notifying the adapter redraws every row so the
     * delete shadows appear or disappear.
     */
    @Override
    protected void onClikRightText(View v) {
        if (!currentFavoriteList.isEmpty()) {
            if (isEditMode) {
                setRightText("编辑");
                isEditMode = false;
                favoriteAdapter.notifyDataSetChanged();
            } else {
                setRightText("完成");
                isEditMode = true;
                favoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Position 0 is the pinned header row and favorites follow, shifted by one. With 3 favorites
     * getCount is 4, and position 2 shows list index 1.
     */
    class FavoriteAdapter extends MyPinnedSectionAdapter{

        @Override
        public int getItemViewType(int position) {
            //首项为固定头部
            if (position==0){
                return 1;
            }else {
                return 0;
            }
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType==1;
        }

        @Override
        public int getCount() {
            return currentFavoriteList.size()+1;
        }

        /**
         * Returns the position itself rather than a FlavorInfo, so callers cannot get row data
         * through getItem.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The header and item rows use separate view types, so a recycled convertView always comes
         * from the same kind of row. The header branch stores its text view in the activity's
         * headerText so the load and cancel callbacks can update the count.
         */
        @Override
        public View getView(final int position,View convertView, ViewGroup parent) {
            if (position==0){
                if (convertView!=null){
                    headerText=(FontTextView)convertView.findViewById(R.id.pinner_baselist_text);
                    headerText.setText("收藏美食 "+allCount);
                }else{
                    convertView=View.inflate(MyFavoriteActivity.this,R.layout.pinner_baselist,null);
                    headerText=(FontTextView)convertView.findViewById(R.id.pinner_baselist_text);
                    headerText.setText("收藏美食 "+allCount);
                    convertView.setPadding(0,0,0,0);
                }
            }else{
                FavoriteHolder holder;
                if (convertView != null) {
                    holder = (FavoriteHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(MyFavoriteActivity.this, R.layout.item_favoritelist, null);
                    holder = new FavoriteHolder(convertView);
                    convertView.setTag(holder);
                }
                // Favorite rows start at position 1, so position 1 maps to list index 0.
                final FlavorInfo info = currentFavoriteList.get(position - 1);
                Logger.i(TAG,MOD,info.toString());
                if (info.base!=null) {
                    holder.text.setText("『" + info.base.getName() + "』");
                }else{
                    holder.text.setText("经典美食");
                }
                if (info.user!=null) {
                    holder.from.setText("from " + info.user.nick);
                }else{
                    holder.from.setText("from 寻味大使");
                }
                if (isEditMode){
                    holder.shadow.setVisibility(View.VISIBLE);
                }else{
                    holder.shadow.setVisibility(View.GONE);
                }
                // The listener is set again on every bind because views are recycled. Each binding
                // captures this row's info and position.
                holder.shadow.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if (info.base!=null) {
                            if (MyApplication.getInstance().isNewUser()) {
                                showUnLogin();
                                startActivity(new Intent(MyFavoriteActivity.this, LoginActivity.class));
                            } else {
                                long uid = MyApplication.getInstance().getUid();
                                // The cancel request is fired and the row is removed at once
                                // without waiting. cancelFavoriteBack later confirms the delete or
                                // reloads.
                                RequestTask<BaseResponse> cancelFavoriteTask = ProtocolManager.getInstance().cancelFavorite(uid, info.base.getFid(),"cancelFavoriteInMyFavorite");
                                TaskExecutor.newOrderedExecutor().put(cancelFavoriteTask).start();
                                currentFavoriteList.remove(position-1);
                                favoriteAdapter.notifyDataSetChanged();
                                // When the last row is removed, the empty hint is shown, edit mode
                                // ends and the right text is cleared. onClikRightText also ignores
                                // taps while the list is empty.
                                if (currentFavoriteList.isEmpty()){
                                    showEmpty();
                                    isEditMode=false;
                                    setRightText("");
                                }
                            }
                        }
                    }
                });
                // Shows the small-size URL of the first image, resolved to an absolute URL. Rows
                // without base data or images get the loading drawable stretched to fit.
                if (info.base!=null&&info.base.getImgs().size()>0) {
                    holder.image.setTag(position);
                    String img=info.base.getImgs().get(0).url_s;;
                    ImageLoader.getInstance().displayImage(ProtocolHelper.getAbsUrl(img), holder.image, ImageLoaderHelpers.getImageLoadListener());
                }else{
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.image.setImageResource(R.drawable.loading);
                }
                // Tapping the picture opens FlavorInfoActivity with the dish's fid as "flavorId".
                // Rows without base data ignore the tap.
                holder.image.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (info.base!=null) {
                            Intent intent = new Intent(MyFavoriteActivity.this, FlavorInfoActivity.class);
                            intent.putExtra("flavorId", info.base.getFid());
                            startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Views are bound from item_favoritelist by their ViewInject ids. The holder is kept as
         * the row view's tag so recycled rows skip the lookups.
         */
        class FavoriteHolder extends BaseHolder{
            @ViewInject(R.id.item_favoritelist_image)
            ImageView image;
            @ViewInject(R.id.item_favoritelist_text)
            FontTextView text;
            @ViewInject(R.id.item_favoritelist_from)
            FontTextView from;
            @ViewInject(R.id.item_favoritelist_delete_shadow)
            RelativeLayout shadow;
            public FavoriteHolder(View contentView) {
                super(contentView);
            }
        }
    }
}
