/*
 * Keeps in-memory lists of video, image and task ads built from an ad database that is downloaded
 * into the app's databases folder, and hands out random picks from them. A request queues a
 * DownloadFileTask with the stored last-modified value and, on the matching network, submits a
 * background fetch of the server's resource id list. When the download message reaches
 * handleMessage, it stores the new last-modified time and calls initAdList, which reads the
 * database and drops rows whose ids are missing from the fetched id list. It then rebuilds the
 * lists, releases the latch that synchronous callers wait on, queues loading-image downloads and
 * notifies observers. The lists, task map, latch and pending future are shared by all these
 * methods, and only some of them synchronize on the instance.
 */
package com.pelneren.qkmedia.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.AdData;
import com.pelneren.qkmedia.data.AdVideoTaskInfo;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.protocol.request.GetResourceFilesCallable;
import com.pelneren.qkmedia.task.DownloadFileTask;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadHandler;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.task.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * Observers receive an ObserverData with what 20 after each download completion; its arg1 is 1
 * when the video list ended up empty and 0 otherwise.
 */
public class AdManager extends Observable implements Handler.Callback {
	public final static String DB_AD_VIDEO = "db_ads";

	final String TAG = getClass().getSimpleName();
	Context mCtx;
	/**
	 * Built in init from ThreadHandler with this object as callback; it is passed to each ad-list
	 * DownloadFileTask so completion arrives in handleMessage.
	 */
	Handler mHandler;

	/**
	 * Rows with type 0 go here and rows with type 1 go to imageAdList; taskAds holds the type 0
	 * rows that have a matching AdVideoTaskInfo.
	 */
	List<AdData> videoAdList = new ArrayList<AdData>();
	List<AdData> imageAdList = new ArrayList<AdData>();
	List<AdData> taskAds = new ArrayList<AdData>();
	/**
	 * Set when a request starts and cleared in handleMessage; while true, requestAdList starts
	 * nothing.
	 */
	boolean isRequestList = false;
	public final static int MSG_WHAT_GET_AD_VIDEO_LIST = 131;

	/**
	 * Result is cast to ArrayList<String> of ad ids; the first successful get in filterNotExsits
	 * or initAdList consumes it and sets it to null.
	 */
	Future<?> requestAdResourceFilesTask = null;
	ArrayList<String> adResourceFiles = null;
	/**
	 * One latch with count 1 per synchronous request, counted down in handleMessage whether or not
	 * the download succeeded.
	 */
	CountDownLatch downloadCompleteLatch;
	List<AdData> pointVideos = new ArrayList<AdData>();
	/**
	 * Keyed by video_id; if two task rows share an id, the later row wins.
	 */
	Map<Integer,AdVideoTaskInfo> taskMap=new HashMap<Integer,AdVideoTaskInfo>();
	
	static AdManager instance;

	/**
	 * Lazily creates the single instance with double-checked locking, using the application
	 * context.
	 */
	public static AdManager getInstance() {
		if (instance == null) {
			synchronized (AdManager.class) {
				if (instance == null) {
					instance = new AdManager(MyApplication.getInstans());
				}
			}
		}

		return instance;
	}

	/**
	 * 去服务器请求广告数据，并将数据放入数组中，等待下载结束后返回
	 *
	 * */
	public void requestAdListSync() throws InterruptedException {
		isRequestList = true;
		Logger.logI(TAG, "log_ad", "requestAdListSync->begin");
		// Only a caller that finds no latch, or a spent one, starts a download; callers arriving
		// while the count is still 1 skip to the else branch and wait on the same latch.
		if (downloadCompleteLatch == null
				|| downloadCompleteLatch.getCount() == 0) {
			downloadCompleteLatch = new CountDownLatch(1);
			videoAdList.clear();
			imageAdList.clear();

			// Clears the network-change flag so getAdsSync does not wipe the list again for the
			// same change.
			NetworkManager.getInstance().isNetChange.put("ad", false);
			// Same file name that initAdList opens through DBManager, so the download overwrites
			// the database read afterwards.
			String storeUrl = "/data/data/" + mCtx.getPackageName()
					+ "/databases/" + DB_AD_VIDEO;
			// Sent with the download; on success handleMessage replaces it with the value carried
			// in msg.obj.
			String lastModifiedStr = MyPreference.getVideodbLastModify(mCtx);

			DownloadFileTask task = null;
			// In test mode the URL depends on the Difi connection check; otherwise the same URL is
			// always used.
			if (RequestHelper.isTestUrl.booleanValue()) {
				if (NetworkManager.getInstance().isConnectedDifi()) {
					task = new DownloadFileTask(mHandler,
							RequestHelper.DIFI_RES_VIDEO_AD_LIST, storeUrl,
							lastModifiedStr, MSG_WHAT_GET_AD_VIDEO_LIST);
				} else {
					task = new DownloadFileTask(mHandler,
							RequestHelper.DIFI_RES_3180VIDEO_AD_LIST,
                            storeUrl, lastModifiedStr, MSG_WHAT_GET_AD_VIDEO_LIST);
				}
			} else {
				task = new DownloadFileTask(mHandler,
						RequestHelper.DIFI_RES_VIDEO_AD_LIST, storeUrl,
						lastModifiedStr, MSG_WHAT_GET_AD_VIDEO_LIST);
			}
			TaskManager.getInstance().addTask(task);
			
			// Cancels a previous id fetch so the filter that runs after this download uses the new
			// list.
			if (requestAdResourceFilesTask != null) {
				requestAdResourceFilesTask.cancel(true);
			}

			requestAdResourceFilesTask = null;
			// Without this network the future stays null, and then neither the ad rows nor the
			// task rows are filtered.
			if (NetworkManager.getInstance().isDifiNetwork()) {
				requestAdResourceFilesTask = ThreadPool
						.getInstance()
						.submitTask(
								new GetResourceFilesCallable(
										RequestHelper.GET_AD_FILES));
			} else {
				requestAdResourceFilesTask = null;
			}

			Logger.logI(TAG, "log_ad", "requestAdList->wating download end");
			// Returns after handleMessage counts down, including when the download reported
			// failure.
			downloadCompleteLatch.await();
			Logger.logI(TAG, "log_ad", "requestAdList->end");
		} else {
			 Logger.logI(TAG, "log_ad",
             "requestAdListSync->waiting");
			downloadCompleteLatch.await();
			 Logger.logI(TAG, "log_ad",
             "requestAdListSync->return");
		}
	}

	/**
	 * 去服务器请求广告数据，不等待下载结束
	 *
	 * */
	public void requestAdList() {
		// Makes the check and set of isRequestList one step between concurrent requestAdList
		// callers.
		synchronized (this) {

			if (isRequestList == false) {
				videoAdList.clear();
				imageAdList.clear();

				isRequestList = true;

				NetworkManager.getInstance().isNetChange.put("ad", false);
				String storeUrl = "/data/data/" + mCtx.getPackageName()
						+ "/databases/" + DB_AD_VIDEO;
				String lastModifiedStr = MyPreference.getVideodbLastModify(mCtx);
				Logger.logI(TAG,
						"requestAdVideoList",
						"advideo db storeUrl={} lastModified={}", storeUrl,
						lastModifiedStr);
				// Unlike requestAdListSync, this always uses the one URL, with no test-mode
				// branch.
				DownloadFileTask task = new DownloadFileTask(mHandler, RequestHelper.DIFI_RES_VIDEO_AD_LIST, storeUrl, lastModifiedStr, MSG_WHAT_GET_AD_VIDEO_LIST);

				TaskManager.getInstance().addTask(task);
				
				if (requestAdResourceFilesTask != null) {
					requestAdResourceFilesTask.cancel(true);
				}
				requestAdResourceFilesTask = null;
				if (NetworkManager.getInstance().isDifiNetwork()) {
					requestAdResourceFilesTask = ThreadPool
							.getInstance()
							.submitTask(
									new GetResourceFilesCallable(
											RequestHelper.GET_AD_FILES));
				} else {
					requestAdResourceFilesTask = null;
				}

			}
		}
	}
	
	/**
	 * Holds the monitor for the whole rebuild, including the blocking Future.get calls, so
	 * getTaskAds waits until the lists are complete.
	 */
	void initAdList() {
		synchronized (this) {

			Logger.logI(TAG, "log_ad", "initAdList->");

			DBManager dbMan = DBManager.create(mCtx, DB_AD_VIDEO, 5);
			try {
				Dao<AdData> dao = dbMan.createDao(AdData.class);
				Dao<AdVideoTaskInfo> taskDao = dbMan
						.createDao(AdVideoTaskInfo.class);
				dbMan.open();
				if (dao != null) {

					List<AdData> list = dao.queryAll();
					// filterNotExsits nulls the future after a successful get, so the task-row
					// filter below runs only if that get threw or the list was null.
					filterNotExsits(list);
					taskMap.clear();
					if (taskDao != null) {
						List<AdVideoTaskInfo> taskList = taskDao.queryAll();
						if (taskList != null) {

							if (requestAdResourceFilesTask != null) {
								try {
									adResourceFiles = (ArrayList<String>) requestAdResourceFilesTask
											.get();
									Logger.logD(TAG, Consts.LOG_DB_SYNC,
											"initAdList->adResourceFiles.size={}",
											adResourceFiles.size());
									if (adResourceFiles.size() > 0) {
										// Removes rows in place and steps back one index. Example:
										// task ids [3, 5] with files ["5"]: at i=0, id 3 is
										// removed and i returns to 0, so 5 is checked next and
										// kept.
										for (int i = 0; i < taskList.size(); i++) {
											AdVideoTaskInfo info = taskList
													.get(i);
											boolean isExsit = false;
											for (int j = 0; j < adResourceFiles
													.size(); j++) {
												// Matches by the id's decimal string, so it needs an
												// exact text match with the server entry.
												if (String.valueOf(
														info.video_id).equals(
														adResourceFiles.get(j))) {
													isExsit = true;
													break;
												}
											}
											if (!isExsit) {
												taskList.remove(i);
												Logger.logD(
														TAG,
														Consts.LOG_DB_SYNC,
														"initAdList->remove id={}",
														info.video_id);
												i--;
											}
										}
									}
									requestAdResourceFilesTask = null;

								} catch (Exception e) {
									// if can't remove, check next time
									Logger.logE(
											TAG,
											Consts.LOG_DB_SYNC,
											"handleMessage->error in requestAdResourceFilesTask.get() e={}",
											e.getMessage());
									e.printStackTrace();
								}
							}
							// Each task row appends the first AdData with the same id to
							// pointVideos, and every task row is put into taskMap.
							for (AdVideoTaskInfo info : taskList) {
								for (AdData data : list) {
									// pointVideos
									if (info.video_id == data.ad_id) {
										pointVideos.add(data);
										break;
									}
								}
								taskMap.put(info.video_id, info);
							}
						}
					}
					Logger.logI(TAG, "log_ad", "initAdVideoList->ad list size={}", list == null ? "null" : list.size());
					// The lists are replaced only when the database returned rows; a null or empty
					// result keeps the previous lists.
					if (list != null && list.size() > 0) {
						videoAdList.clear();
						imageAdList.clear();
						taskAds.clear();

						for (AdData item : list) {
							// Rows with a type other than 0 or 1 are left out of every list.
							if (item.type == 1) {
								imageAdList.add(item);
							} else if (item.type == 0) {
								videoAdList.add(item);
								AdVideoTaskInfo tmpInfo = taskMap
										.get(item.ad_id);
								if (tmpInfo != null) {
									item.setTaskInfo(tmpInfo);
									taskAds.add(item);
								}
							}
						}
					} else {
						Logger.logE(TAG, "log_ad", "initAdVideoList-> list== null or size=0");
					}
				} else {
					dbMan.close();
					Logger.logE(TAG, "log_ad", "initAdVideoList->dao is null");
				}

			} catch (Exception e) {
				Logger.logE(TAG, "log_ad", "initAdVideoList->exception={}",
						new Object[] { (e == null) ? "null" : e.getStackTrace() });
				e.printStackTrace();
			} finally {
				// Runs after every path, including the exception path.
				dbMan.close();
			}
		}
	}

	/**
	 * Blocks on the id fetch, then removes in place each row whose ad_id string is not in the
	 * result. An empty id list removes nothing. On an exception the future is kept, so
	 * initAdList's task filter tries it again.
	 */
	private void filterNotExsits(List<AdData> list) {
		if (list != null && requestAdResourceFilesTask != null) {
			try {
				adResourceFiles = (ArrayList<String>) requestAdResourceFilesTask
						.get();
				Logger.logD(TAG, Consts.LOG_DB_SYNC,
						"initAdList->adResourceFiles.size={}",
						adResourceFiles.size());
				if (adResourceFiles.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						AdData data = list.get(i);
						boolean isExsit = false;
						for (int j = 0; j < adResourceFiles.size(); j++) {
							if (String.valueOf(data.ad_id).equals(
									adResourceFiles.get(j))) {
								isExsit = true;
								break;
							}
						}
						if (!isExsit) {
							list.remove(i);
							Logger.logD(TAG, Consts.LOG_DB_SYNC,
									"initAdList->remove id={}", data.ad_id);
							i--;
						}
					}
				}
				requestAdResourceFilesTask = null;

			} catch (Exception e) {
				// if can't remove, check next time
				Logger.logE(
						TAG,
						Consts.LOG_DB_SYNC,
						"handleMessage->error in requestAdResourceFilesTask.get() e={}",
						e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Always returns false, whatever the message.
		boolean stopPropagation = false;
		switch (msg.what) {
		case MSG_WHAT_GET_AD_VIDEO_LIST:
			Logger.logI(TAG, "log_ad", "download db complete.msg.arg1={}(0 is success)", msg.arg1);
			try {
				// arg1 0 means success; on failure the stored last-modified time and the current
				// lists stay as they were.
				if (msg.arg1 == 0) {
					String lastModifyTime = (String) msg.obj;
					if (lastModifyTime != null) {
						MyPreference.setVideodbLastModify(mCtx, lastModifyTime);
					}
					
					initAdList();
				}
				// Counted down even after a failed download so requestAdListSync callers are never
				// left waiting on this request.
				if (downloadCompleteLatch != null) {
					Logger.logI(TAG, "log_ad", "downloadCompleteLatch release");
					downloadCompleteLatch.countDown();
				}
				downloadLoadingAdImage();
				boolean isEmpty = videoAdList.isEmpty();
				// Cleared only here, so a download that never reports back keeps requestAdList
				// from starting another.
				isRequestList = false;
				sendNotification(20, isEmpty ? 1 : 0, 0);
			} catch (Exception e) {
				Logger.logE(TAG, "log_ad", "handleMessage->exception");
				e.printStackTrace();
			}
			Logger.logI(TAG, "log_ad", "handleMessage->download db complete end");
			break;

		default:
			break;
		}
		return stopPropagation;
	}

	public boolean isAdListEmpty() {
		return (videoAdList.isEmpty() || imageAdList.isEmpty());
	}


	/**
	 * 获取广告数据，列表为空时同步请求
	 *
	 * */

	public List<AdData> getAdsSync(int type, int place, int num) {
		Logger.logI(TAG, "log_ad", "getAdsSync->type={},place={},num={}", type, place, num);
		// When the network-change flag is set, the video list is emptied so the code below reloads
		// it from the server.
		if (NetworkManager.getInstance().isNetChange.get("ad")) {
			Logger.logI(TAG, "log_ad", "getAdsSync->clear data and request again");
			videoAdList.clear();
			NetworkManager.getInstance().isNetChange.put("ad", false);
		}

		List<AdData> result = null;
		// Type 0 selects video ads and type 1 image ads; any other type returns an empty list.
		if (type == 0) {
			if (videoAdList.isEmpty()) {
				try {
					requestAdListSync();
				} catch (InterruptedException e) {
					Logger.logE(TAG, "log_ad", "getAdsSync->InterruptedException");
					e.printStackTrace();
				}
			}
			result = getAdsFromTotalList(videoAdList, place, num);
		} else if (type == 1) {
			if (imageAdList.isEmpty()) {
				try {
					requestAdListSync();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			result = getAdsFromTotalList(imageAdList, place, num);
		} else {
			result = new ArrayList<AdData>();
		}

		return result;
	}
	
	/**
	 * 获取广告数据
	 *
	 * */

	public List<AdData> getAds(int type, int place, int num) {
		// Reloads from the local database instead of the network when the chosen list is empty.
		List<AdData> result = null;
		if (type == 0) {
			if (videoAdList.isEmpty()) {
				initAdList();
			}
			Logger.logD(TAG, "getAds", "====video====");
			result = getAdsFromTotalList(videoAdList, place, num);
		} else if (type == 1) {
			if (imageAdList.isEmpty()) {
				initAdList();
			}
			Logger.logD(TAG, "getAds", "====image====");
			result = getAdsFromTotalList(imageAdList, place, num);
		} else {
			result = new ArrayList<AdData>();
		}

		return result;
	}

	/**
	 * 同步请求广告数据后获取任务广告
	 *
	 * */
	public List<AdData> getTaskAdsSync(int num) {
		List<AdData> result = null;
		Logger.logI(TAG, "log_ad", "getTaskAdsSync->num={}", num);

		// Waits without the lock, which the handler thread's initAdList needs before it counts the
		// latch down.
		try {
			// Always starts or joins a download, unlike getAdsSync, which requests only when its
			// list is empty.
			requestAdListSync();
		} catch (InterruptedException e) {
			Logger.logE(TAG, "log_ad", "getAdsSync->InterruptedException");
			e.printStackTrace();
		}
		synchronized (this) {
			result = getTaskAds(num);
		}

		return result;
	}

	/**
	 * 初始化函数
	 *
	 * @param ctx
	 */
	public AdManager(Context ctx) {
		mCtx = ctx;
		// Binds mHandler before any request can queue a download that reports to it.
		init();
	}

	/**
	 * 如果图集中有loading广告，则下载图片
	 *
	 */
	private void downloadLoadingAdImage() {
		// For each type 1 ad with place 16 whose image file is missing, queues a download with no
		// handler, so no completion message comes back.
		for (AdData item : imageAdList) {
			if (item.type == 1) {
				if (item.place == 16) {
					// loading imag
					String imgPath = getLoadingAdImagePath(item.ad_id);
					if (!FileHelper.isExists(imgPath)) {
						DownloadFileTask task = new DownloadFileTask(null,
								item.getUrl(), imgPath, null, 0);
						TaskManager.getInstance().addTask(task);
						Logger.logD(TAG, "download-loading_ad-img",
								"ad id=" + item.ad_id + " path=" + imgPath);
					}

				}
			}
		}

	}

	/**
	 * 随机抽取广告
	 *
	 */
	private List<AdData> getAdsFromTotalList(List<AdData> totalList, int place,
			int num) {
		// Keeps only ads with the given place, clamps num to that count and draws distinct random
		// indices. Example: 5 matches and num 3 gives 3 distinct ads; num 10 is clamped to 5 and
		// returns all five in random order. With no matches or num at most 0, the loop never runs
		// and nextInt is never called with 0.
		List<AdData> ads = new ArrayList<AdData>();
		HashSet<Integer> indexs = new HashSet<Integer>();
		Random rand = new Random();

		int index = 0;
		Logger.logD(TAG, "log_ad",
				"getAdsFromTotalList->ad num={} place={} total ads={}", num, place,
				totalList.size());

		List<AdData> localList = new ArrayList<AdData>();

		for (AdData item : totalList) {
			if (item.place == place) {
				localList.add(item);
			}
		}

		num = (num > localList.size()) ? localList.size() : num;

		while (indexs.size() < num) {
			index = rand.nextInt(localList.size());
			if (indexs.add(index)) {
				ads.add(localList.get(index));
			}
		}

		return ads;
	}

	/**
	 * 接过loading 广告的照片路径,需参数必须合法
	 *
	 */
	private String getLoadingAdImagePath(long ad_id) {
		// Example: ad_id 42 gives <imageDir>/ad/loading_42.jpg; the folder is created if needed.
		String folder = ClientManager.getInstance().getImageDir() + "/ad";
		FileHelper.createFolder(folder);

		String filePath = folder + "/loading_" + ad_id + ".jpg";
		return filePath;
	}

	/**
	 * 主要作用：初始化函数
	 *
	 * */
	private void init() {
		mHandler = ThreadHandler.getInstans().getThreadHandler(this);
	}

	private void sendNotification(int what, int arg1, int arg2) {
		ObserverData observerData = new ObserverData();
		observerData.what = what;
		observerData.arg1 = arg1;
		observerData.arg2 = arg2;
		observerData.data = null;

		// Without setChanged, notifyObservers would not notify anyone.
		setChanged();
		notifyObservers(observerData);
	}

	public void clearData() {
		videoAdList.clear();
		imageAdList.clear();
		taskAds.clear();
	}

	/**
	 * Picks a random file from the loading-ad folder and logs the view with its ad id, or logs id
	 * "-1" and returns null when the folder is empty.
	 */
	public Bitmap getLoadingAd() {
		String folder = ClientManager.getInstance().getImageDir() + "/ad";

		Bitmap bitmap = null;

		String[] files = FileHelper.getFiles(folder);
		if (files == null || files.length == 0) {
			Logger.logD(TAG, "getLoadingAd", "ad image is not exist");
			ActionLog.getInstance().showAd("-1",
					"16", "1");
			Logger.logI(TAG, Consts.LOG_MAIN_LOGIC,
					"getLoadingAd->addLog end time={}", UtilHelper.currentTimeString());
		} else {
			Random rand = new Random();
			int n = rand.nextInt(files.length);

			bitmap = BitmapFactory.decodeFile(folder + "/" + files[n]);
			// Removes the "loading_" prefix and the four-character ".jpg" suffix: "loading_42.jpg"
			// has length 14, so start 8 and end 10 give "42".
			int start = "loading_".length();
			int end = files[n].length() - 4;
			String adid = files[n].substring(start, end);
			ActionLog.getInstance().showAd(adid,
					"16", "1");
		}

		return bitmap;
	}

	public AdVideoTaskInfo getPointVideoInfoById(int videoId) {
		// Returns null for an unknown id.
		return taskMap.containsKey(videoId) ? taskMap.get(videoId) : null;
	}

	public Map<Integer, AdVideoTaskInfo> getPointVideos() {
		// Returns the map itself, so callers see later rebuilds and can change its contents.
		return taskMap;
	}

	public List<AdData> getPointsVideo() {
		return pointVideos;
	}

	/**
	 * Uses the same distinct-random-index draw as getAdsFromTotalList over taskAds, under the lock
	 * so a rebuild in initAdList cannot happen during the draw.
	 */
	public List<AdData> getTaskAds(int num) {
		synchronized (this) {
			List<AdData> ads = new ArrayList<AdData>();
			HashSet<Integer> indexs = new HashSet<Integer>();
			Random rand = new Random();

			int index = 0;
			Logger.logD(TAG, "log_ad",
					"getTaskAds->ad num={} task ads={}", num,
					taskAds.size());

			num = (num > taskAds.size()) ? taskAds.size() : num;

			while (indexs.size() < num) {
				index = rand.nextInt(taskAds.size());
				if (indexs.add(index)) {
					ads.add(taskAds.get(index));
				}
			}
			return ads;
		}
	}
}
