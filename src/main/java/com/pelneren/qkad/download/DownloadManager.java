/*
 * Downloads files on a single background thread, with one handler per URL. Each handler sits in
 * one of three in-memory collections (queued, downloading, paused), and each task's state is
 * mirrored in a database table keyed by URL: status 1 is unfinished, 2 is done and 4 is paused.
 * The run loop takes queued handlers only while fewer than three are downloading and passes each
 * to the HTTP client's download. Handlers report back through completehandler and the callback.
 * Pause, continue and delete move handlers between the collections under the manager's lock and
 * update the rows; close stops the thread and drops the singleton.
 */
package com.pelneren.qkad.download;

import android.content.Context;

import com.pelneren.qkad.base.ormdb.ConditionBuilder;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.qkad.data.DownloadData;
import com.pelneren.qkad.http.AsyncHttpClient;
import com.pelneren.qkad.http.AsyncHttpResponseHandler;
import com.pelneren.qkad.http.FileHttpResponseHandler;
import com.pelneren.qkad.util.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadManager extends Thread{
	private static final String MOD="Download";
	private static final String TAG=MOD;
	/**
	 * Checked in HandlerQueue.poll against the size of mDownloadinghandlers.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT=3;
	
	/**
	 * Handlers move between this list, mhandlerQueue and mPausinghandlers; getHandler searches
	 * them in that order.
	 */
	private List<AsyncHttpResponseHandler> mDownloadinghandlers;
	
	private AsyncHttpClient syncHttpClient;
	
	private HandlerQueue mhandlerQueue;
	private Boolean isRunning=false;
	private Context mContext;
	private List<AsyncHttpResponseHandler> mPausinghandlers;
	private DownLoadCallback mDownLoadCallback;
	
	private DBManager mDBMgr;
	/**
	 * Rows are keyed by URL: every lookup, update and delete by id passes the handler's URL.
	 */
	private Dao<DownloadData> mDBTable;
	
	//初始化下载队列，将数据库记录的任务加入队列
	private void initQueue() {
		AsyncHttpResponseHandler handler;
		mhandlerQueue=new HandlerQueue();
		mDownloadinghandlers=new ArrayList<AsyncHttpResponseHandler>();
		mPausinghandlers=new ArrayList<AsyncHttpResponseHandler>();
		// Rows whose status is not 2 (unfinished or paused), ordered by creation time, so the
		// resumed queue follows that order.
		List<DownloadData> downloadingdata=getDownloadingData();
		if(downloadingdata!=null&&downloadingdata.size()>0){
			for(DownloadData data:downloadingdata){
				handler = newAsyncHttpResponseHandler(data.dlUrl, data.dlName);
				// Status 4 is the paused state written by pausehandler. A paused handler waits in
				// the paused list, any other is queued and the run loop lists it as downloading.
				if(data.dlStatus==4)
					mPausinghandlers.add(handler);
				else
					mhandlerQueue.offer(handler);
			}
			// The thread starts here only if there were rows to restore; otherwise addHandler
			// starts it with the first new task.
			startManage();
		}
	}
	//获得任务的handler。
	public synchronized FileHttpResponseHandler getHandler(String url){
		for(int i=0;i<mDownloadinghandlers.size();i++){
			FileHttpResponseHandler handler=(FileHttpResponseHandler)mDownloadinghandlers.get(i);
			if(handler.getUrl().equals(url))
				return handler;
		}
		for(int j=0;j<mhandlerQueue.size();j++){
			FileHttpResponseHandler handler=(FileHttpResponseHandler)mhandlerQueue.get(j);
			if(handler.getUrl().equals(url))
				return handler;
		}
		for(int k=0;k<mPausinghandlers.size();k++){
			FileHttpResponseHandler handler=(FileHttpResponseHandler)mPausinghandlers.get(k);
			if(handler.getUrl().equals(url))
				return handler;
		}
		return null;
	}
	private static DownloadManager mInstance;
	/**
	 * Only the first caller's context is used; later contexts are ignored until close sets
	 * mInstance back to null.
	 */
	public static DownloadManager getDownloadManager(Context context){
		if(mInstance==null)
			mInstance=new DownloadManager(context);
		return mInstance;
	}

	public void addDownloadTask(int downloadType,String url, String apkname)
	{
		// hasHandler looks only at the downloading and queued lists; a paused or finished task is
		// caught by its existing row, so a URL already in the table in any status is never added
		// again.
		if(hasHandler(url)||mDBTable.queryById(url)!=null){
			//addDownloadTask但是该任务已经存在，返回
			Trace.logI(MOD, TAG, "addDownloadTask but this task is already exist.apkName:{}",apkname);
			return;
		}
		Trace.logI(MOD, TAG, "Add downloadTask apkName:{},url:{}",apkname,url);
		DownloadData dlData=new DownloadData();
		dlData.dlName=apkname;
		dlData.dlStatus=1;
		dlData.dlUrl=url;
		dlData.dlCreateTime=System.currentTimeMillis();
		// The row is inserted before the handler is queued, so completehandler and pausehandler
		// find it when they query by URL.
		mDBTable.insert(dlData);
		addHandler(newAsyncHttpResponseHandler(url, apkname));
	}
    private void addHandler(AsyncHttpResponseHandler handler){
    	synchronized (this) {
    	mhandlerQueue.offer(handler);
		// The thread has not been started yet when initQueue found nothing to resume, so the first
		// task starts it.
		if(!isAlive())
			startManage();
    	}
	}

	private void startManage() {
		isRunning=true;
   		start();
   		if(mDownLoadCallback!=null){
   		}
	}			
	
	private synchronized boolean hasHandler(String url){
		for(int i=0;i<mDownloadinghandlers.size();i++){
			if(((FileHttpResponseHandler)mDownloadinghandlers.get(i)).getUrl().equals(url))
				return true;
		}
		for(int j=0;j<mhandlerQueue.size();j++){
			if(((FileHttpResponseHandler)mhandlerQueue.get(j)).getUrl().equals(url))
				return true;
		}
		return false;
	}
	/**
	 * With delete the row is removed. Otherwise only a status-1 row becomes 2 with a fresh
	 * timestamp, so a row already paused (4) keeps its status. The finish message is sent only if
	 * the handler was still in the downloading list, and removing it frees a slot for poll.
	 */
	private void completehandler(AsyncHttpResponseHandler handler,boolean delete){
		synchronized (this) {
			FileHttpResponseHandler fhandler=(FileHttpResponseHandler)handler;
			if(delete){
				mDBTable.deleteById(fhandler.getUrl());
			}else{
				DownloadData dlData=mDBTable.queryById(fhandler.getUrl());
				if(dlData!=null&&dlData.dlStatus==1)
				{
					dlData.dlStatus=2;
					dlData.dlCreateTime=System.currentTimeMillis();
					mDBTable.updateByID(dlData, fhandler.getUrl());
				}
			}
			if(mDownloadinghandlers.contains(handler)){
				mDownloadinghandlers.remove(handler);
				if(mDownLoadCallback!=null)
					mDownLoadCallback.sendFinishMessage(((FileHttpResponseHandler)handler).getUrl());
			}
		}
	}
	@Override
	public void run() {
		super.run();
		while (isRunning) {
			FileHttpResponseHandler handler;
			// Blocks until fewer than MAX_DOWNLOAD_THREAD_COUNT handlers are downloading and one
			// is queued. isRunning is only rechecked after it returns. The lock is held, but poll
			// waits on it, so pause, continue and delete go on meanwhile.
			synchronized (this) {
			handler=(FileHttpResponseHandler)mhandlerQueue.poll();
			if(handler!=null){
				mDownloadinghandlers.add(handler);
				// Clears the interrupt set by an earlier pause, so a resumed handler can run
				// again.
				handler.setInterrupt(false);
			}
			}
			// Called outside the lock, so pause, delete and completehandler can take the lock
			// while a transfer is in progress.
			if(handler!=null)
				syncHttpClient.download(handler.getUrl(), handler);
		}
	}
	/**
	 * Queued handlers move to the paused list without any database change, so their rows stay at 1
	 * and a new manager queues them again. Running ones go through pausehandler, which sets their
	 * rows to 4.
	 */
	public void pauseAllHandler(){
		synchronized (this) {
			while(mhandlerQueue.size()>0){
				AsyncHttpResponseHandler handler=mhandlerQueue.get(0);
				mhandlerQueue.remove(handler);
				mPausinghandlers.add(handler);
			}
			// 倒序遍历，pausehandler会从列表中移除元素
			for(int i=mDownloadinghandlers.size()-1;i>=0;i--){
				AsyncHttpResponseHandler handler=mDownloadinghandlers.get(i);
			if(handler!=null)
				pausehandler(handler);
			}
		}
	}
	/**
	 * A URL with no handler gives null, which pausehandler ignores.
	 */
	public void pausehander(String url){
		synchronized (this) {
			pausehandler(getHandler(url));
		}
	}
	public void pausehandler(AsyncHttpResponseHandler handler) {
		synchronized (this) {
			if(handler!=null){
				//更新数据库任务状态
				FileHttpResponseHandler fhandler=(FileHttpResponseHandler)handler;
				Trace.logI(MOD, TAG, "Pause url:{}", fhandler.getUrl());
				DownloadData dlData=mDBTable.queryById(fhandler.getUrl());
				// A task whose row was deleted is gone and has nothing to pause.
				if(dlData==null)
					return;
				// Status 4 makes initQueue put this task in the paused list when a new manager
				// starts.
				dlData.dlStatus=4;
				mDBTable.updateByID(dlData, fhandler.getUrl());
				Trace.logI(MOD, TAG, "pause download name:{}",dlData.dlName);
				if(handler!=null){
				((FileHttpResponseHandler)handler).setInterrupt(true);
				mPausinghandlers.add(handler);
				// Removing it from the downloading list frees a slot, so poll can hand out the
				// next queued handler.
				mDownloadinghandlers.remove(handler);
				mhandlerQueue.remove(handler);
				}
			}
		}
	}
	/**
	 * Sets the row back to 1 and moves the handler to the tail of the queue. run clears its
	 * interrupt when it picks the handler up.
	 */
	public void continuehandler(AsyncHttpResponseHandler handler){
		synchronized (this) {
			if(handler!=null){
				//更新数据库内容
				FileHttpResponseHandler fhandler=(FileHttpResponseHandler)handler;
				Trace.logI(MOD, TAG, "continuehandler url:{}", fhandler.getUrl());
				DownloadData dlData=mDBTable.queryById(fhandler.getUrl());
				if(dlData==null)
					return;
				dlData.dlStatus=1;
				mDBTable.updateByID(dlData, fhandler.getUrl());
				Trace.logI(MOD, TAG, "continu download name:{}", dlData.dlName);
				if(handler!=null){
				mPausinghandlers.remove(handler);
				mhandlerQueue.offer(handler);
				}
			}
		}
	}
	public void continuehandler(String url) {
		continuehandler(getHandler(url));
	}
	/**
	 * 删除下载或已下载的任务及数据库数据
	 * @param url
	 * @param isDeleteDownloadedData 是否为删除下载完成的任务
	 * @param isDeletedAll 是否删除所有已下载或正在下载的任务
	 */
	private void deleteHandler(String url,boolean isDeleteDownloadedData,boolean isDeletedAll){
		synchronized (this) {
			Trace.logI(MOD, TAG, "deleHandler url:{},download type is downloaded:{},isDeletedAll:{}", 
					url,isDeleteDownloadedData,isDeletedAll);
			if(isDeletedAll){
				ConditionBuilder cond=mDBTable.newCondBuilder();
				if(isDeleteDownloadedData){
					// Downloaded means status 2; every other status (1 or 4) counts as
					// downloading.
					cond.where("=", "dl_status", 2);
				}else{
					cond.where("<>", "dl_status", 2);
				}
				mDBTable.deleteByCondition(cond);
			}else{
				if(url!=null)
				mDBTable.deleteById(url);
			}
			if(!isDeleteDownloadedData){
				if(!isDeletedAll)
				{
					boolean isDeleted=false;
					for(int i=0;i<mDownloadinghandlers.size();i++){
						FileHttpResponseHandler fhandler=(FileHttpResponseHandler)mDownloadinghandlers.get(i);
						if(fhandler!=null&&fhandler.getUrl().equals(url)){
							// Both the finished file and the temp file are removed, then
							// completehandler deletes the row again and sends the finish message.
							File file=fhandler.getFile();
							if(file.exists())
								file.delete();
							file=fhandler.getTempFile();
							if(file.exists())
								file.delete();
							fhandler.setInterrupt(true);
							completehandler(fhandler, true);
							isDeleted=true;
							break;
						}
					}
					// A handler that is not running has its files left in place; only its list
					// entries are dropped.
					if(!isDeleted){
						for(int i=0;i<mhandlerQueue.size();i++){
							FileHttpResponseHandler fhandler=(FileHttpResponseHandler)mhandlerQueue.get(i);
							if(fhandler!=null&&fhandler.getUrl().equals(url))
							{
								mhandlerQueue.remove(fhandler);
							}
						}
					}
					if(!isDeleted){
						for(int j=0;j<mPausinghandlers.size();j++){
							FileHttpResponseHandler fhandler=(FileHttpResponseHandler)mPausinghandlers.get(j);
							if(fhandler!=null&&fhandler.getUrl().equals(url))
							{
								mPausinghandlers.remove(fhandler);
							}
						}
					}
				}else{
					// Running transfers are stopped and queued ones dropped with the rows.
					for(AsyncHttpResponseHandler handler:mDownloadinghandlers)
						((FileHttpResponseHandler)handler).setInterrupt(true);
					while(mhandlerQueue.size()>0)
						mhandlerQueue.remove(0);
					mDownloadinghandlers.clear();
					mPausinghandlers.clear();
				}
			}
		} 
	}
	/**
	 * The four public deletes map onto the two flags: one or all, and downloading or downloaded.
	 */
	public void deleteDownloadingHandler(String url){
		deleteHandler(url, false, false);		
	}
	public void deleteAllDownloadingHandler() {
		deleteHandler(null, false, true);
	}
	public void deleteDownloadedHandler(String url) {
		deleteHandler(url, true, false);
	}
	public void deleteAllDownloadedHandler() {
		deleteHandler(null, true, true);
	}
	
	public void setDownLoadCallback(DownLoadCallback mDownLoadCallback) {
		this.mDownLoadCallback = mDownLoadCallback;
	}
	
	private DownloadManager(Context context){
		mInstance=this;
		// Opens database "ad_dl" at version 1 before initQueue reads it. initQueue may start the
		// thread before the constructor returns.
		mDBMgr=DBManager.create(context, "ad_dl", 1);
		mDBTable=mDBMgr.createDao(DownloadData.class);
		mDBMgr.open();
		mContext=context;
		syncHttpClient=new AsyncHttpClient();
		initQueue();
	}
	
	
	/**
	 * 创建http请求的文件下载Handler
	 */
	private AsyncHttpResponseHandler newAsyncHttpResponseHandler(String url,
			String fileName) {

		// Each handler reports back to this manager: onFinish marks the row done through
		// completehandler, and failures and progress go to the callback with the handler's URL.
		return new FileHttpResponseHandler(mContext, url, fileName) {
			@Override
			public void onFailure(Throwable error) {
				// A failure with a null error is not reported.
				if (error != null && mDownLoadCallback != null)
					mDownLoadCallback.sendFailureMessage(this.getUrl(),
							error.getMessage());
			}
			
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				Trace.logI(MOD, TAG, "onFinish");
				completehandler(this,false);
			}

			@Override
			public void onPause() {
				Trace.logI(MOD, TAG, "onPause url:{}", this.getUrl());
			}

			@Override
			public void onSuccess(String result) {
				Trace.logI(MOD, TAG, "onSuccess :{}", result);
				if(mDownLoadCallback!=null)
				{
				}
			}

			@Override
			public void onProgress(long downSize, long totalSize, long speed) {
				// The superclass progress handling runs first, then the values are forwarded
				// unchanged.
				super.onProgress(downSize, totalSize, speed);
				if (mDownLoadCallback != null){
					mDownLoadCallback.sendLoadMessage(this.getUrl(), downSize,
							totalSize, speed);
				}
			}
		};
	}
	
	public List<DownloadData> getDownloadedData(){
		if(mDBTable==null)
			return null;
		ConditionBuilder cond=mDBTable.newCondBuilder();
		// Status 2 rows only. Both queries return null if the table was never created.
		cond.where("=", "dl_status", 2).order("creat_time", true);
		List<DownloadData> dlData=mDBTable.queryByCondition(cond);
		return dlData;
	}
	public List<DownloadData> getDownloadingData(){
		if(mDBTable==null)
			return null;
		ConditionBuilder cond=mDBTable.newCondBuilder();
		cond.where("<>","dl_status",2).order("creat_time", true);
		List<DownloadData> dlData=mDBTable.queryByCondition(cond);
		return dlData;
	}
	public DownloadData getDownloadDataByUrl(String url){
		return mDBTable.queryById(url);
	}
	public void close() {
		// The flag is cleared before pausing so the run loop ends after its current poll, which
		// the interrupt ends at once. The next getDownloadManager makes a new manager, since a
		// thread starts only once.
		isRunning=false;
		// Running tasks are saved as paused (4), so the next manager restores them to the paused
		// list instead of the queue.
		pauseAllHandler();
		if(mDownLoadCallback!=null)
			mDownLoadCallback.sendStopMessage();
		mInstance=null;
		interrupt();
	}
    /**
     * FIFO list of handlers waiting for a slot. Index access works by casting the queue to the
     * LinkedList it was created as.
     */
    private class HandlerQueue {
		private Queue<AsyncHttpResponseHandler> handlerQueue;
	
		public HandlerQueue(){
			handlerQueue=new LinkedList<AsyncHttpResponseHandler>();
		}
		public AsyncHttpResponseHandler poll(){
				while (true) {
					// At most 3 downloads run at once. Otherwise it waits 1 s and checks again.
					if (mDownloadinghandlers.size() < MAX_DOWNLOAD_THREAD_COUNT) {
						AsyncHttpResponseHandler lsHandler=handlerQueue.poll();
						if(lsHandler!=null)
							return lsHandler;
					}
					
					try {
						// Waits on the manager's lock, which run holds, and so frees it meanwhile.
						DownloadManager.this.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt, as sent by close, ends the wait and returns null; run
						// skips a null handler and rechecks isRunning.
						return null;
					}
				}
		}
		public int size() {
			return handlerQueue.size();
		}
		public AsyncHttpResponseHandler get(int index){
			// An index at or past size gives null instead of an exception; a negative index still
			// throws from LinkedList.
			if(index>=size())
				return null;
			return ((LinkedList<AsyncHttpResponseHandler>)handlerQueue).get(index);
		}
		public void offer(AsyncHttpResponseHandler e) {
			handlerQueue.offer(e);
		}
		public boolean remove(AsyncHttpResponseHandler obj){
			return handlerQueue.remove(obj);
		}
		public boolean remove(int index){
			// Removes the first element equal to the one at index. An out-of-range index removes
			// nothing and returns false.
			return handlerQueue.remove(get(index));
		}

	}
	
	
}
