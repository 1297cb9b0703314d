/*
 * Shows a two-sided feedback conversation built on the Umeng feedback agent and lets the user send
 * new messages from an edit box. init sets up pull-to-refresh and the user's avatar. When the
 * agent has no UserInfo and the uid string is not empty, it also adds the uid as a reply and as
 * contact info, then uploads that info in the background. Pull-to-refresh, each send and the first
 * load all call sync. Its developer-reply callback reloads the conversation's reply list into
 * ReplyAdapter, creating the adapter on the first call. ReplyAdapter chooses one of two row
 * layouts by reply type.
 */
package com.pelneren.xunwei.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.User;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.FontEditView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 *
 */
@ContentView(R.layout.activity_umeng_fb)
public class FeedBackActivity extends BaseActivity {
	/**
	 * Created in init. It supplies the default conversation and the stored UserInfo.
	 */
	private FeedbackAgent agent;
	/**
	 * Conversation that sync refreshes. Both sent messages and replies are read from it.
	 */
	private Conversation mConversation;
	/**
	 * Stays null until the first onReceiveDevReply callback creates it and attaches it to
	 * listView.
	 */
	ReplyAdapter adapter;
	private final String MOD = "log_feedback";
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT  = "plain";
	@ViewInject(R.id.activity_umeng_fb_list)
	MyPinnedSectionListView listView;
	/**
	 * Replaced on each developer-reply callback by the conversation's full reply list.
	 */
	private List<Reply> replies = new ArrayList<Reply>();
	@ViewInject(R.id.activity_comments__head_image)
	CircleImageView photo;
	@ViewInject(R.id.activity_umeng_fb_submit)
	FontTextView submit;
	@ViewInject(R.id.activity_umeng_fb_edit)
	FontEditView edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		setTitle("意见反馈");
    }
	
	private void init() {
		Logger.i(TAG, MOD, "");
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Pulling down calls sync. Load-more is turned off because the whole conversation comes
		// from one list.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new MyPinnedSectionListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				sync();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
		// When a returning user has no stored User, the default head image is shown and the
		// agent, mConversation and sync are still set up.
		if(!MyApplication.getInstance().isNewUser()){
			User user = MyApplication.getInstance().getUser_2();
			if (user == null) {
				Logger.e(TAG, "comment", "error user==null");
				photo.setImageResource(R.mipmap.bg_nohead);
			} else if(user.photo>0){
				ImageLoader.getInstance().displayImage(ProtocolHelper.getPhotoUrl
						(user.uid,user.photo), photo,ImageLoaderHelpers.dio);
			}else {
				photo.setImageResource(R.mipmap.bg_nohead);
			}
		}
		/*获取Uid*/
		String account = ""+MyApplication.getInstance().getUid();

		/* 创建FeedbackAgent对象*/
		agent = new FeedbackAgent(this);

		/*获取默认的Conversation对象*/
		mConversation = agent.getDefaultConversation();

		/* 获取UserInfo对象*/
		UserInfo info = agent.getUserInfo();
		/* 往UserInfo的contact添加用户账号信息*/
		if (!TextUtils.isEmpty(account) && info == null) {
			// Adds a reply made of the feedback-user string followed by the uid, so the account
			// shows up in the conversation.
			String user = getResources().getString(R.string.setting_feedback_user);
			mConversation.addUserReply(user + account);

			UserInfo info1 = new UserInfo();
			Map<String, String> contact = info1.getContact();
			// A fresh UserInfo may have no contact map, so a new one is created before the
			// plain-text account is stored.
			if (contact == null) {
				contact = new HashMap<String, String>();
			}
			contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, account);
			info1.setContact(contact);
			agent.setUserInfo(info1);
			// updateUserInfo runs off the UI thread. Its Boolean result is not used.
			AsyncTask task = new AsyncTask() {
                @Override
                protected Boolean doInBackground(Object[] params) {
                    return agent.updateUserInfo();
                }
            };
            task.execute();
		}
		
		// Loads the conversation for the first time. After that, only refresh and submit call
		// sync.
		sync();
		Logger.w(TAG, MOD, "mConversation.replys.size={}",mConversation.getReplyList().size());
	}
	
	private void sync(){
		Logger.i(TAG, MOD, "");
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> list) {
				Logger.i(TAG, MOD, "");
			}
			@Override
			public void onReceiveDevReply(List<Reply> list) {
				Logger.i(TAG, MOD, "list.size={}",list.size());
				// Ends the pull-to-refresh indicator once replies arrive.
				listView.stopRefresh();
				// Takes the whole conversation rather than the callback's list, so the user's own
				// messages stay in the list.
				replies = mConversation.getReplyList();
				// The first callback creates and attaches the adapter. Later callbacks swap its
				// list and refresh it.
				if(adapter==null){
					adapter = new ReplyAdapter(FeedBackActivity.this, replies);
					listView.setAdapter(adapter);
				}else {
					adapter.setDatas(replies);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	
	/**
	 * 提交反馈
	 *
	 * @param v 被点击的提交按钮
	 */
	@OnClick({R.id.activity_umeng_fb_submit})
	public void onClick(View v) {
		Logger.i(TAG, MOD, "");
		String editText = edit.getText().toString().trim();
		// Emptiness is tested on the trimmed text, but the untrimmed text is what gets sent. For
		// example, "  hi " is sent as "  hi ".
		if(!editText.isEmpty()){
			mConversation.addUserReply(edit.getText().toString());
			// sync sends the new reply and reloads the list, then the edit box is cleared.
			sync();
			edit.setText("");
		}else {
			showToast("先写点意见吧",MyToast.ToastType.warn);
		}
	}
	@Override
	protected void onClickLeftBtn(View view) {
		// The left title button closes the screen.
		super.onClickLeftBtn(view);
		finish();
	}

	class ReplyAdapter extends MyPinnedSectionAdapter{
		/**
		 * 对面回复
		 */
		private static final int VIEW_TYPE_DEV = 0;
		/**
		 * 自己回复,已发送
		 */
		private static final int VIEW_TYPE_USER = 1;
		/**
		 * 自己回复,提交中
		 */
		private static final int VIEW_TYPE_NEW_FEEDBACK = 2;
		
		/**
		 * Must match the number of distinct values getItemViewType can return, so that recycled
		 * rows only come back with their own type.
		 */
		private static final int VIEW_TYPE_COUNT = 3;
		
		
		Context mContext;
		List<Reply> list;
		
		public ReplyAdapter(Context context,List<Reply> list) {
			mContext = context;
			this.list = list;
		}
		
		/**
		 * Only replaces the list. The caller must call notifyDataSetChanged.
		 */
		public void setDatas(List<Reply> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			Reply reply = list.get(position);
			// "dev_reply" maps to 0 and "user_reply" to 1. Any other type, such as a message still
			// being sent, maps to 2.
			return "dev_reply".equals(reply.type)?VIEW_TYPE_DEV
					:"user_reply".equals(reply.type)?VIEW_TYPE_USER:VIEW_TYPE_NEW_FEEDBACK;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Reply reply = list.get(position);
			UserHolder userHolder = null;
			DevHolder devHolder = null;
			
			// Types 1 and 2 share a layout and a holder, so a recycled view of either type holds a
			// UserHolder.
			int type = getItemViewType(position);
			if(convertView==null){
				switch (type) {
				case VIEW_TYPE_DEV:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_dev_reply,null);
					devHolder = new DevHolder(convertView);
					convertView.setTag(devHolder);
					break;
				case VIEW_TYPE_NEW_FEEDBACK:
				case VIEW_TYPE_USER:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_user_reply,null);
					userHolder = new UserHolder(convertView);
					convertView.setTag(userHolder);
					break;

				default:
					break;
				}
			}else {
				switch (type) {
				case VIEW_TYPE_DEV:
					devHolder = (DevHolder) convertView.getTag();
					break;
				case VIEW_TYPE_NEW_FEEDBACK:
				case VIEW_TYPE_USER:
					userHolder = (UserHolder) convertView.getTag();
					break;

				default:
					break;
				}
			}
			
			
			switch (type) {
			case VIEW_TYPE_DEV:
				// Developer rows always show the default head image.
				devHolder.photo.setImageResource(R.mipmap.bg_nohead);
				devHolder.content.setText(reply.content);
				devHolder.time.setText(UtilHelper.getIntervalToNow(reply.created_at,24));
				break;
				
			case VIEW_TYPE_NEW_FEEDBACK:
			case VIEW_TYPE_USER:
				// Loads the user's avatar only for a returning user with a positive photo value.
				// Otherwise the avatar view is left unchanged.
				if(!MyApplication.getInstance().isNewUser()){
					User me = MyApplication.getInstance().getUser_2();
					if(me!=null && me.photo>0){
						String url = ProtocolHelper.getPhotoUrl(MyApplication.getInstance().getUid(),
								MyApplication.getInstance().getUser_2().photo);
						ImageLoader.getInstance().displayImage(url, userHolder.photo,ImageLoaderHelpers.dio);
					}
				}
				
				userHolder.content.setText(reply.content);
				userHolder.time.setText(UtilHelper.getIntervalToNow(reply.created_at,24));
				break;

			default:
				break;
			}
			
			return convertView;
		}
	
	}
	
	/**
	 * Views for user rows, covering both sent and pending messages, taken from the
	 * item_feedback_user_reply layout.
	 */
	class UserHolder extends BaseHolder{
		@ViewInject(R.id.item_feedback_user_head_image)
		CircleImageView photo;
		@ViewInject(R.id.item_feedback_user_content)
		FontTextView content;
		@ViewInject(R.id.item_feedback_user_time)
		FontTextView time;
		public UserHolder(View contentView) {
			super(contentView);
		}
	}
	/**
	 * Views for developer reply rows, taken from the item_feedback_dev_reply layout.
	 */
	class DevHolder extends BaseHolder{
		@ViewInject(R.id.item_feedback_dev_head_image)
		CircleImageView photo;
		@ViewInject(R.id.item_feedback_dev_content)
		FontTextView content;
		@ViewInject(R.id.item_feedback_dev_time)
		FontTextView time;
		public DevHolder(View contentView) {
			super(contentView);
		}
	}
	
}
