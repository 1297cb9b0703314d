/*
 * Shows the app downloads that are not yet installed and lets the user pause, resume, start,
 * install, open or delete each one. initFragmentView sets up the list adapter, a status broadcast
 * receiver and the touch listeners, then registers as an AppManager observer and asks for the
 * download list. An observer notification with what 3 is passed to handleMessage, which rebuilds
 * downloadList from AppManager's download cache. Status broadcasts reach statusUpdated, which
 * edits the matching App in downloadList and redraws only its visible row. A long press puts one
 * row into delete mode, held in cancelItem; the next tap, a back key press or a deletion ends that
 * mode.
 */
package com.pelneren.qkmedia.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.base.BaseFragment;
import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.BackKeyDownDelegate;
import com.pelneren.qkmedia.activity.OnBackKeyDownListener;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.AppStatus;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.message.AppStateFilter;
import com.pelneren.qkmedia.message.AppStateReceiver;
import com.pelneren.qkmedia.system.AppManager;
import com.pelneren.qkmedia.util.UtilHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DownloadFragment extends BaseFragment implements AdapterView.OnItemLongClickListener,Observer,View.OnTouchListener,AppStateReceiver.AppStateProcessor,OnBackKeyDownListener{
	private static final String TAG = DownloadFragment.class.getSimpleName();
	@ViewInject(id = R.id.download_fragment_empty)
	TextView downloadEmpty;
	@ViewInject(id = R.id.download_fragment_waiting)
	View downloadWaitting;
	@ViewInject(id = R.id.download_fragment_list)
	ListView mListView;

	DownloadAdapter downloadAdapter;
	/**
	 * Backing data for DownloadAdapter. It is filled only in handleMessage, and it shrinks when
	 * statusUpdated sees an install or when the delete button is used, so each change must be
	 * followed by notifyDataSetChanged or updateItem.
	 */
	ArrayList<App> downloadList = new ArrayList<App>();
	AppStateReceiver appStateReceiver;

	/**
	 * The row that shows the delete icon, or null when no row is in delete mode; onBackKeyDown
	 * checks it to choose between leaving delete mode and closing the fragment.
	 */
	DownloadItem cancelItem;
	/**
	 * onTouch flips this on each finger lift, so the lift that ends a long press is skipped and
	 * the next lift cancels delete mode.
	 */
	boolean deleteEnable;

	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			ArrayList<App> apps = null;
			switch (msg.what) {
			/* 获取的下载列表 (WHAT_DOWNLOADING_APP_LIST) */
			case 3:
				downloadWaitting.setVisibility(View.GONE);
				apps = AppManager.getInstance()
						.getDownloadCache();
				// The list is cleared before the refill, so an empty or null cache leaves it empty
				// and the empty hint is shown.
				downloadList.clear();
				if (apps != null && !apps.isEmpty()) {
					Logger.logI(TAG, "update",
							"WHAT_DOWNLOADING_APP_LIST   apps=");
					for (App app : apps) {
						// Installed apps are left out; statusUpdated likewise removes an app once
						// it reports installed.
						if (app.getStatus() != AppStatus.STATUS_INSTALLED) {
							downloadList.add(app);
						}
					}

					// 检查是否有未完成下载的任务,加入到队列
					AppManager.getInstance().addDownloadTask(downloadList);
				}
				if (downloadAdapter != null) {
					downloadAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// This runs for any message, so a what value other than 3 also refreshes the empty
			// hint.
			showEmpty(downloadList.isEmpty());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A long press while a row is already in delete mode only cancels that mode; it does not
		// put the newly pressed row into delete mode.
		if(!cancleDelete()){
			// The view is the DownloadItem that getView returned for this position.
			cancelItem = (DownloadItem)view;
			if(cancelItem != null){
				cancelItem.setDeleting(true);
				// Reset here so that the finger lift ending this long press sets it to true in
				// onTouch instead of cancelling at once.
				deleteEnable = false;

				if (downloadAdapter != null) {
					downloadAdapter.notifyDataSetChanged();
				}
			}
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	
	@Override
	public void onBackKeyDown() {
		if(cancelItem != null){
			cancleDelete();
		}else{
			back();
		}
	}
	/**
	 * Removes this fragment with fade animations and stops its back key callbacks;
	 * commitAllowingStateLoss lets the removal commit even after the activity has saved its state.
	 */
	private void back(){
		/** 返回键 */
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in,
				R.anim.fade_out);
		ft.remove(this);
		ft.commitAllowingStateLoss();
		/** 去掉back监听 */
		((BackKeyDownDelegate) getActivity()).removeBackKeyDownListener(this);
	}

	/**
	 * Leaves delete mode. It clears the row's flag, redraws so that setItemStatus restores the
	 * normal button, and forgets the row. It returns true only when a row was in delete mode.
	 */
	private boolean cancleDelete(){
		if(cancelItem != null){
			deleteEnable = false;
			cancelItem.setDeleting(false);
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}
			cancelItem = null;
			return true;
		}
		return false;
	}
	
	
	class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloadList.size();
		}

		@Override
		public Object getItem(int position) {
			return downloadList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			DownloadItem item = null;
			// Reuses the recycled row when the list passes one; every row comes from here, so the
			// cast to DownloadItem holds.
			if (v == null) {
				item = new DownloadItem(getActivity());
			} else {
				item = (DownloadItem) v;
			}
			item.setDownloadApp((App) downloadList.get(position));

			return item;
		}

		/**
		 * 只更新指定的item
		 * @param index
		 * @param listView
		 */
		public void updateItem(int index, ListView listView) {
			// Redraws a single row in place without rebuilding the list; rows off screen pick up
			// the new data when getView binds them later. For example, with first visible position
			// 5 and 8 children, index 7 maps to child 2, while index 3 or 13 is skipped. An index
			// equal to the list size, which statusUpdated passes when no app matched, fails this
			// check.
			if (index < downloadList.size()) {
				synchronized (downloadList) {
					int fVisiblePos = listView.getFirstVisiblePosition();
					/* 在可见范围内就更新 */
					if (index - fVisiblePos >= 0
							&& index - fVisiblePos < listView.getChildCount()) {
						View v = listView.getChildAt(index - fVisiblePos);
						if (v != null) {
							DownloadItem item = (DownloadItem) v;
							item.setDownloadApp((App) downloadList.get(index));
						}
					}
					/* 其他的,通过 notifyDataSetChanged() 来更新 */
				}
			}
		}
	}

	/**
	 * 打开后自动获取下载列表
	 */
	private void getDownloadTask() {
		/* 添加观察者 */
		AppManager.getInstance().addObserver(this);

		/* 检查是否有下载的app列表 */
		showEmpty(false);
		// The waiting view stays up until handleMessage hides it after the list message arrives.
		if (downloadWaitting != null) {
			downloadWaitting.setVisibility(View.VISIBLE);
		}
		Logger.logI(TAG, "setUserVisibleHint", "what_getting_downloading_apps...");
		AppManager.getInstance().getDownloadAppTask();
	}

	/**
	 * Must run before getDownloadTask so the adapter exists when the first list message arrives.
	 * The receiver built here passes status changes to statusUpdated until onDestroy unregisters
	 * it.
	 */
	private void initDownloadView() {
		downloadAdapter = new DownloadAdapter();
		mListView.setAdapter(downloadAdapter);

		appStateReceiver = new AppStateReceiver(this);
		getActivity().registerReceiver(appStateReceiver, new AppStateFilter());
		mListView.setOnItemLongClickListener(this);
		// The list and the root view both get this touch listener, so a tap anywhere can end
		// delete mode.
		mListView.setOnTouchListener(this);
		TextView resource_watting_text = (TextView) downloadWaitting
				.findViewById(R.id.resource_watting_text);
		resource_watting_text.setText(R.string.tip_resource_download_watting);
		if (downloadAdapter != null) {
			downloadAdapter.notifyDataSetChanged();
		}
	}

	private void showEmpty(boolean show) {
		if (downloadEmpty != null) {
			downloadEmpty.setText(R.string.tip_resource_download_empty);
			downloadEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void initFragmentView(View root) {
		root.setOnTouchListener(this);
		initDownloadView();
		getDownloadTask();
	}

	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_fragment);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (appStateReceiver != null) {
			// Unregistered from the same activity it was registered with in initDownloadView.
			getActivity().unregisterReceiver(appStateReceiver);
			appStateReceiver.closeReciver();
			appStateReceiver = null;
		}
		AppManager.getInstance().deleteObservers();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only finger lifts count; each one either arms deleteEnable or, if it is already armed,
		// cancels delete mode.
		if(event.getAction() == MotionEvent.ACTION_UP){
			if (deleteEnable) {
				deleteEnable = false;
				cancleDelete();
			}else{
				deleteEnable = true;
			}
		}
		// Returning false lets the list still handle scrolls, clicks and long presses.
		return false;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * One list row built from download_fragment_item. It shows an App, and the action of its
	 * button depends on the app status, or on delete mode.
	 */
	private class DownloadItem extends BaseView implements View.OnClickListener{

		@ViewInject(id = R.id.download_item_icon)
		private ImageView itemIcon;
		@ViewInject(id = R.id.download_item_name)
		private TextView itemName;
		@ViewInject(id = R.id.download_item_size)
		private TextView itemSize;
		@ViewInject(id = R.id.download_item_status)
		private TextView itemStatus;
		@ViewInject(id = R.id.download_item_progress)
		private ProgressBar itemProgressBar;
		@ViewInject(id = R.id.download_item_progress_txt)
		private TextView itemProgressTxt;
		@ViewInject(id = R.id.download_item_btn)
		private ImageView itemBtn;
		@ViewInject(id = R.id.download_item_tip_view)
		private View itemTipView;
		@ViewInject(id = R.id.download_item_tip_name)
		private TextView itemTipName;
		@ViewInject(id = R.id.download_item_tip_status)
		private TextView itemTipStatus;
		
		private App downloadApp;
		private String iconUrl;
		/**
		 * While this is set, setItemStatus shows the delete icon and onClick deletes the task
		 * instead of acting on it.
		 */
		private boolean isDeleting;
		
		public boolean isDeleting() {
			return isDeleting;
		}

		public void setDeleting(boolean isDeleting) {
			this.isDeleting = isDeleting;
		}

		/**
		 * A null app is ignored, and the row keeps showing its previous app.
		 */
		public void setDownloadApp(App app) {
			if (app != null) {
				downloadApp = app;
				setItemName(app.getName());
				setItemSize(UtilHelper.sizeToStr(app.getApkSize()));
				setItemProgress(app.getProgress());
				// For example, progress 42 shows as "42%".
				setItemProgressTxt(app.getProgress() + "%");
				// setItemStatus reads downloadApp, so the assignment above must come first.
				setItemStatus(app.getStatus());
			
				loadIcon();
			}
		}

		/**
		 * Skips the load when the URL equals the last one loaded into this row, so rebinding on
		 * every progress update does not restart the fade-in; an empty URL leaves the current
		 * image.
		 */
		private void loadIcon() {
			String url = downloadApp.getIconUrl();
			if (!TextUtils.isEmpty(url)) {
				if (!url.equals(iconUrl)) {
					iconUrl = url;
				}else{
					return;
				}

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.ico_resource_default)
						.showImageForEmptyUri(R.drawable.ico_resource_default)
						.showImageOnFail(R.drawable.ico_resource_default)
						.cacheInMemory().cacheOnDisc()
						.displayer(new FadeInBitmapDisplayer(200))
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				String tmpUrl = null; 
				if(url.indexOf(" ")>=0){ //robotium 测试的URL里头有空格
					// For example, "a b.png" becomes "a%20b.png".
					tmpUrl = url.replaceAll(" ", "%20");
				}else{
					tmpUrl = url;
				}
				ImageLoader.getInstance().displayImage(tmpUrl, itemIcon,
						options);
			}
		}

		public void setItemIcon(Drawable d) {
			if (d != null) {
				itemIcon.setImageDrawable(d);
			}
		}

		/**
		 * An empty name leaves the previous text and visibility unchanged; the size and progress
		 * text setters follow the same rule.
		 */
		public void setItemName(String name) {
			if (!TextUtils.isEmpty(name)) {
				itemName.setVisibility(View.VISIBLE);
				itemName.setText(name);
			}
		}

		public void setItemSize(String size) {
			if (!TextUtils.isEmpty(size)) {
				itemSize.setVisibility(View.VISIBLE);
				itemSize.setText(size);
			}
		}

		public void setItemProgress(int progress) {
			itemProgressBar.setVisibility(View.VISIBLE);
			itemProgressBar.setProgress(progress);
		}
		public void setItemProgressTxt(String progress) {
			if (!TextUtils.isEmpty(progress)) {
				itemProgressTxt.setVisibility(View.VISIBLE);
				itemProgressTxt.setText(progress);
			}
		}
		/**
		 * Picks the status text and button image. Any status not listed, such as installed, keeps
		 * the downloading text and the download image. The downloaded status switches the row to
		 * the tip view and hides the normal fields.
		 */
		public void setItemStatus(AppStatus status) {
			int txtId = R.string.status_downloading;
			int imgId = R.drawable.app_info_download_selector;
			Logger.logI(TAG, "setItemStatus", " pkgName:{}   status:{}  ",downloadApp.pkgName,status.ordinal());
			
			if (status == AppStatus.STATUS_DOWNLOADING) {
				txtId = R.string.status_downloading;
				imgId = R.drawable.app_info_pause_selector;
			} else if (status == AppStatus.STATUS_DOWNLOAD_PAUSED) {
				txtId = R.string.status_paused;
				imgId = R.drawable.app_info_continue_selector;
			} else if (status == AppStatus.STATUS_DOWNLOAD_FAILED) {
				txtId = R.string.status_failed;
				imgId = R.drawable.app_info_download_selector;
			} else if (status == AppStatus.STATUS_DOWNLOAD_WAITING) {
				txtId = R.string.status_waitting;
				imgId = R.drawable.app_info_download_selector;
			} else if (status == AppStatus.STATUS_DOWNLOAD_WAITING_WIFI) {
				txtId = R.string.status_waitting;
				imgId = R.drawable.app_info_download_selector;
			} else if (status == AppStatus.STATUS_DOWNLOADED) {
				txtId = R.string.status_downloaded;
				imgId = R.drawable.app_info_install_selector;
				itemTipName.setText(downloadApp.getName());
				itemTipStatus.setText(R.string.status_downloaded);
				itemTipView.setVisibility(View.VISIBLE);
				itemSize.setVisibility(View.INVISIBLE);
				itemProgressBar.setVisibility(View.GONE);
				itemStatus.setVisibility(View.INVISIBLE);
				itemName.setVisibility(View.INVISIBLE);
				itemProgressTxt.setVisibility(View.INVISIBLE);
			}
			
			// Delete mode replaces every status image with the delete icon.
			if(imgId != 0&& !isDeleting){
				itemBtn.setImageResource(imgId);
			}else{
				itemBtn.setImageResource(R.drawable.yy_ico_del);
			}
			if (txtId != 0) {
				// For any other status, the tip view is hidden and the status text is shown again,
				// which undoes the downloaded layout on a reused row; the other fields are made
				// visible again by their setters in setDownloadApp.
				if(status != AppStatus.STATUS_DOWNLOADED){
					itemTipView.setVisibility(View.GONE);
					itemStatus.setVisibility(View.VISIBLE);
				}
				itemStatus.setText(txtId);
			}
		}

		public DownloadItem(Context context) {
			super(context, null, R.layout.download_fragment_item);
			itemBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == itemBtn) {
				// In delete mode the button removes the task from AppManager and from
				// downloadList, then cancleDelete redraws the list and leaves delete mode.
				if(isDeleting){
					isDeleting = false;
					AppManager.getInstance().deleteDownloadTask(downloadApp);
					downloadList.remove(downloadApp);
					cancleDelete();
					showEmpty(downloadList.isEmpty());
				}else{
					AppStatus status = downloadApp.getStatus();
					if (status == AppStatus.STATUS_DOWNLOADING) {
						// The second argument is true only when the app tag is 1.
						AppManager.getInstance().pauseDownloadTask(downloadApp,// 下载中，显示暂停
								downloadApp.getAppTag()
								== 1);
						/* 更新为暂停状态 */
						downloadApp.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
						downloadAdapter.notifyDataSetChanged();
					} else if (status == AppStatus.STATUS_DOWNLOAD_PAUSED
							|| status == AppStatus.STATUS_DOWNLOAD_FAILED) {
						if (status == AppStatus.STATUS_DOWNLOAD_FAILED) {
							AppManager.getInstance().addDownloadLog(0,downloadApp,
									"download fragment rety download");
						}// 点击重试下载，显示下载
						/* 判断下载，先更新状态，再添加 */
						if (AppManager.getInstance().hasDownloadTask(downloadApp)) {
							// An app that is already queued waits for its turn; otherwise it is
							// marked as downloading at once.
							downloadApp.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
						} else {
							downloadApp.setStatus(AppStatus.STATUS_DOWNLOADING);
						}
						AppManager.getInstance().updateApp(downloadApp);
						AppManager.getInstance().addDownloadTask(downloadApp);
					}else if(status == AppStatus.STATUS_DOWNLOAD_WAITING
	                        ||status == AppStatus.STATUS_DOWNLOAD_WAITING_WIFI){
	                    // Apps that are waiting, including those waiting for Wi-Fi, are started at
	                    // once with download type 0.
	                    downloadApp.setDownloadType(0);
	                    AppManager.getInstance().downloadAppNow(downloadApp);
	                }else if (status == AppStatus.STATUS_DOWNLOADED) {// 安装应用
						AppManager.getInstance().installApp(getActivity(),downloadApp);
					} else if (status == AppStatus.STATUS_INSTALLED) {// 打开应用
						AppManager.getInstance().runApp(getActivity(),downloadApp);
					}
				}
			}
		}
	}

	/**
	 * Only what 3 is forwarded, as a message on the fragment's handler, so the list is rebuilt in
	 * handleMessage rather than inside this callback.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// 异步处理
		if (data != null) {
			// data must be an ObserverData; any other type would throw ClassCastException here.
			ObserverData obData = (ObserverData) data;
			if (obData.what == 3) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = obData.what;
					msg.arg1 = obData.arg1;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
    /**
     * Finds the app with this package name and updates it in place, removes it once it is
     * installed, and redraws its row only while the fragment is visible to the user.
     */
    @Override
    public void statusUpdated(String action, String pkgName, int status,
            int progress) {
    	Logger.logI(TAG, "statusUpdated", 
    			"pkgName:{}  status:{}   progress:{}",pkgName,status,progress);
		if (TextUtils.isEmpty(pkgName)) {
			return;
		}
		if(downloadList.isEmpty()){
			return;
		}
        int index = 0;
		int length = downloadList.size();
		App tmpApp = null;
		//寻找pkgName相同的应用
        while(index < length){
        	tmpApp = downloadList.get(index);
        	if(tmpApp.pkgName.equals(pkgName)){
        		// Only the low 8 bits of progress are kept; for example, 100 stays 100 and 300
        		// becomes 44.
        		tmpApp.setProgress(progress & 0xff);
        		tmpApp.setStatus( status);
				// The status arrives as an int, so it is compared with the enum ordinal.
				if(status == AppStatus.STATUS_INSTALLED.ordinal()){ // 已安装的界面上不显示
					// Removing the app shifts later rows up, so the updateItem call below redraws
					// the row that now sits at this index.
					downloadList.remove(index);
					if (downloadAdapter != null) {
						downloadAdapter.notifyDataSetChanged();
					}
				}
        		// Only the first match is updated.
        		break;
        	}
        	index++;
        }
        
		// If no app matched, index equals length and updateItem skips it.
		if (getUserVisibleHint()) {
			// 更新
			if (downloadAdapter != null) {
				downloadAdapter.updateItem(index, mListView);
			}
			showEmpty(downloadList.isEmpty());
		}
    }

}
