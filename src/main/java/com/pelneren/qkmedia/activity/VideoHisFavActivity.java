/*
 * Shows either the viewing history or the favourite videos, chosen by the "tag" extra, as a list
 * that can be switched into an edit mode for deleting. On each resume a one-shot observer is
 * registered on MediaManager and the chosen list is requested; on a load event the observer copies
 * that list into videoList and posts MSG_WHAT_LOAD_DATA, whose handling shows either the list or
 * an empty message. In edit mode each VideoItem2 reports its tick through onVideoItemDelete into
 * videoListDel. Deleting removes those videos from storage on a pool thread, then posts
 * MSG_WHAT_DELETE so handleMessage drops them from videoList. The adapter, the back key and the
 * buttons all read the shared isEdit flag.
 */
package com.pelneren.qkmedia.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.system.MediaManager;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.LoadingView;
import com.pelneren.qkmedia.view.MyToast;
import com.pelneren.qkmedia.view.VideoItem2;
import com.pelneren.util.PhoneHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 功能：观看记录或视频收藏夹界面
 * @ClassName VideoHisFavActivity
 */
public class VideoHisFavActivity extends BaseActivity implements VideoItem2.OnVideoItemDeleteListener{

    /**观看历史*/
    public static final int VIDEO_HIS_FAV_TAG_HIS = 1;
    /**我喜欢的影视*/
    public static final int VIDEO_HIS_FAV_TAG_FAV = 2;
    /**
     * The load observer and the delete task post these codes through mHandler, so list and view
     * changes happen in handleMessage.
     */
    final int MSG_WHAT_LOAD_DATA = 1;
    final int MSG_WHAT_DELETE = 2;
    
    @ViewInject(id = R.id.video_history_list)
    ListView listView;
    /**
     * videoList backs the adapter as a copy of the MediaManager list; videoListDel holds the
     * videos ticked in edit mode, each added at most once by onVideoItemDelete.
     */
    List<Video> videoList = new ArrayList<Video>();
    List<Video> videoListDel = new ArrayList<Video>();
    VideoListAdapter mAadapter;
    /**
     * An 8dp transparent spacer header, created once in setViews so repeated loads do not stack
     * more headers.
     */
    TextView listHead = null;
    
    @ViewInject(id = R.id.video_history_loading)
    LoadingView loadingView;
    
    /**1：视频观看记录   2：我喜欢的影视*/
    int mTag;
    @ViewInject(id = R.id.video_history_title)
    TextView title;
    @ViewInject(click = "onClick", id = R.id.video_history_back_btn)
    ImageView backBtn;
    @ViewInject(click = "onClick", id = R.id.video_history_edit_btn)
    ImageView editBtn;
    @ViewInject(click = "onClick", id = R.id.video_history_del_btn)
    TextView delBtn;
    @ViewInject(id = R.id.video_history_del_btn_view)
    View delBtnView;
    @ViewInject(click = "onClick", id = R.id.video_history_cancle_btn)
    TextView cancleBtn;
    @ViewInject(id = R.id.video_history_error)
    TextView errorView;
    
    /**
     * getView reads this to draw items in edit mode, and onKeyDown reads it to turn the back key
     * into a cancel.
     */
    boolean isEdit = false;
    
    public void onClick(View view) {
        if (view == delBtn) {
            onClickDelete(view);
        } else if (view == cancleBtn) {
            onClickCancle(view);
        } else if (view == editBtn) {
            onClickEdit(view);
        } else if (view == backBtn) {
            onClickBack(view);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOk = false;
        // While editing, back leaves edit mode instead of closing the screen, and the key event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEdit) {
            onClickCancle(cancleBtn);
            isOk = true;
        } else {
            isOk = super.onKeyDown(keyCode, event);
        }
        return isOk;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoList.clear();
        videoListDel.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_history);
        if (getIntent() != null) {
            // A missing extra defaults to 1, the history list; a tag other than 1 or 2 keeps the
            // layout's title and requests no list.
            mTag = getIntent().getIntExtra("tag", 1);
        }
        if (mTag == VIDEO_HIS_FAV_TAG_HIS) {
            title.setText(R.string.video_history_title);
        } else if (mTag == VIDEO_HIS_FAV_TAG_FAV) {
            title.setText(R.string.video_favorite_title);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, refreshes the list each time the screen
        // returns to the front.
        loadData();
    }
    
    void loadData() {
        loadingView.setTip(R.string.get_data_ing);
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        
        // The observer is registered before the request below, so a load event raised while the
        // request runs is still seen.
        MediaManager.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ObserverData observerData = (ObserverData)data;
                // 8: history loaded, 9: favorites loaded
                if (8 == observerData.what
                        || 9 == observerData.what) {
                    // The observer removes itself on the first load event, so each loadData call
                    // refreshes the list once.
                    MediaManager.getInstance().deleteObserver(this);
                    if (mTag == VIDEO_HIS_FAV_TAG_HIS) {
                        List<Video> list = MediaManager.getInstance().getVideoPlayingHistory();
                        // The copy is made while holding the MediaManager list's monitor, so code
                        // synchronized on that list cannot change it mid-copy.
                        synchronized (list) {
                        videoList.clear();
                        if (!list.isEmpty()) {
                            videoList.addAll(list);
                        }
                        }
                    } else if (mTag == VIDEO_HIS_FAV_TAG_FAV) {
                        List<Video> list = MediaManager.getInstance().getVideoFavoritesArrayList();
                        synchronized (list) {
                        videoList.clear();
                        if (!list.isEmpty()) {
                            videoList.addAll(list);
                        }
                        }
                    }
                    // Views are not touched here; the message moves that work into handleMessage.
                    mHandler.sendEmptyMessage(MSG_WHAT_LOAD_DATA);
                }
            }
        });
        if (mTag == VIDEO_HIS_FAV_TAG_HIS) {
            MediaManager.getInstance().getVideoPlayingHistorys();
        } else if (mTag == VIDEO_HIS_FAV_TAG_FAV) {
            MediaManager.getInstance().getVideoFavorites();
        }
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_WHAT_LOAD_DATA) {
            loadingView.setVisibility(View.GONE);
            // An empty copy shows the matching empty text in place of the list, and setViews is
            // skipped.
            if (videoList.isEmpty()) {
                errorView.setVisibility(View.VISIBLE);
                if (mTag == VIDEO_HIS_FAV_TAG_HIS) {
                    errorView.setText(R.string.video_history_empty);
                } else {
                    errorView.setText(R.string.video_favorite_empty);
                }
            } else {
                errorView.setVisibility(View.GONE);
                setViews();
            }
        } else if (msg.what == MSG_WHAT_DELETE) {
            // removeAll matches by Video.equals, so every element equal to a ticked video is
            // dropped; isEdit is cleared before the redraw so items lose their edit state.
            videoList.removeAll(videoListDel);
        	videoListDel.clear();
            isEdit = false;
            // Closes the progress dialog opened in onClickDelete.
            closeProgressDialog();
            if (mAadapter != null) {
            	mAadapter.notifyDataSetInvalidated();
                mAadapter.notifyDataSetChanged();
            }
            // If the deletion emptied the list, the same empty message used after loading replaces
            // it.
            if (videoList.isEmpty()) {
                listView.setVisibility(View.GONE);
                listView.removeHeaderView(listView);
                errorView.setVisibility(View.VISIBLE);
                if (mTag == VIDEO_HIS_FAV_TAG_HIS) {
                    errorView.setText(R.string.video_history_empty);
                } else {
                    errorView.setText(R.string.video_favorite_empty);
                }
            }
            delBtnView.setVisibility(View.GONE);
        } 
    }
    
    void setViews() {
        // The list is sized to its content only when that is shorter than the screen minus 100dp.
        // For example, 3 videos give 6 + 80*3 = 246dp, so the list ends there; a longer list keeps
        // its layout height and scrolls.
        int screenHeight = getResources().getDisplayMetrics().heightPixels - PhoneHelper.dip2px(VideoHisFavActivity.this, 100);
        int height = PhoneHelper.dip2px(VideoHisFavActivity.this, 6 + 80 * videoList.size());
        if (height < screenHeight) {
            ViewGroup.LayoutParams param = listView.getLayoutParams();
            param.height = height;
            listView.setLayoutParams(param);
        }
        // Build.VERSION.SDK is the API level as a string; setOverScrollMode exists from level 9.
        if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (listHead == null) {
            listHead = new TextView(this);
            listHead.setHeight(PhoneHelper.dip2px(VideoHisFavActivity.this, 8));
            listHead.setBackgroundColor(Color.TRANSPARENT);
            listView.addHeaderView(listHead);
        }
        // The adapter is created once and reused, so a reload only sets it again over the
        // refreshed videoList.
        if (mAadapter == null) {
            mAadapter = new VideoListAdapter();    
        }
        listView.setAdapter(mAadapter);
        listView.setVisibility(View.VISIBLE);
    }

    void onClickBack(View view) {
        finish();
    }
    
    /**
     * Clears the ticks and leaves edit mode without deleting anything; the redraw shows items out
     * of edit mode.
     */
    void onClickCancle(View view) {
    	videoListDel.clear();
        isEdit = false;
        if (mAadapter != null) {
        	mAadapter.notifyDataSetInvalidated();
            mAadapter.notifyDataSetChanged();
        }
        delBtnView.setVisibility(View.GONE);
    }
    
    /**
     * Shows a toast when nothing is ticked. Otherwise it removes the ticked videos from storage on
     * a pool thread, then posts MSG_WHAT_DELETE, whose handling removes them from videoList.
     */
    void onClickDelete(View view) {
        if (videoListDel.isEmpty()) {
            MyToast.getToast(VideoHisFavActivity.this, "未选择任何视频！");
        } else {
            showProgressDialog("正在删除...", false , null);
            ThreadPool.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    if (videoListDel.size() > 0) {
                        for (Video item : videoListDel) {
                            if (mTag == VIDEO_HIS_FAV_TAG_HIS) {
                                MediaManager.getInstance().deleteVideoHistory(item);
                            } else {
                                MediaManager.getInstance().deleteVideoFavorite(item);
                            }
                        }

                    }
                    // Sent after the loop, so videoList changes only after every storage deletion
                    // has been issued.
                    mHandler.sendEmptyMessage(MSG_WHAT_DELETE);
                }
            });
        }
    }
    
    void onClickEdit(View view) {
        if (!isEdit) {
        	// Ticks left from earlier are cleared; edit mode starts only when there is a list and
        	// an adapter to redraw.
        	videoListDel.clear();
            if (videoList.size() != 0 && mAadapter != null) {
                isEdit = true;
                mAadapter.notifyDataSetChanged();
                delBtnView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
	public void onVideoItemDelete(Video video, boolean isChecked) {
		if (isChecked) {
			if (!videoListDel.contains(video)) {
				videoListDel.add(video);
			}
		} else {
			if (videoListDel.contains(video)) {
				videoListDel.remove(video);
			}
		}
		if (videoListDel.size() > 0) {
			delBtn.setText("删除(" + videoListDel.size() + ")");
		} else {
			delBtn.setText("删除");
		}
	}
    
    /**
     * Adapter over videoList; its positions do not count the header added in setViews.
     */
    private class VideoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoList.size();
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
            VideoItem2 item = null;
            // Recycled rows are reused as VideoItem2 and rebound below with the current video and
            // edit state.
            if (convertView == null) {
                item = new VideoItem2(VideoHisFavActivity.this);
            } else {
                item = (VideoItem2) convertView;
            }
            item.setVideo(videoList.get(position), mTag == VIDEO_HIS_FAV_TAG_HIS, isEdit);
            // The delete listener is set on every bind, so recycled rows also report to this
            // activity.
            item.setItemDeletListener(VideoHisFavActivity.this);
            // Background depends on position: a single item uses selector_video_item, the first of
            // several uses item2, middle items use item3 and the last uses item4; only the last
            // item hides its separator line.
            if (position == videoList.size() - 1) {
                item.hideSepLine();
                if (position == 0) {
                    item.setBackgrount(R.drawable.selector_video_item);
                } else {
                    item.setBackgrount(R.drawable.selector_video_item4);
                }
            } else {
                if (position == 0) {
                    item.setBackgrount(R.drawable.selector_video_item2);
                } else {
                    item.setBackgrount(R.drawable.selector_video_item3);
                }
            }
            return item;
        }
    }
    
}
