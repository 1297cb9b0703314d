/*
 * A hidden banner that shows one notice read from a downloaded SQLite file. When the receiver
 * reports the network is available, getNotice queues a DownloadFileTask that writes notice.db,
 * passing the stored last-modify value. The result comes back in handleMessage through the worker
 * handler. On success, it reads the first Notice row and posts showNotice to mHandler, which shows
 * the text, informs the parent and saves the new last-modify value. gettingNoticeEnable allows one
 * download at a time, and closeRegister releases the receiver and clears the worker handler's
 * queue.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.message.PhoneDataFilter;
import com.pelneren.message.PhoneDataProcessor;
import com.pelneren.message.PhoneDataReceiver;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.MainActivity;
import com.pelneren.qkmedia.data.Notice;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.system.DataManager;
import com.pelneren.qkmedia.task.DownloadFileTask;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadHandler;
import com.pelneren.task.TaskManager;
import com.pelneren.util.PhoneHelper;

import java.util.List;
import java.util.Observer;

public class NoticeView extends BaseView implements Handler.Callback, View.OnClickListener, PhoneDataProcessor {

	private final String TAG = getClass().getSimpleName();
	@ViewInject(id = R.id.notic_text)
	MarqueeTextView mNoticeContent;
	@ViewInject(id = R.id.notice_icon)
	ImageView mNoticeIcon;
	TaskBubbleView mParent;
	Handler mHandler = new Handler();
	Handler workHandler = null;
	MainActivity mMainActivity;
	Notice mNotice = null;
	/**
	 * Cleared when a download starts and set again in handleMessage, so network events during a
	 * download queue nothing.
	 */
	boolean gettingNoticeEnable = true;
	PhoneDataReceiver phoneDataReceiver;
	/**
	 * Holds the last-modify value from the finished download; it is persisted only when showNotice
	 * runs with a parent set.
	 */
	String mLastModify = null;
	Observer mLoginObserver = null;	
	public void getNotice() {
		if (PhoneHelper.networkIsAvailable(getContext()) && gettingNoticeEnable) {
			gettingNoticeEnable = false;
			// The file goes into the app's databases directory, where readNoticeData later opens
			// it by the name notice.db.
			String p = "/data/data/" + getContext().getPackageName()+"/databases/notice.db";
			String lastModifyString = MyPreference.getNoticeSqlLastModify(getContext());
			Logger.logD("NoticeView", "getNotice", "stask sql update  last modify: "+lastModifyString);
			workHandler = ThreadHandler.getInstans().getThreadHandler(this);
			DownloadFileTask t = new DownloadFileTask(workHandler, RequestHelper.DIFI_RES_NOTICE, p, lastModifyString, 323);
			TaskManager.getInstance().addTask(t);
		}
	}	
	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.notice_layout);
		// Stays gone until showNotice finds a notice.
		this.setVisibility(View.GONE);	
		mNoticeContent.setClickable(false);
		mNoticeContent.setOnClickListener(this);
		mNoticeContent.setSelected(false);
		phoneDataReceiver = new PhoneDataReceiver(this);
		// The receiver reports network changes to this view, and is unregistered after a
		// successful download or in closeRegister.
		context.registerReceiver(phoneDataReceiver, new PhoneDataFilter());
	}
	@Override
	public boolean handleMessage(Message msg) {
		try{
			int error = msg.arg1;
			mLastModify = (String)msg.obj;
			String lastModifyString = MyPreference.getNoticeSqlLastModify(getContext());
			// Re-enabled whatever the outcome, so a later network-available event can retry after
			// a failure.
			gettingNoticeEnable = true;
			if (error == 0 ) {	
				if(phoneDataReceiver!=null){
					// Once a download succeeds, network events are no longer needed.
					getContext().unregisterReceiver(phoneDataReceiver); 
					phoneDataReceiver = null;
				}
				Logger.logD("NoticeView", "", "notice sql update success! last modify: "+mLastModify);
				readNoticeData();
				// The view is updated on mHandler, which belongs to the thread that constructed
				// the view; the database read above runs on the worker handler's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							showNotice();
						}catch (Exception e) {
							if (e != null) {
								e.printStackTrace();
							}
						}
					}
				});
			}else {
				Logger.logD("NoticeView", "", "notice sql update fail! error= " + error);
			}
		}catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return true;
	}
	void showNotice(){
		if(mNotice != null){
			this.setVisibility(View.VISIBLE);
			mNoticeContent.setText(mNotice.text);
			Logger.logD("NoticeView", "showNotice", "=======");
			if (mParent != null) {
				mParent.setShwoNotice(true);
				// Without a parent, the last-modify value is not saved, so the next download sends
				// the older value.
				MyPreference.setNoticeSqlLastModify(getContext(), mLastModify);
			}
			// Focus and selection are applied after 500ms through setFocus.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setFocus();
				}
			}, 500);
		}
	}
	void readNoticeData() {
		DataManager dataMangerInstance = DataManager.getInstance();
		DBManager instance = dataMangerInstance.getDBManager("notice.db");
		try {
			if(instance == null) {
				Logger.logD("NoticeView", "readNoticeData", "open notice db fail");
				return;
			}
			Dao<Notice> notice = instance.getDao(Notice.class);
			if(notice == null) {
				Logger.logD("NoticeView", "readNoticeData", "get dao fail");
				return;
			}
			List<Notice> list = notice.queryAll();
			if(list != null && list.size() > 0){
				// Only the first row is used; an empty table keeps any earlier notice.
				mNotice = list.get(0);
			}else{
				Logger.logD("NoticeView", "readNoticeData", "list is empty");
			}
		} catch (Exception e) {
			Logger.logE(TAG, TAG, "readNoticeData->e={}", e == null ? "Null"
					: e.getStackTrace());
			if (null != e) {
				e.printStackTrace();
			}
		}finally {
			// The database is closed in finally whenever it was opened, including when the query
			// throws.
			if(instance != null) {
				dataMangerInstance.closeDB("notice.db");
			}
		}
	}	
	
	public void setHide(){
		AnimationDrawable nTipAnim;
		// The icon's drawable must be an AnimationDrawable or null for this cast.
		nTipAnim = (AnimationDrawable) mNoticeIcon
				.getDrawable();
		if (nTipAnim != null) {
			nTipAnim.stop();
		}
		setVisibility(View.GONE);
	}
	public void setClickListener(MainActivity activity){
		mMainActivity = activity;
	}	
	
	@Override
	public void onClick(View v) {
		// Acts only when an activity was given, a notice is loaded and its action is non-empty.
		if(mMainActivity != null && mNotice != null && !TextUtils.isEmpty(mNotice.action)){
			Logger.logD("NoticeView", "onClick", "action = "+ mNotice.action);
			
			if(mNotice.action.contains("app")){
				
			}else if(mNotice.action.contains("video")){

			}else if(mNotice.action.contains("www")){
				if(!mNotice.param.startsWith("http://") && !mNotice.param.startsWith("https://")){
					mNotice.param = "http://" +mNotice.param;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mNotice.param));
				mMainActivity.startActivity(intent);
			}
		}
	}
		
	@Override
	public void receiveSMS(SmsMessage smsMessage) {
	}

	@Override
	public void networkChanged(int networkType) {
	}

	@Override
	public void networkStateChanged(boolean networkAvailable) {
		// Only the move to available triggers a fetch, and getNotice also checks network and flag
		// itself.
		if(networkAvailable){
			getNotice();
		}
	}
	public void closeRegister(){
		if(phoneDataReceiver!=null){
			getContext().unregisterReceiver(phoneDataReceiver); 
			phoneDataReceiver = null;
		}
		if (mLoginObserver!=null) {
		}
		if(workHandler!=null){
			// Drops any queued messages or callbacks on the worker handler.
			workHandler.removeCallbacksAndMessages(null);
		}
	}
	public void setFocus() {
		if (mNoticeContent!=null) {
			mNoticeContent.setSelected(true);
			mNoticeContent.setFocusable(true);
			mNoticeContent.setFocusableInTouchMode(true);
			mNoticeContent.requestFocus();
			mNoticeContent.requestFocusFromTouch();
			// Selection, focusability and both focus requests are applied together, and the
			// window-focus callback is called directly.
			mNoticeContent.onWindowFocusChanged(true);
		}
	}
	public void setParent(TaskBubbleView view) {
		mParent = view;
	}
	
}
