/*
 * Shows a list of downloadable apps. Once the network is linked it asks AppManager for resource
 * apps, and results come back through update, which forwards code 5 with its status as a message
 * on mHandler. handleMessage then refills the shared appList from AppManager's cache, putting
 * items tagged 1 last, or shows an empty or failure tip if nothing is shown yet. Tapping that tip,
 * or becoming visible with an empty list, fetches again. The fragment registers as observer and
 * phone-data receiver in onCreate and removes both in onDestroy.
 */
package com.pelneren.qkmedia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelneren.base.BaseFragment;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.message.PhoneDataFilter;
import com.pelneren.message.PhoneDataProcessor;
import com.pelneren.message.PhoneDataReceiver;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.AppInfoActivity;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.system.AppManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AppFragment extends BaseFragment implements Observer, PhoneDataProcessor {
	/**
	 * Tag for logging
	 */
	private static final String TAG = AppFragment.class.getSimpleName();
	
	@ViewInject(id = R.id.app_fragment_List)
	private ListView listView;
	@ViewInject(id = R.id.app_fragment_waiting)
	private View appWaitting;
	@ViewInject(id = R.id.app_fragment_empty, click = "onClick")
	private TextView appEmpty;
	
	
	private MyAdapter adapter;
	PhoneDataReceiver mPhoneDataReceiver;

	/**
	 * The adapter and the click listener both read this same list, so sortData changes it in place
	 * and a notify is enough to redraw.
	 */
	ArrayList<App> appList=new ArrayList<App>();
	/**
	 * Last known link state; networkStateChanged acts only when the reported state differs from
	 * it.
	 */
	boolean isConnect = false;
	
	class MyAdapter extends BaseAdapter{
		
		Resources resources;
		LayoutInflater mInflater;
		List<App> data;
		Context context;
		DisplayImageOptions mIconOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ico_resource_default)
				.showImageForEmptyUri(R.drawable.ico_resource_default)
				.showImageOnFail(R.drawable.ico_resource_default)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		/**
		 * Size is in bytes: dividing by 1024 gives KB, then by 200 for mode 0 or 1536 otherwise,
		 * with integer truncation. For 3,072,000 bytes that is 3000 KB, so mode 0 gives 15 seconds
		 * and mode 1 gives 1; at 30,720,000 bytes mode 0 gives 150, shown as 2 minutes.
		 */
		private String convertDownTime(int mode, long size){
			int time;
			if(mode == 0)
				time = (int) (((size / 1024) / 200));
			else
				time = (int) (((size / 1024) / 1536));
			return (time < 60)?(time + resources.getString(R.string.app_download_second)):((time / 60) + resources.getString(R.string.app_download_minute));
		}
		
		public MyAdapter(List<App>data,Context context){
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
			this.data = data;
			resources = context.getResources();
		}
		
		@Override
		public int getCount() {
			// A null list counts as no rows rather than failing.
			return data!=null?data.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			return (data !=null && position<data.size())?data.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return  position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			// A holder is built only for a freshly inflated row and kept as its tag, so recycled
			// rows skip the view lookups.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.app_list_item, null);
				holder = new MyHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (MyHolder) convertView.getTag();
			}
			
			App app = data.get(position);
			// The default icon shows while loading, for an empty URL and on failure; images are
			// cached in memory and on disk.
			ImageLoader.getInstance().displayImage(app.getIconUrl(), holder.icon,mIconOptions);
			holder.appName.setText(app.getName());
			holder.appDes.setText(app.getDesc());
			String size = StringHelper.toUnitSize(app.getApkSize());
			// Mode 0 fills the old-time field and mode 1 the new-time field, per their view ids.
			holder.downloadTime.setText(convertDownTime(0, app.getApkSize()));
			holder.newDownloadTime.setText(convertDownTime(1, app.getApkSize()));
			holder.appSize.setText(size);
			
			return convertView;
		}
		
		public void setList(List<App> data){
			// Swapping the reference means the adapter no longer follows appList.
			this.data = data;
			this.notifyDataSetChanged();
		}
	}
	class MyHolder extends BaseHolder{
		@ViewInject(id = R.id.app_list_item_icon) 
		ImageView icon;
		@ViewInject(id = R.id.app_list_item_name) 
		TextView appName;
		@ViewInject(id = R.id.app_list_item_des) 
		TextView appDes;
		@ViewInject(id = R.id.app_list_item_size) 
		TextView appSize;
		@ViewInject(id = R.id.app_list_item_old_time) 
		TextView downloadTime;
		@ViewInject(id = R.id.app_list_item_new_time) 
		TextView newDownloadTime;

		public MyHolder(View view) {
			super(view);
		}
		
	}
	/**
	 * Without a link it shows the network error and hides the spinner; otherwise it hides the tip,
	 * shows the spinner and requests apps after a 1000 ms delay, with the answer arriving through
	 * update.
	 */
	private void getAppTask() {
		if (!NetworkManager.getInstance().isLinked()) {
			showNetError();
			if (appWaitting != null)
				appWaitting.setVisibility(View.GONE);
		} else {
			if (appEmpty != null)
				appEmpty.setVisibility(View.GONE);
			if (appWaitting != null)
				appWaitting.setVisibility(View.VISIBLE);
			
			AppManager.getInstance().addObserver(this);
			if (mHandler != null)
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AppManager.getInstance().getResourceApps(0);
					}
				}, 1000);
		}
	}
	/**
	 * Bound through the click attribute on appEmpty, so the tip also acts as a retry button.
	 */
	public void onClick(View view){
		if(view==appEmpty)
			getAppTask();
	}

	/** 注销广播 */
	private void unRegisterBroadcast() {
		if (mPhoneDataReceiver != null)
			getActivity().unregisterReceiver(mPhoneDataReceiver);
		// Cleared so a second call does not unregister again.
		mPhoneDataReceiver = null;
	}
	@Override
	public void receiveSMS(SmsMessage sms) {
		
	}

	@Override
	public void handleMessage(Message msg) {
		
		if (msg != null) {
			switch (msg.what) {
			case 5:
				if (appWaitting != null)
					appWaitting.setVisibility(View.GONE);
				
				// Non-zero arg1 is treated as failure. On failure or an empty cache an already
				// filled list is kept and no tip is shown.
				if (msg.arg1 == 0) {
					ArrayList<App> list = AppManager.getInstance().getAppCache();
					if (list == null || list.isEmpty()) {
						if (appList.isEmpty())
							showEmpty();
					} else {
						Logger.logI(TAG, "process   WHAT_APP_LIST", "list  ");
						// sortData refills appList in place, so notifying the adapter is enough to
						// redraw.
						sortData(list);
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				} else {
					if (appList.isEmpty())
						showFailed();
				}
				break;
			}
		}
	}
	@Override
	public void networkChanged(int stateType) {
		
	}
	@Override
	public void networkStateChanged(boolean isConnected) {
		// On a change to connected while visible, re-running setUserVisibleHint triggers a fetch
		// only if the list is still empty.
		if (isConnect != isConnected){
			isConnect = isConnected;
			if(isConnect && isVisible()){
				setUserVisibleHint(isVisible());
			}
		}
	}
	private void goToAppInfoPage(App app){
		Logger.logI(TAG, "goToAppInfoPage  ", "App is "+app);
		Intent intent=new Intent(getActivity(), AppInfoActivity.class);
		intent.putExtra("app_tag", app);
		startActivity(intent);
	}
	/** 注册监听短信的广播 */
	private void registerBroadcast() {
		if (mPhoneDataReceiver == null) {
			mPhoneDataReceiver = new PhoneDataReceiver(this);
			PhoneDataFilter pdFilter = new PhoneDataFilter();
			getActivity().registerReceiver(mPhoneDataReceiver, pdFilter);
		}
	}
	private void setItemClickListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes appList directly, because the adapter wraps that same list.
				App app=appList.get(position);
				if(app!=null)
					goToAppInfoPage(app);
			}
		});
	}
	private void showEmpty(){
		if (appEmpty != null) {
			appEmpty.setText(R.string.tip_resource_app_empty);
			appEmpty.setVisibility(View.VISIBLE);
		}
	}
	private void showFailed(){
		if (appEmpty != null) {
			appEmpty.setText(R.string.tip_resource_failed);
			appEmpty.setVisibility(View.VISIBLE);
		}
	}
	private void showNetError() {
		if (appEmpty != null) {
			appEmpty.setText(R.string.net_error);
			appEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Nulls are dropped and items tagged 1 move to the end, with order otherwise kept: [A(0),
	 * B(1), C(2)] becomes [A, C, B].
	 */
	private void sortData(ArrayList<App>list){
		appList.clear();
		ArrayList<App> resultList = new ArrayList<App>();
		for (App item : list) {
			if (item == null)
				continue;
			if (item.getAppTag() == 1) {
				resultList.add(item);
			} else {
				appList.add(item);
			}
		}
		appList.addAll(resultList);
	}
	@Override
	public void initFragmentView(View container) {
		Logger.logI(TAG, "log_lifecycle_time", "initFragmentView->isvisible={}", getUserVisibleHint());
			getAppTask();
			// Build.VERSION.SDK is a string, so it is parsed; setOverScrollMode needs API level 9.
			if(Integer.parseInt(Build.VERSION.SDK) >= 9){
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			// The adapter is given appList itself, not a copy, so later in-place changes show
			// after a notify.
			adapter=new MyAdapter(appList,getActivity());
			listView.setBackgroundColor(Color.TRANSPARENT);
			if(listView!=null){
				listView.setAdapter(adapter);
				setItemClickListener();
			}
			AppManager.getInstance().getDownloadAppTask();
			
			((TextView) appWaitting.findViewById(R.id.resource_watting_text)).setText(R.string.tip_resource_app_watting);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The appWaitting check keeps this from fetching before that view is bound.
		if(isVisibleToUser && appList.isEmpty()
				&& appWaitting != null) {
			getAppTask();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_fragment);
		isConnect = NetworkManager.getInstance().isLinked();
		// Registering here means results are not missed before getAppTask first runs.
		AppManager.getInstance().addObserver(this);
		registerBroadcast();
	}
	@Override
	public void update(Observable observarble, Object data) {
		if(data!=null){
			// Every non-null update is cast to ObserverData.
			ObserverData observerData = (ObserverData) data;
			// Code 5 is forwarded with its status in arg1; code 4 goes out as an empty message,
			// which handleMessage here does not act on.
			if(observerData.what == 5 && mHandler!=null){
				Message message = mHandler.obtainMessage();
				message.what = observerData.what;
				message.arg1 = observerData.arg1;
				mHandler.sendMessage(message);
			}
			if(observerData.what == 4 && mHandler!=null){
				mHandler.sendEmptyMessage(4);
			}
		}
	}
	@Override
	public void onDestroy() {
		// Emptied before deregistering, so no stale rows stay behind for a late redraw.
		appList.clear();
		AppManager.getInstance().deleteObserver(this);
		unRegisterBroadcast();
		super.onDestroy();
	}
}
