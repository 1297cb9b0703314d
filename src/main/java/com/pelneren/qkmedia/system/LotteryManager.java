/*
 * Downloads a lottery database file in the background, loads its LotteryInfo row and LotteryAwards
 * rows into memory, and then queues a download of the bill image. requestLotterySync queues a
 * DownloadFileTask that reports to mHandler and blocks on a CountDownLatch. handleMessage routes
 * the completion message to onDownloadDB, which stores the returned last-modified value, loads the
 * data and counts the latch down in its finally block. A caller that arrives while a latch is
 * still open waits on that same latch instead of starting a second download. isResNotFount is
 * shared between the waiting thread and the handler callback.
 */
package com.pelneren.qkmedia.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.LotteryAwards;
import com.pelneren.qkmedia.data.LotteryInfo;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.task.DownloadFileTask;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadHandler;
import com.pelneren.task.TaskManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class LotteryManager implements Handler.Callback{

	final String TAG = getClass().getSimpleName();
	public static String LOG_LOTTERY="log_lottery";
	final String DB_NAME = "db_lottery";
	/** 开始获取抽奖信息 */
	final int MSG_WHAT_GET_LOTTER_INFO = 0x0080;
    /** 下载抽奖数据相关 */
    CountDownLatch downloadCompleteLatch;
    /**
     * Reset at the start of each requestLotterySync and set by onDownloadDB when the result code
     * is 10; waiting callers read it after the latch opens to decide whether to throw
     * FileNotFoundException.
     */
    boolean isResNotFount=false;
	Context mCtx;
	/** 我们的消息处理器 */
	Handler mHandler;

	static LotteryManager instance;

	LotteryInfo mLotteryInfo;
	/**
	 * Filled by initLotteryInfo without clearing first, so a reload overwrites rows with the same
	 * id and keeps the others; only destroy empties it.
	 */
	Map<Integer, LotteryAwards> awards = new HashMap<Integer, LotteryAwards>();

	/**
	 * Lazily builds one manager on the application context; destroy sets instance back to null, so
	 * the next call builds a fresh manager with a new handler registration.
	 */
	public static LotteryManager getInstance() {

		if (instance == null) {

			synchronized (LotteryManager.class) {
				if (instance == null) {
					instance = new LotteryManager(MyApplication.getInstans());
				}
			}

		}
		return instance;

	}

	public LotteryManager(Context ctx) {
		this.mCtx = ctx;
		init();
	}

	private void init() {
		// The handler gets this object as its callback, so the download task's completion message
		// reaches handleMessage.
		mHandler = ThreadHandler.getInstans().getThreadHandler(this);
	}

	/**
	 * 获取抽奖账单（ 同步方法： 等待下载完毕才能返回），用于更新抽奖数据
	 * 
	 * @throws FileNotFoundException
	 */
	public void requestLotterySync() throws FileNotFoundException
	{

		Logger.logI(TAG, LOG_LOTTERY, "requestLotterySync->begin");
		/** 是否下载文件出错 丢失（文件没有找到） */
		isResNotFount = false; 
		boolean isCreate = false;
		// A new download starts only when no latch exists or the previous latch has already
		// reached zero; otherwise the call joins the download in flight.
		if(downloadCompleteLatch == null || downloadCompleteLatch.getCount() == 0)
		{
			isCreate = true;
		}
		if (isCreate)
		{
			downloadCompleteLatch = new CountDownLatch(1);
			try
			{
				/**
				 * 1.下载抽奖数据
				 */
				/** 下载后的本地存储路径 */
				String dbPath = "/data/data/"+mCtx.getPackageName()+"/databases/db_lottery";
                // The stored last-modified value goes to the task, and on success onDownloadDB
                // saves the value the task returns in msg.obj.
                final String lastModified = MyPreference.getLotterydbLastModify(mCtx);

                /** 下载抽奖数据的下载任务 */
                DownloadFileTask downloadFileTask = new DownloadFileTask(mHandler, RequestHelper.DIFI_RES_LOTTERY, dbPath,
                                                                         lastModified, MSG_WHAT_GET_LOTTER_INFO);
                TaskManager.getInstance().addTask(downloadFileTask);

				// Blocks until onDownloadDB counts down; calling this on the thread that runs
				// mHandler would stop the completion message from ever being handled.
				downloadCompleteLatch.await();
			}
			catch (Exception e)
			{
                Logger.logE(TAG, LOG_LOTTERY, "requestLotterySync->exception");
				if(e != null)
				{ 
					e.printStackTrace();
				}
			}
			finally
			{ 
		 		// The check sits in finally so the not-found result is still thrown even when
		 		// await was interrupted and the exception was caught above.
		 		if(isResNotFount)
				{
		 			/** 有抛出异常 捕获处理 */
					throw new FileNotFoundException("lottery_db not found");
				}
			}
			Logger.logI(TAG, LOG_LOTTERY, "requestLotterySync->end");
        }
        else
        {
            try
            {
				Logger.logI(TAG, LOG_LOTTERY, "requestLotterySync->have downloading..  waiting.");
                // Joining callers see the same isResNotFount flag that the running download set,
                // so they throw in the same case.
                downloadCompleteLatch.await();
                if(isResNotFount)
                {
                    throw new FileNotFoundException("lottery_db not found");
                } 
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
	}
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_WHAT_GET_LOTTER_INFO:
				onDownloadDB(msg);
				break;
	
			default:
				break;
		}
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}
	private void onDownloadDB(Message msg)
	{ 
		try
		{
			Logger.logI(TAG, LOG_LOTTERY, "onDownloadDB->download lottery db complete.msg.arg1={}(0 is success)",msg.arg1);
			
			// 0 means success and 10 means the file was not found; any other code only releases
			// the latch, leaving the old data in place.
			if (msg.arg1 == 0) {
                /** 下载db成功 */
                final String lastModified = (String)msg.obj;
                if (lastModified != null) {
                    MyPreference.setLotterydbLastModify(mCtx, lastModified);
                } 

                /** 装载抽奖数据 */
                initLotteryInfo();

                /**
				 * 下载活动账单
				 */
				downloadLotteryBill();

			} 
			else if (msg.arg1 == 10)
			{
				isResNotFount  = true;
			}
		} 
		catch (Exception e) {
			Logger.logE(TAG, LOG_LOTTERY, "onDownloadDB->exception");
			if(e != null)
			{ 
				e.printStackTrace();
			}
		}
		finally
		{
			// 无论成功或失败（没有更新，更新成功，更新失败） 都需要释放冬眠
			if (downloadCompleteLatch != null)
			{ 
				Logger.logI(TAG, LOG_LOTTERY, "onDownloadDB->end release downloadCompleteLatch ");
				downloadCompleteLatch.countDown();
			}
		}
	}

	/**
	 * 初始化抽奖数据
	 */
	private void initLotteryInfo() {

		Logger.logI(TAG, LOG_LOTTERY, "initLotteryInfo->");
		// Opens, at version 1, the database named db_lottery, which is the file the download wrote
		// under databases/db_lottery.
		DBManager dbManager = DBManager.create(mCtx, DB_NAME, 1);
		if (dbManager != null)
		{
			try
			{
				Dao mLotteryInfoDao = dbManager.createDao(LotteryInfo.class);
				Dao mLotteryAwardsDao = dbManager.createDao(LotteryAwards.class);
				// If either DAO can't be created, the manager is closed and earlier in-memory data
				// stays unchanged.
				if(mLotteryInfoDao==null || mLotteryAwardsDao == null)
				{
					dbManager.close();
					Logger.logI(TAG, LOG_LOTTERY,"initLotteryInfo->create dao fail!");
					return ;
				}
				dbManager.open();
				List<LotteryInfo> queryAll = mLotteryInfoDao.queryAll();
				if(queryAll==null || queryAll.isEmpty())
				{
					Logger.logI(TAG, LOG_LOTTERY,"initLotteryInfo->Lottery data is null!");
				}
				else
				{
					// Only the first LotteryInfo row is kept; any further rows are ignored.
					mLotteryInfo = queryAll.get(0);
				}
				
				List<LotteryAwards> queryAlls = mLotteryAwardsDao.queryAll();
				if(queryAlls==null || queryAlls.isEmpty())
				{
					Logger.logI(TAG, LOG_LOTTERY,"initLotteryInfo->Lottery awards data is null!");
				}
				else
				{
					for (LotteryAwards info : queryAlls)
					{
						// Duplicate ids collapse to one entry, and the later row wins.
						awards.put(info.id, info); 
					}
				}
			}
			catch (Exception e)
			{	
				Logger.logE(TAG, LOG_LOTTERY, "initLotteryInfo->{}", e.toString());
				if (e != null) {
					e.printStackTrace();
				}
			}

			// 退出db
			dbManager.close();
		}
	}

	/**
	 * 抽奖账单海报路径
	 * 
	 * @return
	 */
	public String getLotteryImagePath()
	{
		// Builds <imageDir>/lottery/bill.png and creates the folder. On an exception, whatever was
		// built so far is returned: "" if getImageDir threw, or <imageDir>/lottery if createFolder
		// threw.
		String	path="";
		try
		{

			path = ClientManager.getInstance().getImageDir();
			path = path + "/lottery";
			//check if is exist.mkdir.
			FileHelper.createFolder(path);
			path = path + "/bill.png";
			return path;
			
		}
		catch (Exception e)
		{
			Logger.logE(TAG, LOG_LOTTERY, "getLotteryImagePath->exception!");
			if(e != null)
			{ 
					e.printStackTrace();
			}
			Logger.logD(TAG, LOG_LOTTERY, "getLotteryImagePath->return path={}",path);
		}
		return path; 

	}

	/**
	 * 获取奖品信息
	 */
	public LotteryAwards getAwardsById(int id) {

		// Returns null for an id that initLotteryInfo never loaded.
		if (awards != null && awards.containsKey(id)) {

			return awards.get(id);
		}

		return null;
	}

	/**
	 * 资源释放
	 */
	public void destroy() {
		try
		{
			awards.clear();
			mLotteryInfo = null;
			// Drops pending handler messages so a late completion is not processed by this
			// destroyed manager.
			mHandler.removeCallbacksAndMessages(null);
			instance = null;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 下载抽奖账单图片
	 */
	public void downloadLotteryBill() {
 
		Logger.logD(TAG,LOG_LOTTERY,"downloadLotteryBill->begin");
		// A null value means no lottery database has been loaded, so there is no bill URL to
		// fetch.
		if (mLotteryInfo == null) {
			Logger.logE(TAG,LOG_LOTTERY,"downloadLotteryBill->mLotteryInfo == null return");
			// 如果没有更新文件 就不刷新账单信息
			return;
		}  
		// 存放路径
		String path = getLotteryImagePath();
		// 判断本地文件是否存在
		if (TextUtils.isEmpty(path))
		{
			Logger.logD(TAG,LOG_LOTTERY,"downloadLotteryBill->path={}.return",path);
			return ;
		}
		// An existing image is kept as is. Only when it is missing is the whole lottery folder
		// emptied first; for example, .../lottery/bill.png is cut at the last "/" to give
		// .../lottery.
		if (FileHelper.isExists(path))
		{
			Logger.logD(TAG,LOG_LOTTERY,"downloadLotteryBill->bill image have exsit,return.path={}",path);
			return;
		}
		else
		{
			FileHelper.deleteAllFile(path.substring(0,path.lastIndexOf("/")));
		}
		
		// The task gets a null handler and no last-modified value, so no completion message comes
		// back here; the source is mLotteryInfo.getShowbill().
		DownloadFileTask task = new DownloadFileTask(null,mLotteryInfo.getShowbill(),path, null, 0);
		TaskManager.getInstance().addTask(task);

	}
	
	
	
	public List<LotteryAwards>getAwardsList()
	{
		// Returns a new list built from the map values, so changing it does not touch awards; the
		// order follows HashMap iteration.
		return new ArrayList<LotteryAwards>(awards.values());
	}
	
	/**
	 * 获取抽奖信息
	 * @return
	 */
	public LotteryInfo getLotteryInfo()
	{
		return mLotteryInfo;
	}

}
