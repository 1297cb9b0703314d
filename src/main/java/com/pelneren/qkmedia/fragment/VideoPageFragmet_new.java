/*
 * Shows a video catalogue page: a list with two videos per row, a header with sort buttons, a VIP
 * filter and an ad view, plus buttons for history, favourites and back. Loading goes from loadData
 * to requestData, which registers an observer on MediaManager and asks for the video list on a
 * thread pool. The observer forwards the result code as a handler message, and handleMessage
 * either fills videoList and builds the views or shows the error or not-found image. Sort changes
 * read a sorted list on a worker and post it back the same way, so videoList, which the adapter
 * reads, is only replaced inside handleMessage. A first-run guide popup is driven by a "FIRST"
 * flag in shared preferences, is shown only while the fragment is visible, and closes after 5000
 * ms or when its button is tapped.
 */
package com.pelneren.qkmedia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.view.ADView;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.VideoHisFavActivity;
import com.pelneren.qkmedia.activity.VideoInfoActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.MediaManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.LoadingView;
import com.pelneren.qkmedia.view.MyToast;
import com.pelneren.qkmedia.view.ResRefreshView;
import com.pelneren.qkmedia.view.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPageFragmet_new extends BaseFragment{
    @ViewInject(id=R.id.video_page_fragment_list)
    ListView listView;
    @ViewInject(id=R.id.video_page_fragment_loading)
    LoadingView waitView;
    @ViewInject(click="onClick",id=R.id.video_page_fragment_error)
    ImageView errorView;
    @ViewInject(click="onClick",id=R.id.video_page_fragment_history_btn)
    ImageView hisBtn;
    @ViewInject(click="onClick",id=R.id.video_page_fragment_favorite_btn)
    ImageView collBtn;
    @ViewInject(click="onClick",id=R.id.video_page_fragment_back)
    ImageView backView;
    @ViewInject(id = R.id.id_refresh_view)
	View touchView;
	@ViewInject(id = R.id.id_res_refresh_view)
	ResRefreshView touchViewGroup;
    @ViewInject(id = R.id.id_res_not_found)
    ImageView resNotFoundView;
    
    /**
     * Assigned in initPopWindow from the inflated guide layout; a tap closes the guide for good.
     */
    Button knowButton;
	
    final int MSG_WHAT_REQUEST_LIST_FINISH = 1;
    final int MSG_WHAT_CHAGE_SORT_TYPE = 2;
    final int MSG_WHAT_SCROLL_RECOMMEN = 3;
    final int RECOMMEN_VIDEO_NUM = 4;
    final int MSG_SHOW_GUIDANCE=10;
	/**
	 * Flat list of videos; the adapter renders it two per row, so its size is twice the row count,
	 * rounded up.
	 */
	List<Video> videoList = new ArrayList<Video>();

	VideoListAdapter listAdapter = null;

	ArrayList<AtomicBoolean> adShowArray;
	
	HeaderView1 mHeaderView;

	private Timer timer = null;
	// 定义PopupWindow
	PopupWindow popupWindow;
	/**
	 * Set when the guide is due but the fragment is not visible; onResume then shows it once the
	 * fragment is visible.
	 */
	boolean isNeedShow = false;
	boolean isGuideShow = false;//Guide showing or not
	
	/**
	 * Assigned only on a successful list load; showGuide and closePopWindow can only run after
	 * that path, so it is set when they read it.
	 */
	private SharedPreferences setting;
	public static final String FILENAME = "saveIsFirst";
	private Boolean user_first = false;//Is it the first use
	
	
	@Override
	public void initFragmentView(View view) {
	    Logger.logI(TAG, "log_lifecycle_time", "initFragmentView->isvisible={}", getUserVisibleHint());
	    touchViewGroup.setTag("video");
	    // Pressing the refresh area hides the error image and reloads; returning true consumes
	    // every event of the gesture.
	    touchView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.logI(TAG, Consts.LOG_DB_SYNC, "onTouch->");
                    errorView.setVisibility(View.INVISIBLE);
                    loadData();
                }
                return true;
            }
        });
	    waitView.setTip(R.string.tip_resource_video_watting);
		loadData();
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case MSG_WHAT_REQUEST_LIST_FINISH:
		    // arg1 is the observer's result code: 0 means success, -1 shows the not-found image,
		    // and any other value shows the error view.
		    if (msg.arg1 == 0) {
	            // Sort type 1 with no VIP filter, the same as the header's initial sortType and
	            // selected button.
	            List<Video> list = MediaManager.getInstance().getVidesBySort(1, false);
                videoList.clear();
                videoList.addAll(list);
                Logger.logD(TAG, "", "video size={}", videoList.size());
                setViews();
                // Mode 0 is Context.MODE_PRIVATE; "FIRST" defaults to true until the guide is
                // dismissed.
                setting = getActivity().getSharedPreferences(FILENAME, 0);
	            user_first = setting.getBoolean("FIRST", true);
	            if (user_first) {
	                // Posted so the guide appears after the list views are set up; if the page is
	                // hidden, showing is deferred to onResume through isNeedShow.
	                mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (getUserVisibleHint()) {
                                showGuide();
                            } else {
                                isNeedShow = true;
                            }
                        }
                    });
                }
	            
		    } else {
		        videoList.clear();
		        if (msg.arg1 == -1) {
		            resNotFoundView.setVisibility(View.VISIBLE);
                } else {
                    showError();
                }
		    }
			// Reached on both success and failure, so the loading view never stays up after a
			// result.
			waitView.setVisibility(View.GONE);
			break;
		case MSG_WHAT_CHAGE_SORT_TYPE:
			videoList.clear();
			// The cast matches sortVideoList, which always puts a List<Video> in obj.
			videoList.addAll((List<Video>) msg.obj);
			listAdapter.notifyDataSetInvalidated();
			listAdapter.notifyDataSetChanged();
			closeProgressDialog();
			break;
		// Sent with a 5000 ms delay by showGuide; closing with false persists FIRST=false, so the
		// guide is not shown again.
		case MSG_SHOW_GUIDANCE:
		    closePopWindow(false);
		    break;
		}
		// Runs after every handled message, so the refresh view's waiting indicator is closed
		// after loads, sorts and guide timeouts.
		touchViewGroup.closeWaitingView();
	}
	
	/**
	 * Does nothing without a popup. isShow true means a temporary hide: isNeedShow stays true and
	 * FIRST is untouched, so the guide can come back. false records the guide as seen. The pending
	 * timeout is removed so a stale 5000 ms message cannot close a later popup.
	 */
	private void closePopWindow(boolean isShow) {
	    if (popupWindow != null) {
            this.isNeedShow = isShow;
            if (!isShow) {
                setting.edit().putBoolean("FIRST", false).commit();
            }
            mHandler.removeMessages(MSG_SHOW_GUIDANCE);
            popupWindow.dismiss();
            popupWindow = null;
            isGuideShow = false;
        }
    }
	
	private void initPopWindow() {
	    Logger.logI(TAG, Consts.LOG_VIDEO, "initPopWindow->");
        View popuView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.layout_guidance, null);
        // Full-screen and focusable; hisBtn only serves as the anchor for the window token, with
        // NO_GRAVITY and offsets of -1.
        popupWindow = new PopupWindow(popuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        knowButton = (Button) popuView.findViewById(R.id.guidance_btn);
        knowButton.setOnClickListener(guidanceClickListener);
        popupWindow.showAtLocation(hisBtn, Gravity.NO_GRAVITY, -1, -1);
        isGuideShow = true;
    }
	
	/**
     * 点击事件 
     */
    View.OnClickListener guidanceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            closePopWindow(false);
        }
    };
    
    
	/**
	 * Every reload path goes through here: without a network link only the error image shows,
	 * otherwise the loading view shows while the request runs.
	 */
	private void loadData(){
		if(!NetworkManager.getInstance().isLinked()){
			errorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			waitView.setVisibility(View.GONE);
			resNotFoundView.setVisibility(View.INVISIBLE);
		}else{
			errorView.setVisibility(View.GONE);
			waitView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			resNotFoundView.setVisibility(View.INVISIBLE);
			requestData();
		}
	}
	
	private Observer mediaObserver;
	private void requestData(){
		// Clears the "video" change flag that onClick checks before it opens history.
		NetworkManager.getInstance().isNetChange.put("video", false);
	    // Created once and reused; requestData registers the same instance again on each request.
	    if (mediaObserver == null) {
	        mediaObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    ObserverData od = (ObserverData)data;
                    switch(od.what){
                    // video list loaded from the database
                    case 18:
                        // The observer unregisters itself on its first result, so each request
                        // yields at most one MSG_WHAT_REQUEST_LIST_FINISH.
                        MediaManager.getInstance().deleteObserver(this);
                        Logger.logD(TAG, "update","OBSERVER_WHAT_GET_VIDEO_DB");
                        if(mHandler!=null){
                            Message msg = Message.obtain();
                            msg.what = MSG_WHAT_REQUEST_LIST_FINISH;
                            msg.arg1 = od.arg1;
                            mHandler.sendMessage(msg);
                        }
                        break;
 
                    }
                }
                };
	    }
		// Registration comes before the request on the same worker, so a result published by
		// requestVideoList cannot be missed.
		ThreadPool.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
			    MediaManager.getInstance().addObserver(mediaObserver);
			    MediaManager.getInstance().requestVideoList();
			}
		});
	}
	
	/**
	 * List header holding the ad and the sort controls. sortType holds the code passed to
	 * getVidesBySort: 1, 2 or 4 for the three sort buttons.
	 */
	public class HeaderView1 extends BaseView{
		@ViewInject(id=R.id.id_videopage_header)
		RelativeLayout adRoot;
		
		@ViewInject(id = R.id.advideo_view)
		ADView adView;
		
		@ViewInject(click = "onClick", id = R.id.video_sort_hot)
		TextView sortHot;
		@ViewInject(click = "onClick", id = R.id.video_sort_fresh)
		TextView sortFresh;
		@ViewInject(click = "onClick", id = R.id.video_sort_passion)
		TextView sortPassion;
		@ViewInject(click = "onClick", id = R.id.video_sort_vip)
		TextView mVip;
		
		int sortType = 1;

		public void onClick(View view) {
			// The VIP button toggles a filter and re-reads the list with the current sortType,
			// without a progress dialog; any other clicked view goes through changeSortType.
			if (view == mVip) {
				mVip.setSelected(!mVip.isSelected());
				sortVideoList();
			} else {
				changeSortType(view);
			}
            
		}
		
		/**
		 * Deselects all three buttons, then selects the clicked one and sets its code; a view that
		 * matches none leaves sortType unchanged with nothing selected.
		 */
		private void setSortButtonState(View view){
			sortHot.setSelected(false);
			sortFresh.setSelected(false);
			sortPassion.setSelected(false);
			if(view == sortHot){
				sortType = 1;
				sortHot.setSelected(true);
			}else if(view == sortFresh){
				sortType = 2;
				sortFresh.setSelected(true);
			}else if(view == sortPassion){
				sortType = 4;
				sortPassion.setSelected(true);
			}
			
		}
		
		public HeaderView1(Context context, AttributeSet attrs) {
			super(context, attrs, R.layout.layout_video_head_view);
			sortHot.setSelected(true);
			
			adView.setADCallback(new   ADViewCallBack() {
                
                @Override
                public void onClickInside(String extra) {
                    Logger.d(TAG, "log_ad","onClickInside extra={}",extra);
                    try {
                        // A click opens content only when isDifiNetwork or isAnyNetVideo is true;
                        // otherwise a toast is shown.
                        if (!(NetworkManager.getInstance().isDifiNetwork() || ClientManager.getInstance().isAnyNetVideo())) {
                            MyToast.getToast(getContext(), getContext().getString(R.string.video_play_no_difi));
                            return;
                        }
                        if (TextUtils.isEmpty(extra)) {
                            return;
                        }
                        // Expected form is "video@<id>": "video@42" splits into ["video","42"] and
                        // looks up video 42. Text with no "@" fails at infos[1] and is logged by
                        // the outer catch. A non-numeric id is ignored by the inner catch.
                        String[] infos = extra.split("@");
                        if ("video".equals(infos[0])) {
                            if (TextUtils.isEmpty(infos[1])) {
                                return;
                            }
                        } else {
                            return;
                        }
                        try {
                            Integer videoId = Integer.valueOf(infos[1]);
                            Video video = MediaManager.getInstance().getVideoById(videoId);
                            if (video == null) {
                                MyToast.getToast(getContext(), getContext().getString(R.string.video_not_exist));
                                
                            }else{
                                Intent intent = new Intent(getContext(), VideoInfoActivity.class);
                                intent.putExtra("video", video);
                                intent.putExtra("from", "video_page");
                                getContext().startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        Logger.w(TAG, "log_ad","exception");
                    }
                }
                
                @Override
                public void onNotADs() {
                    Logger.w(TAG, "log_ad"," remove headerview");
                    adRoot.setVisibility(View.GONE);
                    
                }
            });
		}
		
		void changeSortType(View view){
			setSortButtonState(view);
			// The dialog is closed in handleMessage once the MSG_WHAT_CHAGE_SORT_TYPE result
			// arrives.
			showProgressDialog(getString(R.string.get_data_ing), false, null);
			sortVideoList();
		}
		
		void sortVideoList(){
			// The list is read on a worker thread. The handler message then fills videoList,
			// refreshes the adapter and closes the progress dialog on the main thread.
			ThreadPool.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    // sortType and the VIP state are read when the task runs, not when it was
                    // submitted.
                    List<Video> list = MediaManager.getInstance().getVidesBySort(sortType, mVip.isSelected());
                    Logger.logD(TAG, "changeSort","type={} list size={}",sortType, list.size());
                    Message msg = Message.obtain();
                    msg.what = MSG_WHAT_CHAGE_SORT_TYPE;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            });
		}
		
	}
	
	/**
	 * The header is created and added only once, before the adapter is set, and the adapter is
	 * reused across reloads.
	 */
	private void setViews(){
	    if (mHeaderView == null) {
	        mHeaderView = new HeaderView1(getActivity(), null);
	        listView.addHeaderView(mHeaderView,null,true);
        }
        // Build.VERSION.SDK is a string; setOverScrollMode exists from API level 9.
        if(Integer.parseInt(Build.VERSION.SDK)>=9){
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        listView.setVisibility(View.VISIBLE);
        if (listAdapter == null) {
            listAdapter = new VideoListAdapter();
        }
        listView.setAdapter(listAdapter);
        resNotFoundView.setVisibility(View.INVISIBLE);
    }
	
	private void showError(){
		errorView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		resNotFoundView.setVisibility(View.INVISIBLE);
	}
	
	void onClickError(){
		errorView.setVisibility(View.GONE);
		loadData();
	}
	
	/**
	 * Tag 1 opens VideoHisFavActivity on history; onClickCol passes tag 2 for favourites.
	 */
	void onClickHis(){
		Intent it = new Intent(getActivity(), VideoHisFavActivity.class);
		it.putExtra("tag", 1);
		getActivity().startActivity(it);
	}
	
	void onClickCol(){
		Intent it = new Intent(getActivity(), VideoHisFavActivity.class);
		it.putExtra("tag", 2);
		getActivity().startActivity(it);
	}
	
    public void onClick(View v) {
		Logger.logD(TAG,Consts.LOG_DB_SYNC, "onClick->");
		if(v== errorView){
			onClickError();
		}else if(v==hisBtn){
			Boolean isChanged = NetworkManager.getInstance().isNetChange.get("video");
			Logger.logD(TAG, Consts.LOG_DB_SYNC, "onClick->isNetchage={}",isChanged);
			// If the network changed since the last request, the list is reloaded instead of
			// opening history.
			if(isChanged){
				showWaitingView();
			}else{
				onClickHis();
			}
		}else if (v == collBtn) {
			onClickCol();
		}else if (v == backView) {
            getActivity().finish();
        }
    }
	
	/**
	 * Sets the waiting state, then loadData may replace it with the error image when there is no
	 * link.
	 */
	void showWaitingView(){
		waitView.setTip(R.string.tip_resource_video_watting);
		waitView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		resNotFoundView.setVisibility(View.INVISIBLE);
		loadData();
	}
	
	private class VideoListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Rows are the size divided by two, rounded up: 5 videos give 2 + 1 = 3 rows.
			return videoList.size()/2+videoList.size()%2;
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.logD(TAG, "", "getView pos = "+position);
			LinearLayout lay=null;
			if(convertView==null){
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				lay = (LinearLayout)inflater.inflate(R.layout.video_item_tow, null);
			}else{
				lay = (LinearLayout)convertView;
			}
			
			VideoItem item1 = (VideoItem)lay.findViewById(R.id.video_item_1);
			VideoItem item2 = (VideoItem)lay.findViewById(R.id.video_item_2);
			
			item1.setVideo(videoList.get(position*2));
			if(videoList.size()>position*2+1){
				item2.setVideo(videoList.get(position*2+1));
				item2.setVisibility(View.VISIBLE);
			}else{
				item2.setVisibility(View.INVISIBLE);
			}
			
			return lay;
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_page_fragment);
		adShowArray = new ArrayList<AtomicBoolean>();
		
	}
	
	@Override
	public void onDestroy() {
		// deleteObservers removes every MediaManager observer, not only this fragment's.
		videoList.clear();
		MediaManager.getInstance().clearDatas();
		MediaManager.getInstance().deleteObservers();
		
		super.onDestroy();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the header ad; mHeaderView is null until the first successful load.
		if (mHeaderView != null && mHeaderView.adView != null) {
			mHeaderView.adView.pauseADView();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		boolean isVisible = getUserVisibleHint();
		Logger.logI(TAG, "log_lifecycle_time", "onResume->visible={}(0 is visible)",isVisible);
		Logger.logI(TAG, Consts.LOG_VIDEO, "onResume->visible={},mHeaderView ={}",isVisible, mHeaderView);
		// Shows a guide that was deferred because the fragment was hidden.
		if (isNeedShow && isVisible) {
		    showGuide();
		    
        }
		
	}
	
	/**
	 * Rereads FIRST so a guide already dismissed is not shown again, then clears isNeedShow. The
	 * popup only opens while the page is visible, and it closes itself after 5000 ms.
	 */
	private void showGuide() {
	    user_first = setting.getBoolean("FIRST", true);
        if (user_first) {
            isNeedShow = false;
            if (getUserVisibleHint()) {
                initPopWindow();
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_GUIDANCE, 5000);
            }
        }
    }
	
	@Override
	public void onStop() {
	    super.onStop();
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (errorView != null) {
                if (videoList.isEmpty()) {
                    loadData();
                }
            }
        } else {
            if (isGuideShow) {
                closePopWindow(true);
            }
            
        }
    }

	
}
