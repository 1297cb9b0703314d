/*
 * Lists apps that are offered by app ads and whose download has not been added yet, with estimated
 * download times. loadData reads the ads of every ADLoc from DBDataManager, keeps one ad per
 * package in mAppADs, and passes the apps through sortData into appList, the list the adapter
 * shows. It runs on each resume and after each row click; a click hands the app's ad to
 * ADManager.clickAD. onCreateView must run before loadData, because loadData ends by calling into
 * the adapter that onCreateView creates.
 */
package com.pelneren.qkad.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.qkad.R;
import com.pelneren.qkad.activity.MyAppFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.data.AppData;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.mgr.ADManager;
import com.pelneren.qkad.mgr.DBDataManager;
import com.pelneren.qkad.mgr.LogWrapperManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.UtilHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the apps of the app ads (action apk) that have not been downloaded; a click downloads one
 * as a click on its ad does. The data count stays 0: nothing here can be deleted.
 */
public class UnDownloadFragment extends Fragment implements FragmentInterface{

	private static final String TAG = UnDownloadFragment.class.getSimpleName();
	private static final String MOD = MODS.UI + "";
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * sortData refills this same list in place, and loadData hands it to the adapter, so the
	 * adapter shows it directly.
	 */
	ArrayList<AppData> appList = new ArrayList<AppData>();
	/** package name to the ad that offers the app */
	private Map<String, ADData> mAppADs = new HashMap<String, ADData>();
	private TextView appEmpty;
	private ListView listView;
	private MyAdapter adapter;
	private DBDataManager mDBMgr = ManagerPool.getMgr(DBDataManager.class);
	private LogWrapperManager mLogMgr;
	public UnDownloadFragment(MyAppFragmentActivity activity) {
		mLogMgr = ManagerPool.getMgr(LogWrapperManager.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.app_fragment_List);
		appEmpty = (TextView) view.findViewById(R.id.app_fragment_empty);
		adapter = new MyAdapter(appList, getActivity());
		listView.setAdapter(adapter);
		listView.setEmptyView(appEmpty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AppData app = (AppData) adapter.getItem(position);
				// The ad is found by the row's package name, then the list is reloaded so it
				// reflects any download the click added.
				ManagerPool.getMgr(ADManager.class).clickAD(getActivity(), mAppADs.get(app.pkgName), null);
				loadData();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * The valid app ads of every slot, one row per app, without the apps whose download was added.
	 */
	public void loadData() {
		ArrayList<AppData> apps = new ArrayList<AppData>();
		mAppADs.clear();
		// Ads are read from every slot. A null list counts as empty. The first ad seen for a
		// package wins. An app is listed only if DBDataManager knows it and has no download data
		// under its name.
		for (ADLoc loc : ADLoc.values()) {
			List<ADData> ads = mDBMgr.getADDataByLoc(loc);
			for (ADData ad : ads == null ? new ArrayList<ADData>() : ads) {
				if ("apk".equals(ad.action) && !mAppADs.containsKey(ad.action_extra)) {
					AppData app = mDBMgr.getAppData(ad.action_extra);
					if (app != null && !mDBMgr.isDownloadDataContain(app.getName())) {
						mAppADs.put(ad.action_extra, ad);
						apps.add(app);
					}
				}
			}
		}
		// sortData fills appList rather than apps, so appList is what the adapter receives.
		sortData(apps);
		adapter.setList(appList);
	}
	
	class MyAdapter extends BaseAdapter{
		LayoutInflater mInflater;
		List<AppData> data;
		Context context;
		Resources resources;
		/**
		 * The loading, empty-URI and failure images are all the default app icon. RGB_565 uses two
		 * bytes per pixel, half the memory of ARGB_8888.
		 */
		DisplayImageOptions mIconOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ad_ico_app_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ad_ico_app_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ad_ico_app_default) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory() // 设置下载的图片是否缓存在内存中
		.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		public MyAdapter(List<AppData> data,Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
			this.data = data;
			resources = context.getResources();
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end of the list instead of throwing.
			return (data != null && position<data.size())?data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.ad_app_list_item, null);
				holder = new MyHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (MyHolder) convertView.getTag();
			}
			AppData data2 = data.get(position);
			ImageLoader.getInstance().displayImage(data2.getIconUrl(), holder.icon, mIconOptions);
			holder.appName.setText(data2.getName());
			holder.appDes.setText(data2.getDesc());
			String size = UtilHelper.toUnitSize(data2.getApkSize());
			holder.downloadTime.setText(convertDownTime(0,data2.getApkSize()));
			holder.newDownloadTime.setText(convertDownTime(1,data2.getApkSize()));
			holder.appSize.setText(size);
			return convertView;
		}
		private String convertDownTime(int type,long apkSize) {
			// Integer division drops fractions at each step. For example, a 10485760-byte apk is
			// 10240 KB: type 0 gives 51 seconds and type 1 gives 6 seconds. A 31457280-byte apk
			// gives 153 seconds for type 0, shown as 2 minutes.
			int time = 0;
			//0: 2G 200KB/s 1: 3G 1.5MB/s
			if(type == 0){
				time = (int) (apkSize/1024/200);
			}else{
				time = (int) (apkSize/1024/1536);
			}
			if(time <60){
				return "" + time+resources.getString(R.string.app_download_second);
			}else{
				int tempTime = time/60;
				return "" + tempTime + resources.getString(R.string.app_download_minute);
			}
		}
		/**
		 * Replaces the shown list by reference and redraws.
		 */
		public void setList(List<AppData> data){
			this.data = data;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds a row's child views, looked up once when the row is inflated.
	 */
	class MyHolder{
		ImageView icon;
		TextView appName;
		TextView appSize;
		TextView appDes;
		TextView downloadTime;
		TextView newDownloadTime;
		public MyHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.app_list_item_icon);
			appName = (TextView) convertView.findViewById(R.id.app_list_item_name);
			appSize = (TextView) convertView.findViewById(R.id.app_list_item_size);
			appDes = (TextView) convertView.findViewById(R.id.app_list_item_des);
			downloadTime = (TextView) convertView.findViewById(R.id.app_list_item_old_time);
			newDownloadTime = (TextView) convertView.findViewById(R.id.app_list_item_new_time);
		}
	}
	private void sortData(ArrayList<AppData> dataList){
		// Nulls are dropped, and apps with appTag 1 move to the end; order within each group is
		// kept. For example, [A(0), B(1), C(0)] becomes [A, C, B].
		appList.clear();
		ArrayList<AppData> tempList = new ArrayList<AppData>();
		for(int i=0;i<dataList.size();i++){
			if(dataList.get(i) != null && dataList.get(i).getAppTag() == 1){
				tempList.add(dataList.get(i));
			}else{
				if(dataList.get(i) != null) appList.add(dataList.get(i));
			}
		}
		appList.addAll(tempList);
	}

	@Override
	public int getDataCount() {
		return 0;
	}

	@Override
	public void setDeleteEnable(boolean isEnable) {
		
	}
	
}
