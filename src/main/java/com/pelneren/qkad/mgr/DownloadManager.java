/*
 * Queues APK downloads for ad entries, runs at most three at a time through an HTTP client, keeps
 * each task's status in a database table keyed by download URL, and posts status-bar
 * notifications. Tasks enter through addDownloadTask, or in init when unfinished rows are
 * restored. Each task is wrapped in a file response handler whose callbacks move it between the
 * waiting queue and the downloading, paused and error lists, and update its stored status.
 * Transfers are started only by dealDownload, which runs when sendExcuteDownload posts
 * EVENT_START_DOWNLOAD. A package-added receiver, registered in init and unregistered in exit,
 * matches newly installed packages to ad data and logs the installs.
 */
package com.pelneren.qkad.mgr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.pelneren.qkad.R;
import com.pelneren.qkad.activity.MyAppFragmentActivity;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.config.ProtalHelper;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.data.DownloadData;
import com.pelneren.qkad.download.DownLoadCallback;
import com.pelneren.qkad.download.DownloadHelper;
import com.pelneren.qkad.http.AsyncHttpClient;
import com.pelneren.qkad.http.AsyncHttpResponseHandler;
import com.pelneren.qkad.http.FileHttpResponseHandler;
import com.pelneren.qkad.mgr.base.BaseManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.mgr.base.Singleton;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.util.UtilHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

@Singleton
public class DownloadManager extends BaseManager {
	private static final String TAG = "downloadMgr";
	private static final String MOD = MODS.MGR + "";

	/**
	 * Receives start, progress, pause, failure, success and finish messages keyed by URL; every
	 * use checks for null, so no listener is needed.
	 */
	private DownLoadCallback mDownLoadCallback;
	/**
	 * Notified only from the package receiver, once an installed package matches an ad.
	 */
	private DownLoadCallback mDownloadedCallBack;
	private AsyncHttpClient mSyncHttpClient;
	/**
	 * Handlers not yet started, in FIFO order; dealDownload polls from the head.
	 */
	private WaitQueue mWaitQueue;
	private ADManager mADMgr;
	/**
	 * Handlers with a running transfer; dealDownload keeps its size at or below
	 * MAX_DOWNLOAD_THREAD_COUNT.
	 */
	private List<AsyncHttpResponseHandler> mDownloadinghandlers;
	private List<AsyncHttpResponseHandler> mPausinghandlers;
	private List<AsyncHttpResponseHandler> mErrorhandlers;
	/**
	 * Live handlers keyed by download URL; pause, continue, delete and restart find their handler
	 * here, and a successful download removes its entry.
	 */
	private Map<String, AsyncHttpResponseHandler> mAllMap;
	private DBDataManager mDBMgr;
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;  

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {  
				Trace.logI(MOD, TAG, "receiver app install:{}", intent.getDataString());  
				if(intent.getDataString()!= null && intent.getDataString().length() >0){
					String pkgName = UtilHelper.filterPrefixByInstallIntent(intent.getDataString());
					// Only packages that resolve to ad data get their download row deleted and an
					// install logged with flag 1; other packages are ignored.
					ADData  test = mADMgr.getADDataByPkgName(pkgName);
					if(test == null){
						Trace.logV(MOD, TAG, "Not Qk ad,ingro...");
					}else{
						Trace.logV(MOD, TAG, "Find Qk ad need add log,and delete db data adid:{}",test.adid);
						mDBMgr.deleteDownloadDataByADId(test.adid);
						mADMgr.addInstallLog(test,1);
						if (mDownloadedCallBack != null) {
							mDownloadedCallBack.onInstall();
						}
					}
				}
			}
		}  
	};
	private static final int EVENT_START_DOWNLOAD = 1;
	
	/**
	 * EVENT_START_DOWNLOAD is the only path to dealDownload, and it is reached through
	 * sendExcuteDownload.
	 */
	@Override
	protected void onMessage(int what, Object msg) {
		super.onMessage(what, msg);
		switch (what) {
		case EVENT_START_DOWNLOAD:
			dealDownload();
			break;
		}
	}
	
	/**
	 * Rebuilds the in-memory state from database rows that are not yet downloaded and creates
	 * every collection, so it must run before any task method.
	 */
	private void initDownloadQueue(){
		mWaitQueue = new WaitQueue();
		mDownloadinghandlers =  new ArrayList<AsyncHttpResponseHandler>();
		mPausinghandlers =  new ArrayList<AsyncHttpResponseHandler>();
		mErrorhandlers = new ArrayList<AsyncHttpResponseHandler>();
		mAllMap = new HashMap<String, AsyncHttpResponseHandler>();
		List<DownloadData> dataList = mDBMgr.getUnDownloadedData();
		if(dataList != null && dataList.size() >0){
			Trace.logV(MOD, TAG, "initDownloadQueue find undownload data num:{}",dataList.size());
			for(DownloadData data:dataList){
				AsyncHttpResponseHandler handler = buildAsyncHttpResponseHandler(data.dlUrl, data.dlName);
				mAllMap.put(data.dlUrl, handler);
				// 0/1: waiting or downloading, 3: failed, 4: paused
				switch (data.dlStatus) {
				// A row stored as downloading has no running transfer at this point, because the
				// downloading list starts empty, so it is queued again with the waiting rows.
				case DownloadData.DL_STATUS_WAITING:
				case DownloadData.DL_STATUS_DOWNLOADING:
					mWaitQueue.offer(handler);
					break;
				case DownloadData.DL_STATUS_DOWNLOAD_PAUSE:
					mPausinghandlers.add(handler);
					break;
				case DownloadData.DL_STATUS_DOWNLOAD_FAILED:
					mErrorhandlers.add(handler);
					break;
				// Other statuses get only a map entry, so they can still be found by URL.
				default:
					break;
				}
			}
			if(mWaitQueue.size() >0){
				sendExcuteDownload();
			}
		}else{
			Trace.logV(MOD, TAG, "initDownloadQueue not find data...");
		}
	}
	
	private class WaitQueue{
		private Queue<AsyncHttpResponseHandler> handlerQueue;
		public WaitQueue(){
			handlerQueue = new LinkedList<AsyncHttpResponseHandler>();
		}
		
		public void offer(AsyncHttpResponseHandler handle){
			handlerQueue.offer(handle);
		}
		
		public AsyncHttpResponseHandler poll(){
			return handlerQueue.poll();
		}
		
		public int size(){
			return handlerQueue.size();
		}
		
		public AsyncHttpResponseHandler get(int index){
			// Returns null for an index past the end; a negative index reaches LinkedList.get and
			// throws.
			return index>=size()?null:((LinkedList<AsyncHttpResponseHandler>)handlerQueue).get(index);
		}
		
		public boolean remove(int index){
			return handlerQueue.remove(get(index));
		}
		
		public boolean remove(AsyncHttpResponseHandler handler){
			// Returns true when the handler is not queued, so true means it is absent afterward,
			// not that something was removed.
			return handlerQueue.contains(handler)?handlerQueue.remove(handler):true;
		}
		
	}
	
	/**
	 * Returns true only when a new row and handler were created; an invalid URL or an existing row
	 * gives false. The lock is shared with completehandler.
	 */
	public boolean addDownloadTask(String adid,String iconUrl,String dlUrl,String dlName, int adMainId){
		synchronized (this) {
			boolean needDownload = true;
			if(dlUrl == null || dlUrl.length() <=0){
				Trace.logW(MOD, TAG, "addDownloadTask but download url is not valid,adid:{}",adid);
				needDownload = false;
			}else{
				// A URL without an http: or https: scheme is resolved through ProtalHelper first,
				// so the resolved URL becomes the database key and the map key.
				if(!dlUrl.contains("http:") && !dlUrl.contains("https:")){
					dlUrl = ProtalHelper.fillADDataUrl(dlUrl);
				}
				Trace.logV(MOD, TAG, "addDownloadTask apkName:{},adid:{},dlUrl:{}",dlName,adid,dlUrl);
				// The database row, not the map, decides whether the task already exists.
				DownloadData item = mDBMgr.getDownloadData(dlUrl);
				if(item == null){
					AsyncHttpResponseHandler handler = buildAsyncHttpResponseHandler(dlUrl, dlName);
					mWaitQueue.offer(handler);
					mAllMap.put(dlUrl, handler);
					DownloadData downloadData = new DownloadData();
					downloadData.dlId = adid;
					downloadData.dlName = dlName;
					downloadData.dlIsBg = false;
					downloadData.dlStatus = DownloadData.DL_STATUS_WAITING;
					downloadData.dlUrl = dlUrl;
					downloadData.iconUrl = iconUrl;
					downloadData.adMainId = adMainId;
					mDBMgr.addDownloadData(downloadData);
					Trace.logV(MOD, TAG, "addDownloadTask Add new DownloadTask.. adid:{}", adid);
					// New tasks post the notification with no ticker text; existing tasks below
					// get a ticker with their name.
					sendExcuteDownload();
				}else{
					Trace.logV(MOD, TAG, "addDownloadTask update DownloadTask:{}",adid);
					showNotifyDownloadMessage(item.dlName);
					int currDlStatus = item.dlStatus;
					switch (currDlStatus){
					case DownloadData.DL_STATUS_WAITING:
					case DownloadData.DL_STATUS_DOWNLOADING:
					// Queued, running and finished tasks are left unchanged.
					case DownloadData.DL_STATUS_DOWNLOADED:
						Trace.logV(MOD, TAG, "addDownloadData task exist,and downloading ,noting to do ...",currDlStatus);
						needDownload = false;
						break;
					case DownloadData.DL_STATUS_DOWNLOAD_FAILED:
						Trace.logV(MOD, TAG, "addDownloadData task exist currStatus is failed,need restart,dlName:{}",item.dlName);
						// A failed task is restarted with a fresh handler and its partial files
						// removed; the row is kept.
						reStartDownloadTask(item.dlUrl, item.dlName);
						needDownload = false;
						break;
					case DownloadData.DL_STATUS_DOWNLOAD_PAUSE:
						Trace.logV(MOD, TAG, "addDownloadData task exist currStatus is pause,need continu,dlName:{}",item.dlName);
						// A paused task reuses its existing handler and resumes from the queue.
						continuDownloadTask(item.dlUrl, item.dlName);
						needDownload = false;
						break;
					default:
						needDownload = false;
						break;
					}
				}
			}
			return needDownload;
		}
	}

	/**
	 * Interrupts the transfer, drops the handler from the queue, the downloading list and the map,
	 * then deletes the APK and temp files by name even when no handler was found; removeData also
	 * deletes the row.
	 */
	private void deleteDownloadHandler(String dlUrl,String dlName,boolean removeData){
		AsyncHttpResponseHandler handler = getDownloadHandle(dlUrl);
		if (handler != null) {
			Trace.logD(MOD, TAG, "deleteDownloadHandler handler name:{}",dlName);
			((FileHttpResponseHandler) handler).setInterrupt(true);
			File tempFile = ((FileHttpResponseHandler) handler).getTempFile();
			if(tempFile.exists()){
				tempFile.delete();
			}
			if(mDownloadinghandlers.contains(handler)){
				mDownloadinghandlers.remove(handler);
			}
			mWaitQueue.remove(handler);
			mAllMap.remove(dlUrl);
		} else {
			Trace.logW(MOD, TAG, "deleteDownloadHandler but not fing handler name:{}",dlName);
		}

		if (removeData) {
			mDBMgr.deleteDownloadData(dlUrl);
		}
		
		File f = new File(DownloadHelper.buildApkFileName(mContext, dlName));
		if(f.exists()){
			f.delete();
		}
		
		File f2 = new File(DownloadHelper.buildApkTempFileName(mContext, dlName));
		if(f2.exists()){
			f2.delete();
		}
		// Removing a running task frees a slot, so queued work is started.
		if(mWaitQueue.size() >0){
			sendExcuteDownload();
		}
	}
	
	/**
	 * Returns the versionName of the finished APK, or an empty string when the file is missing,
	 * cannot be parsed or the lookup throws.
	 */
	public String getDownloadedApkVersion(String apkName){
		String vCode = "";
		File f = new File(DownloadHelper.buildApkFileName(mContext, apkName));
		if(!f.exists()){
			vCode = "";
		}else{
			try {
				PackageInfo pkgInfo = mContext.getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(),0);
				if(pkgInfo == null){
					return "";
				}
				vCode = pkgInfo.versionName;
			} catch (Exception e) {
				Trace.logW(MOD, TAG, "getDownloadedApkVersion ERR:{}",e.getMessage());
				vCode = "";
			}
		}
		return vCode;
	}
	
	/**
	 * True only when PackageManager can read the file as an archive; a null path, a null result or
	 * an exception gives false.
	 */
	public boolean isFileCanBeParsedAsApk(String file){
		boolean result = false;
		if(file != null){
			try {
				PackageInfo pkgInfo = mContext.getPackageManager().getPackageArchiveInfo(file, 0);
				if(pkgInfo != null){
					result = true;
				}else{
					result = false;
				}
			} catch (Exception e) {
				Trace.printStackTrace(e);
			}
		}
		return result;
	}
	
    /**
     * Returns null when the archive cannot be read, the lookup throws, or the icon is not a
     * BitmapDrawable, since that ClassCastException is caught here too.
     */
    public static Bitmap getAppIcon(Context context, String apkPath) {
        Bitmap bitmap = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (info == null)
                return null;
            ApplicationInfo appInfo = info.applicationInfo;
            if (Build.VERSION.SDK_INT >= 8) {
                // Pointing both source paths at the archive lets the icon be loaded from the
                // uninstalled file.
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;
            }
            Drawable icon = pm.getApplicationIcon(appInfo);
            bitmap = ((BitmapDrawable) icon).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

	/**
	 * With deleteDbData the row is removed; otherwise only a row still marked downloading becomes
	 * downloaded with a fresh create time. The finish message is sent only if the handler was in
	 * the downloading list.
	 */
	private void completehandler(AsyncHttpResponseHandler handler,boolean deleteDbData){
		synchronized(this){
			FileHttpResponseHandler hanle = ((FileHttpResponseHandler) handler);
			if(deleteDbData){
				mDBMgr.deleteDownloadData(hanle.getUrl());
			}else{
				DownloadData downloadData = mDBMgr.getDownloadData(hanle.getUrl());
				if(downloadData != null){
					if(downloadData.dlStatus == DownloadData.DL_STATUS_DOWNLOADING){
						downloadData.dlStatus = DownloadData.DL_STATUS_DOWNLOADED;
						downloadData.dlCreateTime = System.currentTimeMillis();
						mDBMgr.updateDownloadData(downloadData, hanle.getUrl());
					}
				}
			}
			if(mDownloadinghandlers.contains(handler)){
				mDownloadinghandlers.remove(handler);
				if(mDownLoadCallback != null){
					mDownLoadCallback.sendFinishMessage(((FileHttpResponseHandler)handler).getUrl());
				}
			}
		}

	}

	public DownloadManager(Context context) {
		super(context, false);
	}

	/**
	 * Builds the handler for one URL and name; its callbacks report to mDownLoadCallback and keep
	 * the lists and stored status in step.
	 */
	private AsyncHttpResponseHandler buildAsyncHttpResponseHandler(final String url, final String name){
		AsyncHttpResponseHandler handler = new FileHttpResponseHandler(mContext, url, name) {
			@Override
			public void onStart() {
				Trace.logV(MOD, TAG, "==> onStart name:{}",getApkName());
				if (mDownLoadCallback != null) {
					mDownLoadCallback.sendStartMessage(getUrl());
				}
			}

			@Override
			public void onSuccess(String str) {
				// Success goes through APK validation before the task counts as finished.
				dealDownloadSuccess(this);
			}

			@Override
			public void onProgress(long currentSize,long totalSize, long speed) {
				super.onProgress(currentSize, totalSize, speed);
				if(mDownLoadCallback != null){
					// Forwards every progress tick with the current size, total size and speed.
					mDownLoadCallback.sendLoadMessage(this.getUrl(),currentSize,totalSize,speed);
				}
			}

			@Override
			public void onGetTotalSize(long totalSize) {
				Trace.logV(MOD, TAG, "onGetTotalSize is call :{},name:{}",totalSize,getApkName());
				DownloadData downloadData = mDBMgr.getDownloadData(this.getUrl());
				if(downloadData != null){
					// Writes the total size only when it changed, avoiding one database write per
					// call.
					if(downloadData.totalSize != totalSize){
						downloadData.totalSize = totalSize;
						mDBMgr.updateDownloadData(downloadData, this.getUrl());
					}
				}
			}

			@Override
			public void onPause() {
				Trace.logV(MOD, TAG, "==> onPause name:{}}",this.getApkName());
				// Only reports the pause; pauseDownloadTask has already moved the handler between
				// lists.
				if (mDownLoadCallback != null) {
					mDownLoadCallback.sendPauseMessage(this.getUrl());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Trace.logW(MOD, TAG, "==> onFailure :{},name:{}",error ,getApkName());
				// A null error sends no failure message, but the list and status changes below
				// still happen.
				if (error != null) {
					if (mDownLoadCallback != null) {
						mDownLoadCallback.sendFailureMessage(this.getUrl(),error.getMessage());
					}
				}
				// remove is true only for a handler that was running, so a failure after pause or
				// delete has already taken it out and does not mark it failed.
				if (mDownloadinghandlers.remove(this)) {
					mErrorhandlers.add(this);
					updateDownload(getUrl(),DownloadData.DL_STATUS_DOWNLOAD_FAILED);
					if(mWaitQueue.size() >0){
						sendExcuteDownload();
					}
				}
			}

			@Override
			public void onFinish() {
				Trace.logV(MOD, TAG, "==> onFinish name:{}",this.getApkName());
			}
		};
		
		return handler;
	}	 
	
	/**
	 * Starts at most one transfer per message and posts another while slots and queued work
	 * remain. With 0 running and 5 waiting, three messages start three transfers; the last two
	 * wait until a success, failure, pause or delete frees a slot.
	 */
	private void dealDownload(){
		if(this.mDownloadinghandlers.size() >= MAX_DOWNLOAD_THREAD_COUNT){
			Trace.logI(MOD, TAG, "do not start download because over max counts!!!");
		}else{
			FileHttpResponseHandler handle = (FileHttpResponseHandler) mWaitQueue.poll();
			if(handle==null){
				Trace.logI(MOD, TAG, "do not start download because there have nothing to down!!!");
			}else{
				Trace.logV(MOD, TAG, "dealDownload start to download name:{}",handle.getApkName());
				mSyncHttpClient.download(handle.getUrl(), handle);
				mDownloadinghandlers.add(handle);
				if(mDownloadinghandlers.size() < MAX_DOWNLOAD_THREAD_COUNT && mWaitQueue.size()>0){
					sendExcuteDownload();
				}
			}
		}
	}
	
	private void dealDownloadSuccess(FileHttpResponseHandler handle){
		// A finished file that does not parse as an APK is handled like a failed download, with
		// the message "File parse Err!!!".
		boolean isApkValid = isFileCanBeParsedAsApk(handle.getFile().getAbsolutePath());
		if(isApkValid == false){
			Trace.logW(MOD, TAG, "dealDownloadSuccess but file not parse maybe Err ,name:{}",handle.getApkName());
			if(mDownLoadCallback != null){
				mDownLoadCallback.sendFailureMessage(handle.getUrl(), "File parse Err!!!");
			}
			mDownloadinghandlers.remove(handle);
			mErrorhandlers.add(handle);
			updateDownload(handle.getUrl(),DownloadData.DL_STATUS_DOWNLOAD_FAILED);
			if(mWaitQueue.size() >0){
				sendExcuteDownload();
			}
		}else{
			Trace.logD(MOD, TAG, "==> Download success name:{}",handle.getApkName());
			updateDownload(handle.getUrl(),DownloadData.DL_STATUS_DOWNLOADED);
			if (mDownLoadCallback != null) {
				mDownLoadCallback.sendSuccessMessage(handle.getUrl(),handle.getTotalSize(),handle.getFile());
			}
			mDownloadinghandlers.remove(handle);
			// The handler leaves the map, so later pause or continue calls for this URL find
			// nothing; the row stays, marked downloaded.
			mAllMap.remove(handle.getUrl());
			if(mWaitQueue.size() >0){
				sendExcuteDownload();
			}
			// The ad log and install notification depend on the row still existing, and the row
			// supplies adMainId.
			DownloadData downLoadData = mDBMgr.getDownloadData(handle.getUrl());
			if(downLoadData != null){
				mADMgr.addDownloadedLog(downLoadData.adMainId);
				showDownloadedTip(handle.getFile());
			}
		}

	}
	
	private AsyncHttpResponseHandler getDownloadHandle(String url){
		return mAllMap.get(url);
	}
	
	
	/**
	 * Refreshes the ongoing-download notification without a ticker, then posts the start event.
	 */
	private void sendExcuteDownload(){
		showNotifyDownloadMessage(null);
		sendMessage(EVENT_START_DOWNLOAD);
	}
	
	/**
	 * Always uses notification id 0, so each call replaces the previous one; ticker text and time
	 * are set only for a non-empty name.
	 */
	private void showNotifyDownloadMessage(String toastString){
		NotificationManager mn = (NotificationManager)(mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		int id =0;
        Notification notice = new Notification();
		// 设置statusbar显示的icon
		notice.icon = R.drawable.ad_notify;
		if(toastString != null && toastString.length()>0){
			notice.tickerText = toastString+" 开始下载喽~";
			// 设置statusbar显示的文字信息
			notice.when = System.currentTimeMillis();
		}
        
        // Tapping the notification opens MyAppFragmentActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, new Intent(mContext, MyAppFragmentActivity.class), 0);


        // 设置notification发生时同时发生的动作
        notice.flags = Notification.FLAG_AUTO_CANCEL;
        
        // 设置通知显示的参数
        notice.setLatestEventInfo(mContext, "当前有任务正在下载", "点击查看详细情况！", contentIntent);
        
        mn.notify(id,notice);
		
	}
	
	/**
	 * Does nothing when no row exists for the URL.
	 */
	private void updateDownload(String dlUrl,int dlStatus){
		DownloadData downloadData = mDBMgr.getDownloadData(dlUrl);
		if(downloadData != null){
			downloadData.dlStatus = dlStatus;
			mDBMgr.updateDownloadData(downloadData, dlUrl);
		}
	}
	
	/**
	 * Clears the interrupt flag and requeues the same handler at the tail with waiting status; any
	 * handler found in the map is requeued, whatever list it is in.
	 */
	public void continuDownloadTask(String url,String name){
		AsyncHttpResponseHandler handler = getDownloadHandle(url);
		if (handler == null) {
			Trace.logW(MOD, TAG, "continuDownloadTask but not fing handler name:{}",name);
		} else {
			Trace.logD(MOD, TAG, "continuDownloadTask handler name:{}",name);
			((FileHttpResponseHandler)handler).setInterrupt(false);
			updateDownload(((FileHttpResponseHandler) handler).getUrl(),DownloadData.DL_STATUS_WAITING);
			mWaitQueue.offer(handler);
			mPausinghandlers.remove(handler);
			sendExcuteDownload();
		}
	}
	
	/**
	 * The public variant also deletes the database row.
	 */
	public void deleteDownloadHandler(String url,String name){
		this.deleteDownloadHandler(url, name, true);
	}
	
	@Override
	public void exit(){
		super.exit();
		UtilHelper.unregisterReceiverDirect(mContext,mReceiver); 
	}
	
	public List<DownloadData> getAllDownloadData(){
		return mDBMgr.getAllDownloadData();
	}
	
	public DownloadData getDownloadData(String dlUrl){
		return mDBMgr.getDownloadData(dlUrl);
	}

	public List<DownloadData> getDownloadedData(){
		return mDBMgr.getDownloadedData();
	}
	
	/**
	 * Bytes downloaded so far, read from the temp file length; 0 when there is no temp file.
	 */
	public long getDownloadingTempFileSize(String apkName){
		File temp = new File(DownloadHelper.buildApkTempFileName(mContext, apkName));
		return !temp.exists()?0:temp.length();
	}

	public List<DownloadData> getUnDownloadedData(){
		return mDBMgr.getUnDownloadedData();
	}
	
	@Override
	public void init() {
		// The database manager must be set before initDownloadQueue reads the stored rows.
		mDBMgr = ManagerPool.getMgr(DBDataManager.class);
		mSyncHttpClient = new AsyncHttpClient();
		mADMgr =  ManagerPool.getMgr(ADManager.class);
		initDownloadQueue();
		
	    IntentFilter filter = new IntentFilter();  
	    filter.addAction(Intent.ACTION_PACKAGE_ADDED);  
	    // Package-added broadcasts carry a package: data URI, so the filter needs this scheme to
	    // match.
	    filter.addDataScheme("package");  
	    UtilHelper.registerReceiverDirect(mContext,mReceiver, filter); 
	}
	
	public boolean isHaveDownloadedData(){
		return mDBMgr.getDownloadedDataCounts() >0 ;
	}

	/**
	 * Interrupts the transfer and moves the handler to the paused list, whether it was waiting or
	 * running; the freed slot lets the queue advance.
	 */
	public void pauseDownloadTask(String url,String name){
		AsyncHttpResponseHandler handler = getDownloadHandle(url);
		if (handler == null) {
			Trace.logW(MOD, TAG, "pauseDownloadTask but not fing handler name:{}",name);
		} else {
			Trace.logD(MOD, TAG, "pauseDownloadTask handler name:{}",name);
			((FileHttpResponseHandler) handler).setInterrupt(true);
			mPausinghandlers.add(handler);
			mWaitQueue.remove(handler);
			mDownloadinghandlers.remove(handler);
			updateDownload(((FileHttpResponseHandler) handler).getUrl(),DownloadData.DL_STATUS_DOWNLOAD_PAUSE);
			if(mWaitQueue.size() >0){
				sendExcuteDownload();
			}
		}
	}

	/**
	 * Clears the error entry first, because deleteDownloadHandler does not touch that list. It
	 * then deletes the files but keeps the row, and a fresh handler replaces the interrupted one
	 * in the map.
	 */
	public void reStartDownloadTask(String url,String name){
		mErrorhandlers.remove(getDownloadHandle(url));
		deleteDownloadHandler(url, name, false);
		updateDownload(url, DownloadData.DL_STATUS_WAITING);
		AsyncHttpResponseHandler handler = buildAsyncHttpResponseHandler(url, name);
		mWaitQueue.offer(handler);
		mAllMap.put(url, handler);
		sendExcuteDownload();
	}
	
	public void setDownloadCallBack(DownLoadCallback callBack) {
		this.mDownLoadCallback = callBack;
	}
	
	public void setDownloadedCallBack(DownLoadCallback callBack) {
		this.mDownloadedCallBack = callBack;
	}

	/**
	 * Posts notification id 1, separate from the download notification, so both can show at once;
	 * tapping opens the APK with the package-archive MIME type. The title swaps ".apk" for a
	 * space, so "game.apk" becomes "game ".
	 */
	public void showDownloadedTip(File file){
        Trace.logI(DownloadManager.TAG, "app Download", "appName={}", file.getName());
        if (file.exists()) {
			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent, 0);
            String title = file.getName().replace(".apk", " ");
			// 设置statusbar显示的icon
            Notification notice = new Notification.Builder(mContext)
                .setAutoCancel(true)
                .setTicker(title + "已完成，点击安装")
                .setContentTitle(title + "已下载完成")
                .setContentText("点击立即安装")
                .setContentIntent(pending)
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(getAppIcon(mContext, file.getAbsolutePath()))
                .setWhen(System.currentTimeMillis())
                .setOngoing(true).getNotification();
            NotificationManager mn = (NotificationManager)(mContext.getSystemService(Context.NOTIFICATION_SERVICE));
            mn.notify(1, notice);
		}
	}
	
	/**
	 * Starts the install and logs it with flag 0 only when the file exists.
	 */
	public void showInstallTip(int adMainId,File file){
		if (file.exists()) {
			UtilHelper.installApk(mContext, file);
			mADMgr.addInstallLog(adMainId,0);
		}
	}

	/**
	 * Finds adMainId through the row for the URL; nothing happens without a row.
	 */
	public void showInstallTip(String dlUrl,File file){
		DownloadData downloadData = mDBMgr.getDownloadData(dlUrl);
		if(downloadData != null){
			showInstallTip(downloadData.adMainId, file);
		}
	}
}
