/*
 * Shows one finder's profile header above a paged list of that finder's flavor posts, with follow,
 * like and favorite actions. onCreate reads finderId from the intent, builds the list headers,
 * then requsetData runs two background requests: the first flavor page, handled by flavorBack, and
 * the user info, handled by userInfoBack. Later pages, follow and unfollow go out through
 * ProtocolManager with a tag string equal to the @Subscriber tag of the handler that takes the
 * response. flavorInfos is shared with the adapter, nextPage and isLoadMoreIng steer paging, and
 * finderInfo holds the follow state the header button reads. Like and favorite change the row at
 * once and undo the change when the server does not confirm it.
 */
package com.pelneren.xunwei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.AsyncTask;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.data.FlavorImage;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.data.ManuallyModifyFavoriteMessage;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.FlavorList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.umeng.Umenglog;
import com.pelneren.xunwei.view.AttentionButton;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast;
import com.pelneren.xunwei.view.PullListView2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * initListView runs inside onCreate and reads listView, headView and visibleH, so the annotated
 * fields have to be populated before that point.
 */
@ContentView(R.layout.activity_finder_home)
public class FinderHomeActivity extends BaseActivity {
    /**
     * 寻味师信息
     */
    ResponseUserInfo finderInfo;
    /**
     * Holds the most recent page response, from either the first load or a load more. Each
     * response replaces it.
     */
    private FlavorList flavorList;
    /**
     * -1 is the value used when the intent has no "finderId" extra. onCreate only logs this case
     * and still sends both requests with -1.
     */
    long finderId = -1;
    private MyListAdapter adapter;
    /**
     * Page value taken from the server's last successful list response and sent as the page of the
     * next load more. A value of 0 turns load more off in setLoadMoreState.
     */
    private int nextPage;
    /**
     * This same list instance is passed to the adapter. The first page clears and refills it, and
     * each load more appends to it, so the adapter sees every change after notifyDataSetChanged.
     */
    private List<FlavorInfo> flavorInfos = new ArrayList<>();
    /**
     * Set when a load more request goes out and cleared in loadMoreBack. Extra onLoadMore
     * callbacks that arrive while it is set send nothing.
     */
    private boolean isLoadMoreIng = false;
    private HeadHolder headHolder;
    @ViewInject(R.id.include_empty_hint)
    RelativeLayout emptyHint;
    @ViewInject(R.id.include_empty_text)
    ImageView emptyText;
    @ViewInject(R.id.include_warning_image)
    ImageView warningImage;
    @ViewInject(R.id.include_warning_hint)
    RelativeLayout warningHint;
    @ViewInject(R.id.include_loading_hint)
    RelativeLayout loadingHint;
    /**
     * Module name passed to Logger for the paging and hint-state messages.
     */
    private final String MOD = "log_finder";

    @ViewInject(R.id.activity_finder_home_List_view)
    PullListView2 listView;
    @ViewInject(R.id.activity_finder_home_head)
    ImageView headView;

    /**
     * Pixel height of the transparent spacer that initListView places above the profile header. It
     * is cast to int there.
     */
    @ResInject(id = R.dimen.activity_finder_home_top_picture_visible_height, type = ResType.DimensionPixelSize)
    float visibleH;

    /**
     * Left padding applied to each row's name and description in getView.
     */
    @ResInject(id = R.dimen.item_mainlist_type_food_head_margin_left, type = ResType.DimensionPixelSize)
    float padleft;

    /**
     * Makes the Umeng event fire once per activity instance, even though onResume runs again each
     * time the screen comes back.
     */
    boolean isSavedFlavorFounderLog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftBtn(R.drawable.selector_actionbar_back_btn);
        initListView();
        // finderId has to be read here, before requsetData, because both requests send it.
        getData();
        if(finderId==-1){
            Logger.w(TAG,"init","finderId==-1 !");
        }
        requsetData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume logs the event. Every later onResume skips it because of the flag.
        if(!isSavedFlavorFounderLog) {
            Umenglog.showFlavorFounder();
            isSavedFlavorFounderLog = true;
        }
    }

    private void initListView() {
        listView.setPullImageView(headView);
        // Pull refresh is off, so the list can only grow by loading more at the bottom. The
        // onRefresh callback is empty for this reason.
        listView.setPullRefreshEnable(false);
        // 设置listheader高度
        View v = new View(this);
        // A transparent View as tall as visibleH becomes the header fill view. It leaves that much
        // blank space above the profile header.
        v.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) visibleH));
        v.setBackgroundColor(Color.TRANSPARENT);
        listView.setHeaderFillView(v);

        // The holder is kept in a field because the follow callbacks and userInfoBack update its
        // views long after the header is inflated.
        headHolder = new HeadHolder(getLayoutInflater().inflate(R.layout.item_activity_finder_head, null));
        listView.addHeaderView(headHolder.getContentView());
    }

    /**
     * Views of the profile header. userInfoBack fills them with text, and the follow button starts
     * attention requests.
     */
    class HeadHolder extends BaseHolder{
        @ViewInject(R.id.activity_finder_home_face)
        CircleImageView photo;
        @ViewInject(R.id.activity_finder_home_count)
        FontTextView flavorCount;
        @ViewInject(R.id.activity_finder_home_name)
        FontTextView nameTv;
        @ViewInject(R.id.activity_finder_home_add_attention)
        AttentionButton addAttention;
        @ViewInject(R.id.activity_finder_home_attention_num)
        FontTextView attentionNum;
        @ViewInject(R.id.activity_finder_home_fans_num)
        FontTextView fansNum;
        @ViewInject(R.id.activity_finder_home_profile)
        FontTextView profileTv;
        @ViewInject(R.id.activity_finder_home_address)
        FontTextView addressTv;

        public HeadHolder(View contentView) {
            super(contentView);
        }

        @OnClick({R.id.activity_finder_home_add_attention})
        public void onClick(View view){
            switch(view.getId()){
                case R.id.activity_finder_home_add_attention:
                    // When hasUser(true) returns false, no request is sent. The cached state is
                    // reset to not followed and the button shows not followed.
                    if(!hasUser(true)){
                        if (finderInfo != null) {
                            //将关注设为否
                            finderInfo.is_attention = 0;
                        }
                        //UI更新为未关注
                        headHolder.addAttention.setAttention(false);
                    }else {
                        // A null finderInfo means the user info has not arrived or the request
                        // failed. attentionTask fetches it and only updates the button, so the
                        // user must click again to actually follow.
                        if (finderInfo == null) {

                            attentionTask();
                        }
                        else {
                            // This click does not change the button. addAttentionBack or
                            // cancelAttentionBack sets it once the response comes back under the
                            // matching tag.
                            if (finderInfo.is_attention == 0) {
                                ProtocolManager.getInstance().attention(finderId,"addAttention").execute();
                            } else {
                                ProtocolManager.getInstance().cancelAttention(finderId,"cancelAttention").execute();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 获取寻味师信息的请求任务
     */
    private RequestTask<ResponseUserInfo> getUserInfoTask(){
        // This tag differs from "FinderHomeuserInfo", the tag userInfoBack subscribes to.
        // attentionTask reads this result directly through get().
        RequestTask<ResponseUserInfo> userInfoTask = ProtocolManager.getInstance().getUserInfo(finderId,
                MyPreference.getIsFourceUpdate(this),"FinderHomeuserInfoNoSend");
        return userInfoTask;
    }

    /**
     * Fetches the user info on a background thread and writes finderInfo there. onPostExecute then
     * reads finderInfo on the main thread to set the follow button.
     */
    private void attentionTask(){
        AsyncTask<Void,Void,ResponseUserInfo> task = new AsyncTask<Void, Void, ResponseUserInfo>(){

            @Override
            protected ResponseUserInfo doInBackground(Void... params) {
                RequestTask<ResponseUserInfo> t = getUserInfoTask();
                t.execute();
                // get() blocks the background thread until the request ends. Any exception is
                // printed and leaves finderInfo unchanged.
                try {
                    Response<ResponseUserInfo> response = t.get();
                    // If the response has no result, finderInfo becomes null, and onPostExecute
                    // shows the failure toast.
                    finderInfo = response.getResult();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch(Exception e){
                    e.printStackTrace();
                }

                return finderInfo;
            }

            @Override
            protected void onPostExecute(ResponseUserInfo responseUserInfo) {
                super.onPostExecute(responseUserInfo);

                // Only is_attention 0 shows not followed. Any other value shows followed.
                if(finderInfo==null){
                    headHolder.addAttention.setAttention(false);
                    showToast("获取寻味师信息失败", MyToast.ToastType.warn);
                }else{
                    if(finderInfo.is_attention==0){
                        headHolder.addAttention.setAttention(false);
                    }else{
                        headHolder.addAttention.setAttention(true);
                    }
                }
            }
        };
        task.execute();
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "addAttention")
    private void addAttentionBack(Response<BaseResponse> response){
        Logger.i(TAG, "click", "");
        if(response.getException()!=null){
            //失败

            headHolder.addAttention.setAttention(false);
            // Both 401 and 403 are handled as a token problem. Every other transport failure goes
            // to handleHttpException, which picks the hint view.
            if(response.getHttpStatus()!=null && (response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)){
                handleTokenError();
            }else{
                handleHttpException(response.getException());
            }
        }else {
            BaseResponse baseResponse = response.getResult();
            // finderInfo is non-null here when the request came from the header click, since that
            // click only sends "addAttention" after finderInfo is loaded.
            if(baseResponse.isSucess()){
                //成功
                headHolder.addAttention.setAttention(true);
                finderInfo.is_attention=1;
                showToast("添加关注成功",MyToast.ToastType.success);
            }else{
                //业务失败
                headHolder.addAttention.setAttention(false);
                // Server error code 8 gets its own message. Every other business error gets the
                // generic failure toast.
                if(baseResponse.error==8){
                    showToast("不能关注自己哦", MyToast.ToastType.wrong);
                }else{
                    showToast("添加关注失败", MyToast.ToastType.wrong);
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "cancelAttention")
    private void cancelAttentionBack(Response<BaseResponse> response){
        if(response.getException()!=null){
            //失败
            Logger.w(TAG, "init", " ERROR ！");
            headHolder.addAttention.setAttention(true);
            if(response.getHttpStatus()!=null && (response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)){
                handleTokenError();
            }else{
                handleHttpException(response.getException());
            }
        }else{
            BaseResponse baseResponse = response.getResult();
            if(baseResponse.isSucess()){
                headHolder.addAttention.setAttention(false);
                showToast("取消关注成功",MyToast.ToastType.success);
                finderInfo.is_attention=0;
            }else{
                headHolder.addAttention.setAttention(true);
                showToast("取消关注失败，",MyToast.ToastType.wrong);
                Logger.w(TAG,"onClick","cancelAttention fail !");
            }
        }
    }


    /**
     * Public, so it can reload finderId from the current intent. A null intent or a missing extra
     * leaves finderId unchanged, and the extra's default is -1.
     */
    public void getData(){
        Logger.i(TAG, "init", "");
        Intent intent = getIntent();
        if(intent!=null){
            finderId = intent.getLongExtra("finderId",-1);
        }
    }

    /**
     * The first call creates the adapter bound to flavorInfos. Later calls rebind the same list
     * and refresh. The load more listener is installed again on every call.
     */
    private void showListView(){
        clearHints();
        listView.setVisibility(View.VISIBLE);
        listView.setPullLoadEnable(true);
        if(adapter==null){
            adapter = new MyListAdapter(this,flavorInfos);
            listView.setAdapter(adapter);
        }else {
            adapter.setFlavorList(flavorInfos);
            adapter.notifyDataSetChanged();
        }

        listView.setXListViewListener(new MyPinnedSectionListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Without this guard, repeated scroll-to-bottom callbacks would send duplicate
                // requests for the same nextPage and append that page twice.
                if(!isLoadMoreIng) {
                    Logger.i(TAG, "log_finder", "loadmore");
                    isLoadMoreIng = true;
                    listView.startLoadMore();
                    // The response is tagged "loadmore" and arrives in loadMoreBack, which appends
                    // the page, clears the guard and stops the footer.
                    ProtocolManager.getInstance().getFlavorByUser(finderId,nextPage,"loadmore").execute();
                }
            }
        });
    }

    /**
     * A page of 0 means no further page. For example, a response with page=3 keeps load more on
     * and the next request asks for page 3, while page=0 hides the footer.
     */
    private void setLoadMoreState(int page){
        if(page==0){
            listView.setPullLoadEnable(false);
        }else{
            listView.setPullLoadEnable(true);
        }
    }


    /**
     * Row adapter over a list reference it does not copy. Item ids are just positions.
     */
    class MyListAdapter extends MyPinnedSectionAdapter {
        Context context;
        List<FlavorInfo> flavorInfos;

        public MyListAdapter(Context context,List<FlavorInfo> flavorInfos) {
            this.context = context;
            this.flavorInfos = flavorInfos;
        }

        /**
         * This only swaps the reference. Callers must call notifyDataSetChanged afterwards for the
         * rows to redraw.
         */
        public void setFlavorList(List<FlavorInfo> flavorInfos) {
            this.flavorInfos = flavorInfos;
        }

        @Override
        public int getCount() {
            return flavorInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return flavorInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FlavorInfo info = flavorInfos.get(position);
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_finder_home, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            setFlavorImage(holder, position);
            // The holder records the bound item, its id and its like count, so that clicks act on
            // whichever row the view currently shows.
            holder.flavorId = info.base.getFid();
            holder.info = info;
            // Local copy of the like count. The like handler raises or lowers it and writes it
            // straight to praiseCount, so it stays in step with row.stat.approve.
            holder.praiseC = info.stat.approve;
            holder.foodName.setText(info.base.getName());
            holder.foodName.setPadding((int) padleft, 0, 0, 0);
            holder.foodDescribe.setPadding((int) padleft, 0, 0, 0);
            holder.foodDescribe.setText(info.base.getDes());
            //根据is_approve更新赞按钮UI
            if (info.is_approve == 0) {
                holder.praiseBtn.setSelected(false);
            } else if (info.is_approve == 1) {
                holder.praiseBtn.setSelected(true);
            }
            //根据is_collect更新收藏UI
            if (info.is_collect == 0) {
                holder.favoriteBtn.setSelected(false);
            } else if (info.is_collect == 1) {
                holder.favoriteBtn.setSelected(true);
            }
            holder.broswerTimes.setText(UtilHelper.editCount(info.stat.brow) + "次");
            // The score is written as plain text because the score click parses this text back as
            // a float.
            holder.score.setText("" + info.stat.grad);
            holder.praiseCount.setText(UtilHelper.editCount(info.stat.approve));
            holder.commentCount.setText(UtilHelper.editCount(info.stat.comment));
            return convertView;
        }
    }


    /**
     * One holder per row view. Its click listener is set once in the constructor on the like,
     * favorite, comment and score views, and reads info and flavorId at click time.
     */
    class Holder extends BaseHolder implements View.OnClickListener {
        @ViewInject(R.id.item_mainlist_type_food_Image)
        ImageView image;
        @ViewInject(R.id.item_mainlist_type_food_name)
        FontTextView foodName;
        @ViewInject(R.id.item_mainlist_type_food_info)
        FontTextView foodDescribe;
        @ViewInject(R.id.item_mainlist_type_food_praise_btn)
        ImageView praiseBtn;
        @ViewInject(R.id.item_mainlist_type_food_favorite_btn)
        ImageView favoriteBtn;
        @ViewInject(R.id.item_mainlist_type_food_comment_btn)
        ImageView commentBtn;
        @ViewInject(R.id.item_mainlist_watch_text)
        FontTextView broswerTimes;
        @ViewInject(R.id.item_mainlist_type_food_score_value)
        FontTextView score;

        @ViewInject(R.id.item_mainlist_type_food_praise_count)
        FontTextView praiseCount;
        @ViewInject(R.id.item_mainlist_type_food_comment_count)
        FontTextView commentCount;

        int praiseC;
        long flavorId;
        FlavorInfo info;


        public Holder(View contentView) {
            super(contentView);
            contentView.findViewById(R.id.item_mainlist_type_food_praise_btn).setOnClickListener(this);
            contentView.findViewById(R.id.item_mainlist_type_food_favorite_btn).setOnClickListener(this);
            contentView.findViewById(R.id.item_mainlist_type_food_comment_btn).setOnClickListener(this);
            contentView.findViewById(R.id.item_mainlist_type_food_score_root).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Logger.i(TAG, "onclick", "");
            // The FlavorInfo is captured at click time, so the async callbacks below update that
            // item even if this view is later bound to another row.
            final FlavorInfo row = info;
            switch (view.getId()) {
                case R.id.item_mainlist_type_food_score_root:
                    // The score text parsed here is the one written in getView. Only a score above
                    // 0 opens GradeActivity, so a score of 0 does nothing.
                    float grad = Float.parseFloat(String.valueOf(score.getText()));
                    if (grad > 0) {
                        Intent intent = new Intent(FinderHomeActivity.this, GradeActivity.class);
                        intent.putExtra("flavorId", flavorId);
                        intent.putExtra("score", grad);
                        startActivity(intent);
                    }
                    break;
                case R.id.item_mainlist_type_food_comment_btn:
                    Intent i = new Intent(FinderHomeActivity.this, CommentActivity.class);
                    i.putExtra("flavorId", flavorId);
                    int commentNum = 0;
                    try {
                        // The comment count text comes from UtilHelper.editCount, so it may not be
                        // a plain integer. The count passed on is 0 in that case.
                        commentNum = Integer.parseInt(String.valueOf(commentCount.getText()));
                    } catch (NumberFormatException e) {
                        // 非纯数字的计数（如缩写格式）按0处理
                    }
                    i.putExtra("count", commentNum);
                    startActivity(i);
                    break;
                case R.id.item_mainlist_type_food_favorite_btn:
                    // Favoriting needs hasUser(true) to return true. Otherwise the click does
                    // nothing here.
                    if (hasUser(true)) {
                        if (favoriteBtn.isSelected()) {
                            // The change shows at once: onPreExecute clears the selection and
                            // is_collect before the request, and onPostExecute restores both when
                            // the response is null or reports failure.
                            new AsyncTask() {
                                @Override
                                protected void onPreExecute() {
                                    favoriteBtn.setSelected(false);
                                    row.is_collect = 0;
                                }

                                @Override
                                protected Object doInBackground(Object[] params) {
                                    Object result = null;
                                    try {
                                        // execute().get() blocks the background thread. Any
                                        // exception is logged and returns null, which counts as
                                        // failure in onPostExecute.
                                        result = ProtocolManager.getInstance().cancelFavorite(getUid(), flavorId,"cancelFavoriteInFinderHome").execute().get();
                                    } catch (Exception e) {
                                        Logger.w(TAG, "onclick", "cancel favorite ERROR ! e={}", e.getMessage());
                                        e.printStackTrace();
                                    }
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    Logger.i(TAG, "onclick", "response");
                                    Response<BaseResponse> response = (Response<BaseResponse>) o;
                                    if (response != null && response.getException() != null) {
                                        handleHttpException(response.getException());
                                    } else {
                                        // On success the app-wide favorite count of the current
                                        // user is lowered, and a ManuallyModifyFavoriteMessage is
                                        // posted under "manuallyModifyFavorite" for other
                                        // subscribers.
                                        if (response != null && response.getResult().isSucess()) {
                                            MyApplication.getInstance().getResponseUserInfo().favorite--;
                                            //用EventBus进行管理
                                            EventBus.getDefault().post(new ManuallyModifyFavoriteMessage(false, flavorId), "manuallyModifyFavorite");
                                        } else {
                                            favoriteBtn.setSelected(true);
                                            row.is_collect = 1;
                                        }
                                    }
                                }
                            }.execute();
                        } else {
                            // The same pattern for adding a favorite: select and set is_collect to
                            // 1 first, then undo both if the server does not confirm.
                            new AsyncTask() {
                                @Override
                                protected void onPreExecute() {
                                    favoriteBtn.setSelected(true);
                                    row.is_collect = 1;
                                }

                                @Override
                                protected Object doInBackground(Object[] params) {
                                    Object result = null;
                                    try {
                                        result = ProtocolManager.getInstance().favorite(getUid(), flavorId,"favoriteInFinderHome").execute().get();
                                    } catch (Exception e) {
                                        Logger.w(TAG, "onclick", "add favorite ERROR ! e={}", e.getMessage());
                                        e.printStackTrace();
                                    }
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    Logger.i(TAG, "onclick", "response");
                                    Response<BaseResponse> response = (Response<BaseResponse>) o;
                                    if (response != null && response.getException() != null) {
                                        handleHttpException(response.getException());
                                    } else {
                                        if (response != null && response.getResult().isSucess()) {
                                            // On success the app-wide favorite count goes up by
                                            // one, and the same message is posted with true.
                                            MyApplication.getInstance().getResponseUserInfo().favorite++;
                                            //用EventBus进行管理
                                            EventBus.getDefault().post(new ManuallyModifyFavoriteMessage(true, flavorId), "manuallyModifyFavorite");
                                        } else {
                                            favoriteBtn.setSelected(false);
                                            row.is_collect = 0;
                                        }
                                    }
                                }
                            }.execute();
                        }
                    }
                    break;
                case R.id.item_mainlist_type_food_praise_btn:
                    // Removing a like. When hasUser(false) returns false, the change is made
                    // locally only and no request is sent.
                    if (praiseBtn.isSelected()) {//取消赞
                        if(!hasUser(false)){
                            praiseBtn.setSelected(false);
                            // The decrement happens before formatting, so the view shows the new
                            // count. For example, praiseC 12 shows 11.
                            praiseCount.setText(String.valueOf(--praiseC));
                            row.is_approve = 0;
                            row.stat.approve--;
                        }else {
                            // When a user is present, the like is removed at once in onPreExecute
                            // and restored if the response is null or unsuccessful. For example,
                            // 12 shows 11, and a rejection brings it back to 12.
                            new AsyncTask() {
                                @Override
                                protected void onPreExecute() {
                                    praiseBtn.setSelected(false);
                                    praiseCount.setText(String.valueOf(--praiseC));
                                    row.is_approve = 0;
                                    row.stat.approve--;
                                }

                                @Override
                                protected Object doInBackground(Object[] params) {
                                    Object result = null;
                                    try {
                                        result = ProtocolManager.getInstance().cancelApprove(getUid(), flavorId,"cancelApprove").execute().get();
                                    } catch (Exception e) {
                                        Logger.w(TAG, "onclick", "cancel approve ERROR ! e={}", e.getMessage());
                                        e.printStackTrace();
                                    }
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    Logger.i(TAG, "onclick", "response");
                                    Response<BaseResponse> response = (Response<BaseResponse>) o;
                                    if (response != null && response.getException() != null) {
                                        handleHttpException(response.getException());
                                    } else {
                                        if (response == null || !response.getResult().isSucess()) {
                                            praiseCount.setText(String.valueOf(++praiseC));
                                            praiseBtn.setSelected(true);
                                            row.is_approve = 1;
                                            row.stat.approve++;
                                        }
                                    }
                                }
                            }.execute();
                        }
                    } else {//添加赞
                        // Adding a like without a user is likewise local only. The count and
                        // is_approve change, but no request is sent.
                        if(!hasUser(false)){
                            praiseBtn.setSelected(true);
                            praiseCount.setText(String.valueOf(++praiseC));
                            row.is_approve = 1;
                            row.stat.approve++;
                        }else {
                            // Adding a like with a user shows it at once and undoes it on failure.
                            // For example, 12 becomes 13, and a rejection brings it back to 12.
                            new AsyncTask() {
                                @Override
                                protected void onPreExecute() {
                                    praiseBtn.setSelected(true);
                                    praiseCount.setText(String.valueOf(++praiseC));
                                    row.is_approve = 1;
                                    row.stat.approve++;
                                }

                                @Override
                                protected Object doInBackground(Object[] params) {
                                    Object result = null;
                                    try {
                                        result = ProtocolManager.getInstance().approve(getUid(), flavorId,"approve").execute().get();
                                    } catch (Exception e) {
                                        Logger.w(TAG, "onclick", "add approve ERROR ! e={}", e.getMessage());
                                        e.printStackTrace();
                                    }
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    Logger.i(TAG, "onclick", "response");
                                    Response<BaseResponse> response = (Response<BaseResponse>) o;
                                    if (response != null && response.getException() != null) {
                                        handleHttpException(response.getException());
                                    } else {
                                        if (response == null || !response.getResult().isSucess()) {
                                            praiseCount.setText(String.valueOf(--praiseC));
                                            praiseBtn.setSelected(false);
                                            row.is_approve = 0;
                                            row.stat.approve--;
                                        }
                                    }
                                }
                            }.execute();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The image view is tagged with its row position. The click listener reads the tag when
     * clicked, so a recycled view opens the flavor it currently shows.
     */
    private void setFlavorImage(Holder holder, final int pos) {
        Integer lastPos = holder.image.getTag() != null ? (Integer)holder.image.getTag() : -1;
        if (lastPos != pos) {
            holder.image.setTag(pos);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FlavorInfoActivity.class);
                intent.putExtra("flavorId",flavorInfos.get((Integer) v.getTag()).base.getFid());
                v.getContext().startActivity(intent);
            }
        });
        // Only the first image's small URL is loaded. A missing or empty image list shows the
        // loading drawable, stretched to fit.
        if (flavorInfos.get(pos).base.getImgs()!=null && !flavorInfos.get(pos).base.getImgs().isEmpty()) {
            FlavorImage img = flavorInfos.get(pos).base.getImgs().get(0);
            ImageLoader.getInstance().displayImage(ProtocolHelper.getAbsUrl(img.url_s), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ImageView imageView = (ImageView) view;
                    int scw = imageView.getResources().getDisplayMetrics().widthPixels;
                    int imageH = scw * 2 / 3;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageH));
                    imageView.setImageResource(R.mipmap.ima_picture_failure_grey);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ImageView imageView = (ImageView) view;
                    int bitmapW = bitmap.getWidth();
                    int bitmapH = bitmap.getHeight();
                    int scw = imageView.getResources().getDisplayMetrics().widthPixels;
                    // The height keeps the bitmap's aspect ratio at full screen width. Multiplying
                    // before dividing avoids integer truncation: width 1080 with an 800×600 bitmap
                    // gives 1080*600/800 = 810.
                    int imageH = scw * bitmapH / bitmapW;
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageH));
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.image.setImageResource(R.drawable.loading);
        }
    }


    /**
     * Shows the loading hint, then starts two independent background requests. Neither waits for
     * the other: page 0 of the finder's flavors, and the finder's user info.
     */
    private void requsetData() {
        Logger.i(TAG, "init", "");
        showLoading();

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Object response = null;
                try {
                    // The blocking get() returns the response here, so it is handled in
                    // onPostExecute rather than through a subscriber.
                    response = ProtocolManager.getInstance().getFlavorByUser(finderId, 0,"flavor").execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null result only occurs after an interrupt or execution failure, and it is
                // shown as a resource error.
                if (o == null) {
                    showResourceError();
                    return;
                }
                flavorBack((Response<FlavorList>) o);
            }
        }.execute();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Object response = null;
                try {
                    response = ProtocolManager.getInstance().getUserInfo(finderId, MyPreference.getIsFourceUpdate(FinderHomeActivity.this),"FinderHomeuserInfo").execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null user info result is ignored, and the header keeps whatever it showed
                // before.
                if (o != null) {
                    userInfoBack((Response<ResponseUserInfo>) o);
                }
            }
        }.execute();
    }


    /**
     * Handles the first page. Success with items replaces flavorInfos and shows the list. Success
     * with no items shows the empty state instead, and nextPage keeps its old value.
     */
    public void flavorBack(Response<FlavorList> response) {
        Logger.i(TAG, "init", "");
        if (response.getException() != null) {
            //失败
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();
            } else {
                handleHttpException(response.getException());
            }
        } else {
            flavorList = response.getResult();
            if (flavorList.isSucess()) {
                Logger.i(TAG, MOD, "flavorList.list.size={}", flavorList.list.size());
                if(flavorList.list.isEmpty()){
                    showEmpty();
                }else{
                    //下一页
                    nextPage = flavorList.page;
                    // Clearing before addAll lets a retry or a reload after login replace the page
                    // instead of duplicating it.
                    flavorInfos.clear();
                    flavorInfos.addAll(flavorList.list);
                    //显示Listview
                    showListView();
                }
                // This runs for both the empty and non-empty case. After an empty first response,
                // nextPage is still 0, so load more stays off.
                setLoadMoreState(nextPage);
            } else {
                Logger.i(TAG, MOD, "Fail ! flavorList.isSucess() = {}", flavorList.isSucess());
                showResourceError();
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "loadmore")
    public void loadMoreBack(Response<FlavorList> response) {
        isLoadMoreIng = false;
        listView.stopLoadMore();
        if (response.getException() != null) {
            //失败
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();
            } else {
                handleHttpException(response.getException());
            }
        } else {
            flavorList = response.getResult();
            if (flavorList.isSucess()) {
                Logger.i(TAG, MOD, "flavorList={}", flavorList.toString());
                //下一页面
                nextPage = flavorList.page;
                // The page is appended, not replaced. The adapter is already bound to flavorInfos,
                // so rebinding and notifying redraws the longer list.
                flavorInfos.addAll(flavorList.list);
                adapter.setFlavorList(flavorInfos);
                adapter.notifyDataSetChanged();
                setLoadMoreState(nextPage);
            } else {
                Logger.i(TAG, MOD, "Fail ! flavorList.isSucess() = {}", flavorList.isSucess());
                // A business failure on a later page hides the whole list behind the resource
                // error view, including the rows already loaded.
                showResourceError();
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "FinderHomeuserInfo")
    public void userInfoBack(Response<ResponseUserInfo> response) {
        Logger.i(TAG, "init", "");
        if (response.getException() != null) {
            if (response.getHttpStatus() != null && (response.getHttpStatus().getCode() == 401 || response.getHttpStatus().getCode() == 403)) {
                handleTokenError();
            }
        } else {
            finderInfo = response.getResult();
            if (finderInfo.isSucess()) {
                Logger.i(TAG, "init", "get finderInfo Success finderInfo={}!", finderInfo.toString());
                // Values other than 0 and 1 leave the follow button unchanged.
                if (finderInfo.is_attention == 1) {
                    //已经关注
                    headHolder.addAttention.setAttention(true);
                } else if (finderInfo.is_attention == 0) {
                    //未关注
                    headHolder.addAttention.setAttention(false);
                }
                headHolder.flavorCount.setText("Ta的全部寻味（" + finderInfo.flavor + "）");
                headHolder.nameTv.setText(finderInfo.user.nick);
                headHolder.attentionNum.setText(""+finderInfo.attention);
                headHolder.fansNum.setText(""+finderInfo.fans);
                // An empty description leaves profileTv as it was. An empty city shows "--" and
                // ignores the province.
                if(!TextUtils.isEmpty(finderInfo.user.des)){
                    headHolder.profileTv.setText("简介:"+finderInfo.user.des);
                }
                if(!TextUtils.isEmpty(finderInfo.user.city)){
                    headHolder.addressTv.setText(finderInfo.user.province + " " + finderInfo.user.city);
                }else{
                    headHolder.addressTv.setText("--");
                }

                // The photo URL is built from both the finder id and the photo field, then loaded
                // with the shared display options.
                ImageLoader.getInstance().displayImage(ProtocolHelper.getPhotoUrl(finderId,finderInfo.user.photo),headHolder.photo,ImageLoaderHelpers.dio);
            } else {
                Logger.w(TAG, "init", "finderInfo.isSuccess=false");
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN,tag = "login_complete")
    private void loginBack(Response<ResponseUserInfo> response){
        Logger.i(TAG, "login", "");
        if(response.getException()!=null){
            //失败
            if(response.getHttpStatus()!=null && (response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)){
                handleTokenError();
            }else{
                handleHttpException(response.getException());
            }
        }else {
            ResponseUserInfo result = response.getResult();
            if(result.isSucess()){
                //登陆成功
                requsetData();
            }
        }
    }

    @Override
    protected void onClickLeftBtn(View view) {
        finish();
    }

    @OnClick({R.id.include_warning_image})
    private void OnIncludeClick(View v) {
        switch (v.getId()) {
            case R.id.include_warning_image:
                showLoading();
                requsetData();
                break;
            default:
                break;
        }
    }

    /**
     * Hides all three overlays so the list is the only content. The list's own visibility is set
     * by the caller.
     */
    private void clearHints(){
        Logger.i(TAG,MOD,"clearHints");
        emptyHint.setVisibility(View.GONE);
        warningHint.setVisibility(View.GONE);
        loadingHint.setVisibility(View.GONE);
    }

    /**
     * 显示网络异常
     */
    private void showNetError() {
        // Differs from showResourceError only in the image. Both hide the list and show the
        // warning overlay.
        Logger.i(TAG, MOD, "showNetError");
       emptyHint.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        warningImage.setImageResource(R.mipmap.ima_wrong);
        warningHint.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.GONE);
    }

    /**
     * 显示资源异常
     */
    private void showResourceError() {
        Logger.i(TAG, MOD, "showResourceError");
        emptyHint.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        warningImage.setImageResource(R.mipmap.ico_nothing);
        warningHint.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.GONE);
    }

    /**
     * 空响应
     */
    private void showEmpty() {
        Logger.i(TAG, MOD, "showEmpty");
        warningHint.setVisibility(View.GONE);
        loadingHint.setVisibility(View.GONE);
        View view = getLayoutInflater().inflate(R.layout.include_handle_exception,null);
        view.findViewById(R.id.include_empty_hint).setVisibility(View.VISIBLE);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        // The 50 is in pixels, not dp, so the gap above the empty message changes with screen
        // density.
        view.setPadding(0,50,0,0);
        listView.addHeaderView(view);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new MyPinnedSectionAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });
    }

    /**
     * 显示正在加载
     */
    private void showLoading() {
        // The list's visibility is left unchanged, so during a retry the loading overlay covers
        // whatever the list already shows.
        Logger.i(TAG, MOD, "showLoading");
        emptyHint.setVisibility(View.GONE);
        warningHint.setVisibility(View.GONE);
        loadingHint.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleHttpException(HttpException e) {
        HttpExceptionHandler exhandler = new HttpExceptionHandler() {
            @Override
            protected void onClientException(HttpClientException e, ClientException type) {
                FinderHomeActivity.this.onClientException(e,type);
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
                // This call reaches the override at the end of the class, so each network failure
                // also shows the network toast.
                FinderHomeActivity.this.onNetException(e,type);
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
            protected void onServerException(HttpServerException e, ServerException type, HttpStatus httpStatus) {
                FinderHomeActivity.this.onServerException(e,type,httpStatus);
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
        };
        exhandler.handleException(e);
    }

    @Override
    protected void onNetException(HttpNetException e, NetException type) {
        super.onNetException(e, type);
        showToast("网络异常，请检查网络是否畅通", MyToast.ToastType.neterror);
    }
}
