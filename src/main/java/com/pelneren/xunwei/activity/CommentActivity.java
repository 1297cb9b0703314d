/*
 * Shows the comments for one item identified by flavorId and lets the user post a new one. The
 * launching Intent may supply the first page ("comments", "count", "page"); if it supplies none,
 * initView requests page "0". Each request carries a tag ("initData", "refresh", "loadMore",
 * "comment"), and the result comes back on the main thread to the @Subscriber method with the same
 * tag. Those methods update the shared comments list, comCount and nextPage, then rebind
 * CommentAdapter. A nextPage of 0 means there are no further pages and turns pull-to-load off.
 */
package com.pelneren.xunwei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.TaskExecutor;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.CommentInfo;
import com.pelneren.xunwei.data.User;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.CommentList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.FontEditView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.LoadingViewOne;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

@ContentView(R.layout.activity_comments)
 public class CommentActivity extends BaseActivity{
	@ViewInject(R.id.activity_comments_list)
	MyPinnedSectionListView listView;
	@ViewInject(R.id.activity_comments_edit)
	FontEditView editView;
	@ViewInject(R.id.activity_comments_submit)
	FontTextView submit;
	@ViewInject(R.id.activity_comments__head_image)CircleImageView photo;
	/**
	 * Text and send time of the comment being posted, kept so commentBack can build the local list
	 * entry after the server accepts it; comment() writes them only after disabling submit.
	 */
	String commontContent="";
	long commentTime=-1;
	CommentAdapter adapter;
	/**
	 * Shared with CommentAdapter. Initial load and refresh replace its contents, loadMore appends,
	 * and a successful post inserts at index 0.
	 */
	ArrayList<CommentInfo> comments =new ArrayList<CommentInfo>();
	/**
	 * Set to -1 when the Intent has no "flavorId"; initView then disables submit and installs no
	 * listeners and makes no request.
	 */
	long flavorId;
	/**
	 * Page number returned by the last successful load and sent with the next loadMore request; 0
	 * means no more pages, as checked in onLoadMore and setLoadMoreState.
	 */
	private int nextPage;
	/**
	 * Count shown in the pinned header: taken from the Intent "count", replaced by result.total on
	 * each load, and incremented locally after a successful post.
	 */
	private int comCount=0;
	@ViewInject( R.id.activity_comments_state_root)
	RelativeLayout stateRoot;
	@ViewInject(R.id.activity_comments_state_loading)
	LoadingViewOne loadingTip;
	@ViewInject(R.id.activity_comments_state)
	ImageView stateTip;
	 @ViewInject(R.id.activity_comments_empty_hint) 
	  RelativeLayout emptyRoot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData must run first, because initView reads flavorId, nextPage and comments to decide
		// what to enable and whether to fetch.
		getData();
		initView();
	}
	
	private void initView() {
		setTitle("评论");
		if(flavorId==-1){
			Logger.w(TAG, "init", "flavorId is empty !");
			submit.setEnabled(false);
		}else{
			editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the input box hides the list's back-to-top button.
					listView.showPopupBackToTopBtn(false);
				}
			});
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				int  prevY=0;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The keyboard is hidden only when the first visible row actually changes, so
					// repeated onScroll callbacks at the same position do nothing; prevY remembers
					// the last first row.
					if (firstVisibleItem!=prevY) {
						 InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					prevY=firstVisibleItem;
				}
			});
			listView.setPullRefreshEnable(true);
			// Load-more starts enabled only if the Intent supplied comments and a nonzero "page";
			// otherwise nextPage is still 0 here.
			setLoadMoreState(nextPage);
			listView.setXListViewListener(new MyPinnedSectionListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					 // Refresh always asks for page "0", and RefreshBack replaces the whole list
					 // with the result.
					 RequestTask<CommentList> requestTask =ProtocolManager.getInstance().getComment(flavorId,"0", "refresh");
					 TaskExecutor.newOrderedExecutor().put(requestTask).start();
				}
				@Override
				public void onLoadMore() {
					// With no next page no request is made, so the load-more indicator has to be
					// stopped here or it would keep spinning.
					if(nextPage==0){
						 showToast("没有更多的评论了，要不自己写一条吧~", MyToast.ToastType.success);
						 listView.stopLoadMore();
					}else{
						RequestTask<CommentList> requestTask =ProtocolManager.getInstance().getComment(flavorId,nextPage+"", "loadMore");
						TaskExecutor.newOrderedExecutor().put(requestTask).start();
					}
				}
			});
			// Fetch only when the Intent brought no comments; the result arrives at initDataBack
			// through the "initData" tag.
			if (comments.size() <=0) {
				if (flavorId!=-1) { 
					RequestTask<CommentList> requestTask =ProtocolManager.getInstance().getComment(flavorId,"0", "initData");
					requestTask.execute();
					showLoading();
				} 
			}
			// Header avatar: a photo id above 0 is turned into a URL by ProtocolHelper, 0 or less
			// shows the placeholder, and for a new user the layout's image is left as is.
			if(! MyApplication.getInstance().isNewUser()){
				User user = MyApplication.getInstance().getUser_2();
				if (user==null) {
					Logger.e(TAG, "comment", "error user==null" );
				}else if (user.photo>0) {
					ImageLoader.getInstance().displayImage(ProtocolHelper.getPhotoUrl(user.uid, user.photo), photo, ImageLoaderHelpers.dio);
				}else {
					photo.setImageResource(R.mipmap.bg_nohead); 
				}
			}
		}
	}

	/**
	 * On failure the retry image is shown; HTTP 401 or 403 goes to handleTokenError, any other
	 * error to handleHttpException. On success the list is replaced. An empty result shows the
	 * empty hint and leaves nextPage unchanged. A non-empty result stores nextPage and creates the
	 * adapter on first use.
	 */
	@Subscriber(mode = ThreadMode.MAIN,tag="initData")
	private void initDataBack(Response<CommentList> response){
		Logger.i(TAG, "comment", "");
		if (response.getException()!=null) { 
			 showWrong();
			if (response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)) {
				handleTokenError();
			}else{
				handleHttpException(response.getException());
			}
		}else{
			CommentList result = response.getResult();
			if (result.isSucess()) {
				comments.clear();
				comments.addAll(result.list);
				comCount=result.total;
				if (!comments.isEmpty()) {
					nextPage=result.page;
					if (adapter==null) {
						adapter=new CommentAdapter(this,comments);
						listView.setAdapter(adapter);
					}else{
						adapter.setComments(comments);
						adapter.notifyDataSetChanged();
					}
					setLoadMoreState(nextPage);
					hideStateTip();
					Logger.i(TAG, "comment", "success comments.size={} ",comments.size());
				}else{
					Logger.w(TAG, "comment", "no comment",comments.size());
					showNoThing();
				}
			}else{
				showWrong();
				MyToast.getToast(this, "获取评论失败", MyToast.ToastType.warn);
				Logger.w(TAG, "comment", "initData fail ");
			}
		} 
	}
	
	@Subscriber(mode = ThreadMode.MAIN,tag="refresh")
	private void RefreshBack(Response<CommentList> response){
		Logger.i(TAG, "comment", "");
		listView.stopRefresh();
		if (response.getException()!=null) { 
			if (response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)) {
				handleTokenError();
			}else{
				handleHttpException(response.getException());
			}
		}else{
			CommentList result = response.getResult();
			if (result.isSucess()) {
				nextPage=result.page;
				comments.clear();
				comments.addAll(result.list);
				comCount=result.total;
				if (adapter==null) {
					adapter=new CommentAdapter(this,comments);
					listView.setAdapter(adapter);
				}else{
					adapter.setComments(comments);
					adapter.notifyDataSetChanged();
				}
				setLoadMoreState(nextPage);
				Logger.i(TAG, "comment", "success comments.size={} ",comments.size());
			}else{
				MyToast.getToast(this, "刷新评论失败", MyToast.ToastType.warn);
				listView.stopRefresh();
				Logger.w(TAG, "comment", "refresh fail ");
			}
		} 
	}

	@Subscriber(mode = ThreadMode.MAIN,tag="loadMore")
	private void loadMoreBack(Response<CommentList> response){
		Logger.i(TAG, "comment", "");
		listView.stopLoadMore();
		if (response.getException()!=null) { 
			if (response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)) {
				handleTokenError();
			}else{
				handleHttpException(response.getException());
			}
		}else{
			CommentList result = response.getResult();
			if (result.isSucess()) {
				nextPage=result.page;
				comments.addAll(result.list);
				comCount=result.total;
				adapter.setComments(comments);
				adapter.notifyDataSetChanged();
				setLoadMoreState(nextPage);
				Logger.i(TAG, "comment", "success all comments.size={} ,add comments.size={},nextPage={}",comments.size(),result.list.size(),nextPage);
			}else{
				MyToast.getToast(this, "加载评论失败", MyToast.ToastType.warn);
				listView.stopLoadMore();
				Logger.w(TAG, "comment", "loadMore fail ");
			}
		} 
	}
	
	/**
	 * Maps the page number to pull-to-load: for example, page 0 turns it off and page 2 turns it
	 * on.
	 */
	private void setLoadMoreState(int nextPageNum){
		if (nextPageNum==0) {
			listView.setPullLoadEnable(false);
		}else {
			listView.setPullLoadEnable(true);
		}
	}
	
	@OnClick({R.id.activity_comments_submit})
	public void onClick( View view){ 
		switch (view.getId())
		{
		case R.id.activity_comments_submit:
			comment();
			break;
		default:
			break;
		}	
	}


	/**
	 * Checks run in order: no text, text that is only whitespace (for example "   " passes the
	 * first check and fails here), then more than 200 characters counted on the untrimmed text.
	 * Only then is submit disabled, so another tap cannot start a second post before commentBack
	 * re-enables it.
	 */
	private void comment() {
		Logger.i(TAG, "comment", "");
		if (TextUtils.isEmpty(editView.getText())) {
			MyToast.getToast(this, "不打算说点啥么", MyToast.ToastType.warn);
		}else if (editView.getText().toString().trim().isEmpty()) {
			showToast("不打算说点啥么", MyToast.ToastType.warn);
		}else if(editView.getText().length()>200){
			showToast("评论内容过长,请少于200字", MyToast.ToastType.warn);
		}else {
			   submit.setEnabled(false);
			   submit.setText("发送中");
			   commontContent=String.valueOf(editView.getText());
			   commentTime=System.currentTimeMillis(); //此处在返回前不允许修改
			   RequestTask<BaseResponse> postRequestTask=ProtocolManager.getInstance().comment(flavorId, commontContent, "comment");
			   TaskExecutor.newOrderedExecutor().put(postRequestTask).start();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN,tag="comment")
	private void commentBack(Response<BaseResponse> response){
		Logger.i(TAG, "comment", ""); 
		   submit.setEnabled(true);
		   submit.setText("发送");
		if (response.getException()!=null) { 
			if (response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)) {
				handleTokenError();
			}else{
				showToast("网络不稳定，再尝试评论一次吧~", MyToast.ToastType.neterror);
				handleHttpException(response.getException());
			}
		}else{
			BaseResponse result = response.getResult();
			if (result.isSucess()) {
				MyToast.getToast(this, "评论成功!", MyToast.ToastType.success);
				hideStateTip();
				editView.setText("");
				CommentInfo comment=new CommentInfo();
				comment.user=MyApplication.getInstance().getUser_2(); 
				comment.comment.content=commontContent;
				comment.comment.ts=commentTime; 
				// Either branch leaves the new comment at index 0, which the adapter shows as row
				// 1 under the header.
				if (comments.size()>0) {
					comments.add(0,comment);
				}else{
					comments.add(comment);
				}
				comCount++;
				listView.smoothScrollToPosition(0);
				if (adapter!=null) {
					adapter.setComments(comments);
					adapter.notifyDataSetChanged();
				}else{
					adapter=new CommentAdapter(this,comments);
					listView.setAdapter(adapter);
				}
			}else{
				Logger.w(TAG, "comment", "comment fail");
				showToast(result.message, MyToast.ToastType.warn);
			}
		}
	}

	/**
	 * Reads the extras "count", "comments", "flavorId" and "page". "page" is read only when
	 * comments are present, so otherwise nextPage stays 0 until initDataBack sets it.
	 */
	private void getData() {
		Logger.i(TAG, "init", "");
		Intent intent = getIntent();
		if (intent==null) {
			Logger.w(TAG, "init", "no initData");
		}else {
			comCount=intent.getIntExtra("count", 0);
			comments.clear();
			if ((intent.<CommentInfo>getParcelableArrayListExtra("comments"))!=null) {
				comments.addAll(intent.<CommentInfo>getParcelableArrayListExtra("comments"));
			}
			flavorId=intent.getLongExtra("flavorId", -1);
			if (comments.size()<=0) {
				if (flavorId==-1) {
					Logger.i(TAG, "init"," ERROR no intent data ！");
				}else {
					Logger.i(TAG, "init", "flavorId={}",flavorId);
				}
			}else {
				if(adapter==null){
					adapter=new CommentAdapter(this, comments);
				}
				listView.setAdapter(adapter);
				nextPage=intent.getIntExtra("page", 0);
				
			}
		} 
	}
	@Subscriber(mode = ThreadMode.MAIN,tag="login_complete")
	private void userUpdate(Response<ResponseUserInfo> response){
		Logger.i(TAG, "update", "");
		if (response.getException()!=null) { 
			if (response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403)) {
				handleTokenError();
			}else{
				handleHttpException(response.getException());
			}
		}else{
			ResponseUserInfo result = response.getResult();
			if (result.isSucess()) {
				if (result.user.photo> 0) {
					ImageLoader.getInstance().displayImage(ProtocolHelper.getPhotoUrl(result.user.uid, result.user.photo), photo, ImageLoaderHelpers.dio);
				}
			}
		}
	}
	
	@Override protected void onClickLeftBtn(View defaultBackImage) {  finish();	}
	@Override protected void onNetException(HttpNetException e, NetException type) { super.onNetException(e, type); showToast("网络异常，请检查网络是否畅通", MyToast.ToastType.warn);}

	@Subscriber(mode = ThreadMode.MAIN,tag="logout")
	private void logoutBack(){
		Logger.i(TAG, "logout", "clear local responseUserInfo");
		photo.setImageResource(R.mipmap.bg_nohead);
	}
	
    /**
     * The error image also works as a retry button: a tap re-requests page "0" under the
     * "initData" tag and shows the loader, but only when flavorId is positive.
     */
    private void showWrong() {
       emptyRoot.setVisibility(View.GONE);
       stateRoot.setVisibility(View.VISIBLE);
       stateTip.setVisibility(View.VISIBLE);
       stateTip.setImageResource(R.mipmap.ico_nothing);
       loadingTip.setVisibility(View.GONE);
       stateTip.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
		    	 if (flavorId>0) {
		    		  RequestTask<CommentList> requestTask =ProtocolManager.getInstance().getComment(flavorId,"0", "initData");
			    	  requestTask.execute();
			    	  showLoading();
				}
			}
		});
    }
    
    /**
     * The empty hint and stateRoot are alternatives; this shows the hint and hides the loader.
     */
    private void showNoThing() {
       stateRoot.setVisibility(View.GONE);
       emptyRoot.setVisibility(View.VISIBLE);
       loadingTip.setVisibility(View.GONE);
    }
    
    /**
     * Spinner state: stateRoot is visible with the loader shown and the error image hidden.
     */
    private void showLoading() {
        emptyRoot.setVisibility(View.GONE);
        stateRoot.setVisibility(View.VISIBLE);
        loadingTip.setVisibility(View.VISIBLE);
        stateTip.setVisibility(View.GONE);
    }
    /**
     * Hides every state view so only the list is visible.
     */
    private void hideStateTip() {
       emptyRoot.setVisibility(View.GONE);
       stateRoot.setVisibility(View.GONE);
       stateTip.setVisibility(View.GONE);
       loadingTip.setVisibility(View.GONE);
    }

    
	 /**
	  * Row 0 is a header showing comCount, and row i shows comments.get(i-1). getCount is size +
	  * 1, so the header appears even with no comments. For example, 3 comments give a count of 4,
	  * and row 2 shows comments.get(1).
	  */
	 private class CommentAdapter extends MyPinnedSectionAdapter {
		private LayoutInflater inflater;
		private ArrayList<CommentInfo> comments;
		private Context context;

		public CommentAdapter(Context context, ArrayList<CommentInfo> comments) {
			this.context=context;
			this.comments=comments;
			inflater=LayoutInflater.from(context);
		}
		
        public void setComments(ArrayList<CommentInfo> comments){
        	this.comments=comments;
        }
		
		@Override
		public int getItemViewType(int position) {
			// The header uses view type 1, which isItemViewTypePinned marks as pinned. Comment
			// rows use type 0, so recycled views never mix the two layouts.
			return position==0?1:0;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}
		@Override
		public int getCount() {
			return comments.size()+1;
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the CommentInfo at that position.
			return i;
		}
		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View itemView, ViewGroup viewgroup) {
			if (i==0) {
				// A recycled header view only needs its text refreshed, so the count stays current
				// after loads and posts.
				if (itemView!=null) { 
					FontTextView headerText=(FontTextView) itemView.findViewById(R.id.pinner_baselist_text); 
					headerText.setText("全部评论  "+comCount);
				}else {
					itemView=View.inflate(CommentActivity.this, R.layout.pinner_baselist, null);
					FontTextView headerText=(FontTextView) itemView.findViewById(R.id.pinner_baselist_text);
					headerText.setText("全部评论  "+comCount);
					itemView.setPadding(0, 0, 0, 0); 
				}
			}else {
				CommentInfo comment=comments.get(i-1);
				Holder holder =null;
				// Holder pattern: the Holder is created once per inflated row and kept in the
				// view's tag for reuse.
				if (itemView==null) {
					itemView=inflater.inflate(R.layout.item_comment, null);
					holder=new Holder(itemView);
					itemView.setTag(holder); 
				} else {
					holder=(Holder) itemView.getTag();
				}
				// A comment without a user is shown as a guest with the placeholder avatar. Its
				// finderId is set to -1, which the Holder's click handler checks.
				if (comment.user!=null) {
					if (comment.user.photo>0) {
						ImageLoader.getInstance().displayImage(ProtocolHelper.getPhotoUrl(comment.user.uid, comment.user.photo), holder.photo, ImageLoaderHelpers.dio);
					}else{
						holder.photo.setImageResource(R.mipmap.bg_nohead);
					}
					holder.finderId=comment.user.uid;
					holder.nick.setText(comment.user.nick);
				}else {
					holder.finderId=-1;
					holder.nick.setText("游客");
					holder.photo.setImageResource(R.mipmap.bg_nohead);
				}
				// The timestamp is shown as an interval to now by UtilHelper.
				holder.time.setText(UtilHelper.getIntervalToNow(comment.comment.ts,24));
				holder.content.setText(comment.comment.content);
			}
			return itemView;
		}
		 
		@SuppressWarnings("unused")
		 private class Holder extends BaseHolder{ 
			@ViewInject(R.id.item_comment_head_image)CircleImageView photo;
			@ViewInject(R.id.item_comment_nick) FontTextView nick;
			@ViewInject(R.id.item_comment_time)FontTextView time;
			@ViewInject(R.id.item_comment_content)FontTextView content;
			long finderId;
			public Holder(View contentView) { super(contentView); }
			@OnClick({R.id.item_comment_head_image})
			private void onClick( View v){
				switch (v.getId()) {
				case R.id.item_comment_head_image: 
					// For a guest (-1) a toast is shown; otherwise FinderHomeActivity opens with
					// the user id in the "finderId" extra.
					if (finderId==-1) {
						showToast("该用户是游客，没有什么可看的信息", MyToast.ToastType.warn);
					}else {
						Intent intent= new Intent(CommentActivity.this,FinderHomeActivity.class);
						intent.putExtra("finderId", finderId);
						startActivity(intent);
					}
					break; 
				default:
					break;
				}
			}
		}
	}
}
