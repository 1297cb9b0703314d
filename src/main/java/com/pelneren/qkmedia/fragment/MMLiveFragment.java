/*
 * Shows a grid of live video entries read from a database file that is downloaded fresh on each
 * load. A load starts from initFragmentView, the error image or a touch on the refresh view. It
 * queues a DownloadFileTask on a pool thread and, on the Difi network only, requests the list of
 * available resource ids in parallel. The download result returns through handleMessage; on
 * success another pool thread reads the rows, drops ids missing from a non-empty resource list,
 * and posts a message so setAdapter fills the grid. The futures, mmVideos and mmvideoResourceFiles
 * are shared between these pool threads and the handler.
 */
package com.pelneren.qkmedia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.base.BaseFragment;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.MMLiveInfoActivity;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.MMVideo;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.protocol.request.GetResourceFilesCallable;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.task.DownloadFileTask;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.LoadingView;
import com.pelneren.qkmedia.view.ResRefreshView;
import com.pelneren.task.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 视频直播
 *
 */
public final  class MMLiveFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(id=R.id.id_tab_mmlive_people)
	GridView gridView;
	
	
	@ViewInject(id = R.id.id_tab_mmlive_loading)
	LoadingView loading;
	
	@ViewInject(id = R.id.id_res_refresh_view)
	ResRefreshView resRefreshView;
	
	@ViewInject(id = R.id.id_res_not_found)
	ImageView resNotFound;
	
	/**
	 * The error image doubles as a retry button; its click goes to onClick.
	 */
	@ViewInject(id = R.id.id_tab_mmlive_error,click="onClick")
	ImageView errorText;
	
	@ViewInject(id = R.id.id_tab_mmlive_back,click="onClick")
	ImageView backView;
	
	/**
	 * Written by the database-reading pool thread and read by setAdapter after the show message
	 * arrives; stays null until a read succeeds.
	 */
	List<MMVideo> mmVideos=null;
	/**
	 * Future of the pool job that only queues the DownloadFileTask; cleared when the download
	 * result message arrives.
	 */
	Future<?> downloadDbTask=null;
	/**
	 * Null when the device was not on the Difi network at load time, which turns off the id
	 * filtering step.
	 */
	Future<?> requestMMVideoResourceFilesTask =null;
	
	ArrayList<String> mmvideoResourceFiles=null;
	/**
	 * Shared by every grid row: memory and disc caching, a 200 ms fade-in, bg_load as both
	 * placeholder and failure image, and RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	DisplayImageOptions options= new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisc()
	.displayer(new FadeInBitmapDisplayer(200)) 
	.showStubImage(R.drawable.bg_load) // resource or drawable  
	.showImageOnFail(R.drawable.bg_load)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	private Future<?> readDbFuture;
	
	/**
	 * Clears the "mmvideo" change flag, the same key the refresh view is tagged with. It then
	 * targets the app's databases directory so DBManager can later open "db_live" by name. In test
	 * mode the Difi network uses DIFI_RES_WEB_LIVE_LIST and any other network uses the 3180 list;
	 * outside test mode the former is always used.
	 */
	private void downloadMMVideoDb(){
		Logger.logI(TAG,Consts.LOG_VIDEO,"downloadMMVideoDb->begin");
		NetworkManager.getInstance().isNetChange.put("mmvideo", false);
		String fileName="/data/data/"+getActivity().getPackageName()+"/databases/db_live";
		DownloadFileTask task;
		if(RequestHelper.isTestUrl){
			if(NetworkManager.getInstance().isDifiNetwork()){
				task = new DownloadFileTask(mHandler, RequestHelper.DIFI_RES_WEB_LIVE_LIST, fileName, null, R.id.handle_mm_live_download_db);
			
			}else{
				task = new DownloadFileTask(mHandler, RequestHelper.DIFI_RES_3180_WEB_LIVE_LIST, fileName, null, R.id.handle_mm_live_download_db);
			}
		}else{
			task = new DownloadFileTask(mHandler, RequestHelper.DIFI_RES_WEB_LIVE_LIST, fileName, null, R.id.handle_mm_live_download_db);
		}
		// The outcome arrives later as a handle_mm_live_download_db message, not as a return value
		// here.
		TaskManager.getInstance().addTask(task);
	}

	
	@Override
	public void handleMessage(Message msg) {
	switch (msg.what) {
		case R.id.handle_mm_live_download_db:
			handleDownloadMMVideoDb(msg);
			break;
		case R.id.handle_mm_live_show_mmvideo_list:
			setAdapter();
			break;
		default:
			break;
		}
		
	}
	/**
	 * arg1 0 means success, 10 means the resource was not found, and any other value is an error.
	 * The waiting view is closed in all three cases.
	 */
	private void handleDownloadMMVideoDb(Message msg) {
		downloadDbTask=null;
		Logger.logI(TAG,Consts.LOG_VIDEO,"handleDownloadMMVideoDb->download db come back.msg.arg1={}(0 is success)",msg.arg1);
		if(msg.arg1==0){
			// Reading and filtering run off the handler because get() blocks until the resource id
			// request finishes.
			readDbFuture= ThreadPool.getInstance().submitTask(new Runnable() {
				
				@Override
				public void run() {
					mmVideos= readMMVideoFromDb();
					// Without a request future, every row from the database is shown unfiltered.
					if(requestMMVideoResourceFilesTask!=null){
						try {
							mmvideoResourceFiles=(ArrayList<String>) requestMMVideoResourceFilesTask.get();
							Logger.logD(TAG,Consts.LOG_DB_SYNC,"handleDownloadMMVideoDb->mmvideoResourceFiles.size={}",mmvideoResourceFiles.size());
							// An empty id list keeps all rows rather than removing every entry.
							if(mmvideoResourceFiles.size()>0){
								for(int i=0;mmVideos!=null&&i<mmVideos.size();i++){
									MMVideo video=mmVideos.get(i);
									boolean isRemove=true;
									for(int j=0;j<mmvideoResourceFiles.size();j++){
										// For example, a video with id 12 becomes "12" and is kept
										// only if the list holds "12".
										if((video.id+"").equals(mmvideoResourceFiles.get(j))){
											isRemove=false;
											break;
										}
									}
									if(isRemove){
										mmVideos.remove(i);
										Logger.logD(TAG,Consts.LOG_DB_SYNC,"handleDownloadMMVideoDb->remove id={}",video.id);
										// Steps back after a removal so the element shifted into
										// slot i is checked too; without it, each entry that
										// follows a removed one would be skipped.
										i--;
									}
								}
							}
							requestMMVideoResourceFilesTask=null;
						} catch (Exception e) {
							Logger.logE(TAG,Consts.LOG_DB_SYNC,"handleMessage->error in requestMMVideoResourceFilesTask.get() e={}",e.getMessage());
							e.printStackTrace();
						}
					}
				
					
					 // Sent even when the read returned null, so setAdapter decides between the
					 // grid and the empty-data error.
					 mHandler.sendEmptyMessage(R.id.handle_mm_live_show_mmvideo_list);
			
				
				}
			});
		}else if(msg.arg1==10){
			showResNotFound();
		}else{
			showError(R.string.tip_resource_failed);
		}
		 resRefreshView.closeWaitingView();
	
	}

	
	@Override
	public void onClick(View v) {
		// Back finishes the host activity; the error image restarts a full load with the loading
		// view.
		switch (v.getId()) {
		case R.id.id_tab_mmlive_back:
			 getActivity().finish();
			break;
		case R.id.id_tab_mmlive_error:
			if(NetworkManager.getInstance().isDifiNetwork()){
				initData();
			}else{
				initData();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Swallows exceptions from cancelling so that onDestroy still reaches super.onDestroy.
	 */
	private void uninit(){
		try {
			cacelFuterTask();
		} catch (Exception e) {
			Logger.logI(TAG,"log_player","uninit->exception");
			if(e!=null)
			e.printStackTrace();
		}
	}
	private void cacelFuterTask(){
		if(readDbFuture!=null){
			// Passing true interrupts the job if it is already running.
			readDbFuture.cancel(true);
		}
		if(downloadDbTask!=null){
			downloadDbTask.cancel(true);
		}
	}
	private void closeLoading(){
		if(loading!=null){
			Logger.logI(TAG,Consts.LOG_VIDEO,"removeLoading");
			loading.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Restarts a load by cancelling the previous queue job and resource request, clearing the old
	 * ids and submitting new jobs. The resource request runs only on the Difi network; otherwise
	 * its future becomes null, so the read step skips filtering.
	 */
	private void downloadDbAsyn() {
		if(downloadDbTask!=null){
			downloadDbTask.cancel(true);
			Logger.logI(TAG,Consts.LOG_VIDEO,"initData->cancel last download task");
			
		}
		
		downloadDbTask=ThreadPool.getInstance().submitTask(new Runnable() {
			
			@Override
			public void run() {
				downloadMMVideoDb();
				
			}
		});
		
		if(requestMMVideoResourceFilesTask!=null){
			requestMMVideoResourceFilesTask.cancel(true);
		}
		mmvideoResourceFiles=null;
		if(NetworkManager.getInstance().isDifiNetwork()){
			// The callable's result is later cast to ArrayList<String> in the read step.
			requestMMVideoResourceFilesTask=ThreadPool.getInstance().submitTask(new GetResourceFilesCallable(RequestHelper.GET_MMVIDEO_FILES));;
		}else{
			requestMMVideoResourceFilesTask=null;
		}
	}
	
	/**
	 * Differs from the touch refresh only in first switching to the loading view.
	 */
	private void initData(){
		Logger.logI(TAG,Consts.LOG_VIDEO,"initData->begin ");
		showLoading();
		downloadDbAsyn();
		
	}
	
	/**
	 * Runs on a pool thread. It opens "db_live" with version 5, the same file the download writes.
	 * It then queries every MMVideo row ordered by sort_no and returns null if any step throws.
	 * The database is closed in finally on every path.
	 */
	private List<MMVideo> readMMVideoFromDb(){//在线程中运行
		Logger.logI(TAG,"log_player","readMMVideoFromDb-> begin");
		List<MMVideo> mmVideos =null;
		String dbName= "db_live";
		DBManager dbm = DBManager.create(getActivity(), dbName, 5);
		try {
			Dao dao = dbm.createDao(MMVideo.class);
			dbm.open();
			  mmVideos= dao.queryByCondition(dao.newCondBuilder().order("sort_no", true));
		} catch (Exception e) {
			Logger.logE(TAG,"log_player","readMMVideoFromDb-> Exception:e={}",e==null ? "Null" : e.getStackTrace());
			if(e!=null)
			e.printStackTrace();
		}finally{
			dbm.close();
		}
		Logger.logI(TAG,"log_player","readMMVideoFromDb-> mmVideos.size={}",mmVideos==null ? "Null" : mmVideos.size());
		return mmVideos;
	}
	
	/**
	 * Runs on the handler after the show message. It clears the request state so the next refresh
	 * starts fresh. A non-empty list gets a new adapter and re-enables the refresh touch view; a
	 * null or empty list shows the download-empty error.
	 */
	private void setAdapter(){
		readDbFuture=null;
		requestMMVideoResourceFilesTask=null;
		mmvideoResourceFiles=null;
		closeLoading();
		 if(mmVideos!=null&&mmVideos.size()>0){
			 resRefreshView.touchView.setClickable(true);
			 resNotFound.setVisibility(View.INVISIBLE);
			Logger.logI(TAG,Consts.LOG_VIDEO,"setAdapter->videos.size={}",mmVideos.size());
			 gridView.setAdapter(new GridViewAdapter(getActivity(),mmVideos));
			 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The click handler reads the item from the adapter, which keeps the list
						// that is shown until the next refresh sets a new adapter.
						MMVideo video=(MMVideo) parent.getItemAtPosition(position);
						Intent intent = new Intent(getActivity(), MMLiveInfoActivity.class);
						intent.putExtra("mmVideo", video);
						getActivity().startActivity(intent);
						// Reports the click with the id as a string and the video name.
						UmengLog.clickMMVideo(video.id+"",video.name);
					}
				});
			
		}else{
			Logger.logE(TAG,Consts.LOG_VIDEO,"setAdapter-> videos== null or videdos.size=0");
			showError(R.string.tip_resource_download_empty);
		}
	}
	/**
	 * Hides the grid, loading and not-found views and shows the retry image. It disables the
	 * refresh touch view until a later successful setAdapter enables it again.
	 */
	private void showError(int stringId){
		if(loading!=null){
			Logger.logE(TAG,Consts.LOG_VIDEO,"showError");
			loading.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.INVISIBLE);
			errorText.setVisibility(View.VISIBLE);
			resRefreshView.touchView.setClickable(false);
			resNotFound.setVisibility(View.INVISIBLE);
		}
	}
	private void showLoading(){
		Logger.logI(TAG,Consts.LOG_VIDEO,"showLoading");
		loading.setTip(R.string.tip_resource_mmlive_watting);
		loading.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Used for download result 10; unlike showError, it leaves the refresh touch view as it was.
	 */
	private void showResNotFound(){
		if(loading!=null){
			Logger.logE(TAG,Consts.LOG_VIDEO,"showError");
			loading.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.INVISIBLE);
			errorText.setVisibility(View.INVISIBLE);
			resNotFound.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void initFragmentView(View rootView) {
		// When offline at start, only the error image is shown and no load or touch listener is
		// set up; a tap on the image starts the load through onClick.
		if(!NetworkManager.getInstance().isLinked()){
			errorText.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
		}else{
			resRefreshView.setTag("mmvideo");
			resRefreshView.touchView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN triggers a refresh; returning true consumes every event, so
					// each press starts exactly one refresh.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						NetworkManager.getInstance().isNetChange.put("mmvideo", false);
						errorText.setVisibility(View.INVISIBLE);
						resRefreshView.showWaitingView();
						// Skips showLoading, so the current grid stays visible while the waiting
						// view is shown.
						downloadDbAsyn();
					}
					return true;
				}
			});
			initData();
		}
	}



	/**
	 * Wraps the list passed in by setAdapter, and row positions double as item ids.
	 */
	class GridViewAdapter extends BaseAdapter{
		List<MMVideo> videos ;
		public GridViewAdapter(Context context,List<MMVideo> videos) {
			this.videos = videos;
		}
		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater)getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mm_video_list, null);

				holder = new MyHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}

				
			setVideoView(videos.get(position), holder);
			return convertView;
		}

		/**
		 * ImageLoader fills the image asynchronously with the shared options. The badge shows only
		 * when the type equals "新秀", and GONE removes its space otherwise.
		 */
		private void setVideoView(MMVideo mmVideo, MyHolder holder) {
			
			ImageLoader.getInstance().displayImage(mmVideo.getImageUrl(), holder.mmLiveImg, options, null);
			holder.mmLiveName.setText(mmVideo.getName());
			holder.mmLiveNum.setText(mmVideo.getAmount()+"");
			if(mmVideo.getType().equals("新秀")){
				holder.imageFresh.setVisibility(View.VISIBLE);
			 }else{
				holder.imageFresh.setVisibility(View.GONE);
			 }
			
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_video_fragment);
		
	}
	
	/**
	 * Cancels pending futures before the base class teardown.
	 */
	@Override
	public void onDestroy() {
		uninit();
		super.onDestroy();
		
	}
	
/**
 * Holds one row's views; its fields carry the ViewInject ids of the mm_video_list layout, and the
 * row view is handed to BaseHolder.
 */
class MyHolder extends BaseHolder{

		
		@ViewInject(id = R.id.mmlive_list_item_img)
		public ImageView mmLiveImg;
		
		@ViewInject(id = R.id.mmlive_list_item_name)
		public  TextView mmLiveName;
		
		@ViewInject(id = R.id.mmlive_list_item_num)
		public TextView mmLiveNum;
		
		@ViewInject(id =R.id.video_item_fresh)
		public  ImageView imageFresh;

		
		public MyHolder(View view) {
			super(view);
		}
		
	}
}
