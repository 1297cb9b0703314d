/*
 * Keeps an in-memory catalog of videos and categories loaded from the downloaded "db_video"
 * database, and separate play-history and favorites lists backed by the "db_video_history" and
 * "db_video_favorite" databases. requestVideoList or requestVideoListSync can start a
 * resource-file request on the thread pool and always queue a DownloadFileTask. That task reports
 * back through mHandler to handleMessage and process, which rebuild videos first and then
 * categories, because categories resolve their videos by id. History and favorite changes are
 * written to their database, mirrored into lists guarded by their own monitors, and announced to
 * observers as ObserverData. The shared instance comes from getInstance, and downloadLatch ties
 * each download request to its completion message.
 */
package com.pelneren.qkmedia.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelneren.base.BaseApplication;
import com.pelneren.qkad.base.ormdb.ConditionBuilder;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.ObserverData;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.data.VideoCategory;
import com.pelneren.qkmedia.data.VideoCategoryVideosTable;
import com.pelneren.qkmedia.data.VideoCollocation;
import com.pelneren.qkmedia.data.VideoHistory;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.protocol.request.GetResourceFilesCallable;
import com.pelneren.qkmedia.task.DownloadFileTask;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadHandler;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.task.TaskManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * Extends Observable so screens receive ObserverData updates, and implements Handler.Callback so
 * the download result posted to mHandler comes back into process.
 */
public class MediaManager extends Observable implements Handler.Callback {
    public final String TAG = "MediaManager";
    /**
     * Message code handed to DownloadFileTask and matched in process; the two values must stay
     * equal or download results are ignored.
     */
    private static final int HANDLE_SHOW_GETVIDEO = 5;
    /**
     * Sort codes for sortVideos and getVidesBySort; the first four sort in descending order, and
     * VIDEOS_SORT_TYPE_VIP only filters.
     */
    public final static int VIDEOS_SORT_TYPE_HOT = 1;
    public final static int VIDEOS_SORT_TYPE_FRESH = 2;
    public final static int VIDEOS_SORT_TYPE_AMOUNT = 3;
    public final static int VIDEOS_SORT_TYPE_PASSION = 4;
    public final static int VIDEOS_SORT_TYPE_VIP = 5;
    
    public final static int NEW_INTERVAL_DAYS = 3;

    /**
     * Values put in ObserverData.what so observers can tell a single-history save, a play-history
     * list change and a favorites change apart.
     */
    public static final int VIDEO_HISTORY_UPDATE = 7;
    public static final int VIDEO_PLAYING_HISTORY = 8;
    public static final int VIDEO_FAVORITES = 9;

    /**
     * Handler built in init with this object as its callback; DownloadFileTask posts its result
     * here.
     */
    Handler mHandler;
    Context mCtx;
    /**
     * Lazily created by getInstance with the application context.
     */
    static MediaManager instance;
    
    /**
     * Catalog keyed by videoID and rebuilt by initVideoList; the local lists named videoList in
     * several methods shadow it, which is why those methods write this.videoList.
     */
    Map<Long, Video> videoList = new HashMap<Long, Video>();
    /**
     * Categories keyed by id, holding only categories that resolved at least one loaded video; the
     * list below keeps the same categories in sort_no order.
     */
    Map<Long, VideoCategory> videoCategoryList = new HashMap<Long, VideoCategory>();
    ArrayList<VideoCategory> videoCategories = new ArrayList<VideoCategory>();
    /**
     * VideoHistory records keyed by history id, filled lazily by getVideoHistory and updated by
     * saveVideoHistory; entries are added or replaced here but never removed.
     */
    Map<Long, VideoHistory> videoHistoys = new HashMap<Long, VideoHistory>();
    /**
     * Play history and favorites are read and written from pool threads, so every change in this
     * class happens while holding the list's own monitor; the getters hand out the live list.
     */
    ArrayList<Video> videoPlayingHistory = new ArrayList<Video>();
    ArrayList<Video> videoFavorites = new ArrayList<Video>();

    /**
     * All loaded videos in query order, plus the subsets with vip == 1 and recommend == 1; all
     * three are cleared and refilled together in initVideoList.
     */
    ArrayList<Video> totalVideos = new ArrayList<Video>();
    ArrayList<Video> vipVideos = new ArrayList<Video>();
    ArrayList<Video> remVideos = new ArrayList<Video>();

    /**
     * Pending GetResourceFilesCallable result; initVideoList blocks on it and then resets it to
     * null so the next load does not wait again.
     */
    Future<?> requestVideoResourceFilesTask = null;
    /**
     * Video ids as strings, compared against String.valueOf(videoID) to drop catalog rows whose
     * files are not listed.
     */
    ArrayList<String> videoResourceFiles = null;

    /**
     * Holds count 1 while a database download is in flight; process counts it down, and the
     * request methods use it to avoid starting a second download.
     */
    CountDownLatch downloadLatch;

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one
     * instance.
     */
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager(MyApplication.getInstans());
                }
            }
        }
        return instance;
    }

    /**
     * Queues an asynchronous download of the video database into the app's databases directory
     * under the name "db_video", the same name initVideoList opens. The stored last-modified value
     * goes with the request, and the outcome arrives later as HANDLE_SHOW_GETVIDEO.
     */
    private void downloadVideoDb() {
        Logger.logI(TAG,Consts.LOG_VIDEO,"downloadVideoDb->begin");
        String fileName = "/data/data/" + mCtx.getPackageName() + "/databases/"
                + "db_video";
        String lastModified = MyPreference.getVideodbLastModify(mCtx);
        Logger.logI(TAG,Consts.LOG_VIDEO,"downloadVideoDb->video dblastModified={}",lastModified);
        String storeUrl = null;
        
        // In test mode the URL depends on isConnectedDifi; otherwise DIFI_RES_VIDEO_LIST is always
        // used.
        if (RequestHelper.isTestUrl) {
            if (NetworkManager.getInstance().isConnectedDifi()) {
                storeUrl = RequestHelper.DIFI_RES_VIDEO_LIST;
            } else {
                storeUrl = RequestHelper.DIFI_RES3180_VIDEO_LIST;
            }
            
            
        } else {
            storeUrl = RequestHelper.DIFI_RES_VIDEO_LIST;
        }
        // The result is posted to mHandler, so the completion path is handleMessage, then process,
        // then initVideoList.
        DownloadFileTask downloadFileTask = new DownloadFileTask(mHandler, storeUrl,
                fileName , lastModified, HANDLE_SHOW_GETVIDEO);
        TaskManager.getInstance().addTask(downloadFileTask);
    }

    /**
     * Public, but getInstance is what gives the shared instance that observers register on.
     */
    public MediaManager(Context context) {
        mCtx = context;
        init();
    }

    /**
     * Rebuilds the catalog from "db_video" (version 5): it queries every video ordered by the hot
     * column and optionally filters them by the resource-file list. It then attaches each video's
     * collocations ordered by video_index and fills the id map, the VIP and recommended subsets,
     * and totalVideos.
     */
    void initVideoList(){
        DBManager db = DBManager.create(mCtx, "db_video", 5);
        Logger.logD(TAG,Consts.LOG_DB_SYNC,"initVideoList->begin");
        try {
            Dao<Video> videoDao = db.createDao(Video.class);
            Dao<VideoCollocation> videoCollocationDao = db
                    .createDao(VideoCollocation.class);
            db.open();
            // Only the video DAO is checked here; a null collocation DAO surfaces as an exception,
            // which the outer catch absorbs.
            if (null == videoDao) {
                db.close();
                Logger.logD(TAG, "initVideoList", "dao is null");
                return ;
            }

            List<Video> videoList = null;
            ConditionBuilder builder = videoCollocationDao
                    .newCondBuilder();
            builder.order("hot", false);
            videoList = videoDao.queryByCondition(builder);
            // If the query returns nothing, the previous in-memory catalog is left as it was.
            if (null != videoList && videoList.size() > 0) {

                totalVideos.clear();
                this.videoList.clear();
                vipVideos.clear();
                remVideos.clear();
                // Blocks until the resource-file request finishes, then removes videos whose id is
                // not listed. Example: ids 11, 12 and 13 with files ["11","13"] remove 12. The i--
                // makes the element that shifted into slot i get checked next, and an empty file
                // list removes nothing.
                if (requestVideoResourceFilesTask != null) {
                    try {
                        videoResourceFiles = (ArrayList<String>)requestVideoResourceFilesTask.get();
                        Logger.logD(TAG,Consts.LOG_DB_SYNC,"initVideoList->videoResourceFiles.size={}",videoResourceFiles.size());
                        if (videoResourceFiles.size() > 0) {
                                for (int i=0;i<videoList.size();i++) {
                                    Video v = videoList.get(i);
                                    boolean isExist = false;
                                    for (int j=0;j<videoResourceFiles.size();j++) {
                                        if (String.valueOf(v.videoID).equals(videoResourceFiles.get(j))) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        videoList.remove(i);
                                        Logger.logD(TAG, Consts.LOG_DB_SYNC, "initVideoList->remove id={}",v.videoID);
                                        i--;
                                    }
                                }
                            }
                    } catch (Exception e) {
                        Logger.logE(TAG, Consts.LOG_DB_SYNC, "initVideoList->exception");
                        e.printStackTrace();
                    } finally {
                        requestVideoResourceFilesTask = null;
                    }
                }
                // Each video gets its own collocation query, so loading costs one extra query per
                // video.
                for (Video video:videoList) {
                    ConditionBuilder builder1 = videoCollocationDao
                            .newCondBuilder();
                    builder1.where("=", "video_id", video.videoID);
                    builder1.order("video_index", true);
                    video.collocations = (ArrayList<VideoCollocation>) videoCollocationDao
                            .queryByCondition(builder1);
                    
                    this.videoList.put(video.videoID, video);
                    if (video.vip == 1) {
                        vipVideos.add(video);
                    }
                    if (video.recommend == 1) {
                        remVideos.add(video);
                    }
                }
                // totalVideos keeps the hot-column query order; sortVideos works on copies of it.
                totalVideos.addAll(videoList);
            } else {
                Logger.logE(TAG, "initVideoList", " list== null", "");
            }
        } catch (Exception e) {
        } finally {
            // The database is closed in finally on every path, including after a swallowed
            // exception.
            db.close();
        }
    }
    
    /**
     * Answers from the in-memory map once it has entries. Before the first load it opens
     * "db_video" and looks the id up directly, so a valid id can return true even before
     * initVideoList has run.
     */
    public boolean checkIsVideoAvailiable(long videoId) {
        boolean isExist = false;
        if (videoList != null && videoList.size() > 0) {
            if (videoList.containsKey(videoId)) {
                isExist = true;
            }
        } else {
            DBManager db = DBManager.create(mCtx, "db_video", 5);
            Dao<Video> videoDao = db.createDao(Video.class);
            db.open();
            if (null == videoDao) {
                db.close();
                Logger.logD(TAG, "checkIsVideoAvailiable", "dao is null");
                return isExist;
            }
            Video video = videoDao.queryById(videoId);
            if (null != video) {
                isExist = true;
            }
            db.close();
        }
        return isExist;
    }

    /**
     * Saves a playback position record. The history cache is loaded first, so that containsKey
     * reflects rows already on disk and chooses update over insert. The cache is updated even when
     * the DAO is missing, and observers get VIDEO_HISTORY_UPDATE with the record as data.
     */
    public void saveVideoHistory(VideoHistory history) {

        // save video playing history
        if (null != history) {
            // Without this, the first save after start-up would see an empty cache and insert a
            // duplicate of an existing row.
            if (videoHistoys.isEmpty()) {
                getVideoHistory();
            }

            Logger.logI(TAG,"saveVideoHistory","history.current:{}  history.duration:{}", history.mCurrentTime,history.mDurationTime);
            DBManager dbManager = DataManager.getInstance().getDBManager("db_video_history");
            Dao<VideoHistory> dao = dbManager.getDao(VideoHistory.class);
            if (dao != null) {
                
                if (videoHistoys.containsKey(history.id)) {
                    // update
                    dao.updateByID(history, history.id);
                } else {
                    // insert
                    dao.insert(history);
                }
            }
            videoHistoys.put(history.id, history);
            
            ObserverData od = new ObserverData();
            od.what = VIDEO_HISTORY_UPDATE;
            od.data = history;
            setChanged();
            notifyObservers(od);
        }

    }

    /**
     * Runs on a pool thread through getVideoPlayingHistorys. It reads history videos ordered by
     * look_ts (set to the current time in updataVideoHistory), attaches their collocations,
     * refreshes the VideoHistory cache, replaces videoPlayingHistory and notifies
     * VIDEO_PLAYING_HISTORY, even when the list is empty.
     */
    private List<Video> getPlayHistoryList() {
        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_history");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        Dao<VideoCollocation> videoCollocationDao = dbManager
                .getDao(VideoCollocation.class);

        List<Video> videoList = null;
        ConditionBuilder builder = videoDao.newCondBuilder();
        builder.order("look_ts", false);
        videoList = videoDao.queryByCondition(builder);
        
        if (null != videoList && videoList.size() > 0) {
            for (Video video:videoList) {
                ConditionBuilder builder1 = videoCollocationDao
                        .newCondBuilder();
                builder1.where("=", "video_id", video.videoID);
                builder1.order("video_index", true);
                ArrayList<VideoCollocation> videoCollocations = (ArrayList<VideoCollocation>) videoCollocationDao
                        .queryByCondition(builder1);
                video.collocations =videoCollocations;
            }
            
            getVideoHistory();
        } else {
            Logger.logE(TAG, "getPlayHistoryList", " videoList== null", "");
            // An empty result is turned into null, so callers get null and the shared list ends up
            // cleared.
            videoList = null;
        }
        synchronized (videoPlayingHistory) {
        videoPlayingHistory.clear();
        if (videoList != null) {
            videoPlayingHistory.addAll(videoList);
        }
        }
        ObserverData od = new ObserverData();
        od.what = VIDEO_PLAYING_HISTORY;
        setChanged();
        notifyObservers(od);
        return videoList;
    }

    /**
     * Merges every stored VideoHistory into the cache by id; it adds or overwrites entries and
     * never removes any.
     */
    private void getVideoHistory() {
        Dao<VideoHistory> dao = DataManager.getInstance().getDBManager("db_video_history").getDao(VideoHistory.class);
        if (dao != null) {
            List<VideoHistory> list = dao.queryAll();
            if (list != null && !list.isEmpty()) {
                for (VideoHistory history : list) {
                    videoHistoys.put(history.id, history);
                }
            }
        }
    }

    /**
     * Records that a video was watched: it stamps lookTs, inserts the video and its collocations
     * when no row with that video_id exists, and otherwise updates only the video row. It returns
     * the insert result, or true on the update path.
     */
    public boolean updataVideoHistory(Video video) {
        boolean isExecuteOk = true;

        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_history");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        Dao<VideoCollocation> videoCollocationDao = dbManager
                .getDao(VideoCollocation.class);
        if ((null == videoDao) || (null == videoCollocationDao)) {
            return false;
        }
        
        // Set before writing so the stored row carries the time that getPlayHistoryList orders by.
        video.lookTs=(System.currentTimeMillis());

        if (!checkIsVideoHistoryExist(video.videoID)) {
            isExecuteOk = videoDao.insert(video);
            ArrayList<VideoCollocation> videoCollocationList = video.collocations;
            if (null != videoCollocationList) {
                for (VideoCollocation videoCollocation : videoCollocationList) {
                    videoCollocationDao.insert(videoCollocation);
                }
            }
        } else {
            videoDao.updateByID(video, video.videoID);
        }
        
        synchronized (videoPlayingHistory) {
        // indexOf uses Video.equals; a match is replaced by a clone, or by the same object if
        // cloning fails. A new video is appended, so memory order differs from look_ts order until
        // the list is reloaded.
        int idx = videoPlayingHistory.indexOf(video);
        if (idx != -1) {
            try {
                Video visitVideo = (Video) video.clone();
                videoPlayingHistory.set(idx, visitVideo);
            } catch (CloneNotSupportedException e) {
                videoPlayingHistory.set(idx, video);
            }
        } else {
            videoPlayingHistory.add(video);
        }
        }
        ObserverData od = new ObserverData();
        od.what = VIDEO_PLAYING_HISTORY;
        setChanged();
        notifyObservers(od);
        return isExecuteOk;
    }

    /**
     * Removes one video's history rows and its collocation rows by video_id. The returned value is
     * the collocation delete result, because it overwrites the video delete result. Observers are
     * not notified, and the VideoHistory cache is left unchanged.
     */
    public boolean deleteVideoHistory(Video video) {
        if(video!=null){
        boolean isExecuteOk = true;
        long id = video.videoID;
        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_history");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        Dao<VideoCollocation> videoCollocationDao = dbManager
                .getDao(VideoCollocation.class);
        if ((null == videoDao) || (null == videoCollocationDao)) {
            return false;
        }

        ConditionBuilder builder = videoDao.newCondBuilder();
        builder.where("=", "video_id", id);
        isExecuteOk = videoDao.deleteByCondition(builder);

        ConditionBuilder condition = videoCollocationDao.newCondBuilder();
        condition.where("=", "video_id", id);
        isExecuteOk = videoCollocationDao.deleteByCondition(condition);

        Dao<VideoHistory> videoHistoryDao = dbManager
                .getDao(VideoHistory.class);
        if (null != videoHistoryDao) {
            ConditionBuilder condition3 = videoHistoryDao.newCondBuilder();
            condition3.where("=", "video_id", id);
        }

        synchronized (videoPlayingHistory) {
        // Removal relies on Video.equals matching the instance held in the list.
        videoPlayingHistory.remove(video);
        }
        return isExecuteOk;
        }else
            return false;
    }

    /**
     * Empties the Video, VideoCollocation and VideoHistory tables of the history database and the
     * in-memory list. It returns true whenever the Video DAO exists, whatever the other deletes
     * do.
     */
    public boolean deleteAllVideoHistory() {
        boolean isExecuteOk = false;
        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_history");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        Dao<VideoCollocation> videoCollocationDao = dbManager
                .getDao(VideoCollocation.class);

        if (null != videoDao) {
            videoDao.deleteAll();
            isExecuteOk = true;
        }

        if (null != videoCollocationDao) {
            videoCollocationDao.deleteAll();
        }

        Dao<VideoHistory> videoHistoryDao = dbManager
                .getDao(VideoHistory.class);
        if (null != videoHistoryDao) {
            videoHistoryDao.deleteAll();
        }

        synchronized (videoPlayingHistory) {
        videoPlayingHistory.clear();
        }

        return isExecuteOk;
    }

    /**
     * Registers this object as the handler callback, so download messages reach handleMessage.
     */
    private void init() {
        mHandler = ThreadHandler.getInstans().getThreadHandler(this);
    }

    /**
     * Every observer notification needs setChanged first, or Observable skips notifyObservers.
     */
    private void sendNotification(int what, int arg1, int arg2) {
        ObserverData od = new ObserverData();
        od.what = what;
        od.arg1 = arg1;
        od.arg2 = arg2;
        od.data = null;
        setChanged();
        notifyObservers(od);
    }

    /**
     * Handles only HANDLE_SHOW_GETVIDEO. The latch is counted down first, so a thread waiting in
     * requestVideoListSync is released as soon as the message arrives, and on failure too. The
     * rebuild below then continues on the handler thread.
     */
    public void process(Message msg) {
        switch (msg.what) {

        case HANDLE_SHOW_GETVIDEO:
            Logger.logI(TAG,Consts.LOG_VIDEO,"process->downloadVideoDb end");
            downloadLatch.countDown();
            boolean isSuccess = true;
            // arg1 0 means the download succeeded; the new last-modified string is stored so the
            // next downloadVideoDb and hasNewVideo send it.
            if (msg.arg1 == 0) {
                String fileLastUpdateTime = (String) msg.obj;
                if (fileLastUpdateTime != null) {
                    MyPreference.setVideodbLastModify(mCtx, fileLastUpdateTime);
                    Logger.logI(TAG, "process", "video db storeUrl={} lastModified={}", "getVideoDBURL", fileLastUpdateTime);
                }

                // Order matters: initVideoCategory looks videos up through getVideoById, so
                // categories built before the video map would come out empty.
                initVideoList();
                initVideoCategory();
                
                // Observers get what 18 with arg1 0 only if both maps are non-empty. Example:
                // videos loaded but no category resolves any of them gives arg1 1. A download arg1
                // of 10 maps to -1, and any other non-zero value maps to 1.
                if ((videoList.size() == 0) || (videoCategoryList.size() == 0)) {
                    isSuccess = false;
                }
                sendNotification(18, isSuccess ? 0 : 1, 0);
            } else {
                if (msg.arg1 == 10) {
                    sendNotification(18, -1, 0);
                } else {
                    sendNotification(18, 1, 0);
                }
            }
            break;

        }
    }
    
    /**
     * Returns null for ids not in the current catalog, including before the first load.
     */
    public Video getVideoById(long id) {
        Video video = null;
        if (videoList != null && videoList.containsKey(id)) {
            video = videoList.get(id);
        }
        
        return video;
    }

    /**
     * Builds categories from "db_video": it queries them ordered by sort_no, loads each one's link
     * rows by vcat_id in sort_no order and resolves each vid through getVideoById. Categories with
     * no resolved video are skipped, and the maps are cleared only when the category query returns
     * rows.
     */
    void initVideoCategory(){
        DBManager db = DBManager.create(BaseApplication.getInstans(), "db_video", 5);
        try {
            Dao<VideoCategory> videoCategoryDao = db.createDao(VideoCategory.class);
            Dao<VideoCategoryVideosTable> videoCategoryVideosDao = db.createDao(VideoCategoryVideosTable.class);
            db.open();
            if ((null == videoCategoryDao) || (null == videoCategoryVideosDao)) {
                db.close();
                Logger.logD(TAG,"initVideoCategory", "dao is null");
                return ;
            }

            ArrayList<VideoCategory> videoCategories = null;
            ConditionBuilder builder = videoCategoryVideosDao.newCondBuilder();
            builder.order("sort_no", true);
            videoCategories = (ArrayList<VideoCategory>) videoCategoryDao.queryByCondition(builder);

            if (videoCategories!=null && videoCategories.size()>0) {
                
                videoCategoryList.clear();
                this.videoCategories.clear();
                for (VideoCategory videoCategory:videoCategories) {
                    ConditionBuilder builder1 = videoCategoryVideosDao.newCondBuilder();
                    builder1.where("=", "vcat_id", videoCategory.id);
                    builder1.order("sort_no", true);
                    List<VideoCategoryVideosTable> list = videoCategoryVideosDao.queryByCondition(builder1);
                    
                    if (list == null || list.size()==0) { continue; }
                    for (VideoCategoryVideosTable table : list) {
                        Video graphic = getVideoById(table.vid);
                        if (graphic != null) {
                            // A video linked to several categories keeps the id of the last
                            // category processed. Example: vid 7 linked to categories 2 then 5
                            // ends with cateId 5.
                            graphic.cateId = videoCategory.id;
                            videoCategory.videoList.add(graphic);
                        }
                    }
                    if (videoCategory.videoList == null || videoCategory.videoList.size()==0) {
                        continue;
                    }
                    videoCategoryList.put(videoCategory.id, videoCategory);
                    this.videoCategories.add(videoCategory);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
           db.close();
        }
    }
    
    /**
     * Live list; callers see later rebuilds and clears.
     */
    public ArrayList<VideoCategory> getVideoCategory () {
        return videoCategories;
    }
    
    public VideoCategory getVideoCategoryById(long id) {
        VideoCategory videoCategory = null;
        if (videoCategoryList != null && videoCategoryList.containsKey(id)) {
            videoCategory = videoCategoryList.get(id);
        }
        
        return videoCategory;
    }

    /**
     * Same flow as getPlayHistoryList but against "db_video_favorite", filling videoFavorites and
     * notifying VIDEO_FAVORITES; it also refreshes the VideoHistory cache.
     */
    private List<Video> getVideoFavoriteList() {
        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_favorite");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        Dao<VideoCollocation> videoCollocationDao = dbManager
                .getDao(VideoCollocation.class);

        List<Video> videoList = null;
        ConditionBuilder builder = videoDao.newCondBuilder();
        builder.order("look_ts", false);
        videoList = videoDao.queryByCondition(builder);
        
        if (null != videoList && videoList.size() > 0) {
            for (Video video:videoList) {
                ConditionBuilder builder1 = videoCollocationDao
                        .newCondBuilder();
                builder1.where("=", "video_id", video.videoID);
                builder1.order("video_index", true);
                ArrayList<VideoCollocation> videoCollocations = (ArrayList<VideoCollocation>) videoCollocationDao
                        .queryByCondition(builder1);
                video.collocations =videoCollocations;
            }
            
            getVideoHistory();
        } else {
            Logger.logE(TAG, "getVideoFavoriteList", " videoList== null", "");
            videoList = null;
        }
        synchronized (videoFavorites) {
        videoFavorites.clear();
        if (videoList != null) {
            videoFavorites.addAll(videoList);
        }
        }
        ObserverData od = new ObserverData();
        od.what = VIDEO_FAVORITES;
        setChanged();
        notifyObservers(od);
        return videoList;
    }

    public ArrayList<Video> getVideoFavoritesArrayList () {
        return videoFavorites;
    }
    
    /**
     * Loads favorites on a pool thread; results arrive through the VIDEO_FAVORITES notification,
     * not a return value.
     */
    public void getVideoFavorites() {
        ThreadPool.getInstance().submitTask(new Runnable() {
            
            @Override
            public void run() {
                getVideoFavoriteList();
            }
        });
    }

    /**
     * Reads only the cache, so it returns null until getVideoHistory or saveVideoHistory has run.
     */
    public VideoHistory getVideoHistoryById(long id) {
        if (videoHistoys.containsKey(id)) {
            return videoHistoys.get(id);
        }
        
        return null;
    }
    
    /**
     * Loads play history on a pool thread; observers get VIDEO_PLAYING_HISTORY when it finishes.
     */
    public void getVideoPlayingHistorys() {
        ThreadPool.getInstance().submitTask(new Runnable() {
            
            @Override
            public void run() {
                getPlayHistoryList();
            }
        });
    }

    public ArrayList<Video> getVideoPlayingHistory() {
        return videoPlayingHistory;
    }
    
    /**
     * Copies the VIP or full list into a new list, so cached lists keep their order. The
     * comparators subtract rhs from lhs for descending order. Example: hot 5 and 9 gives 9 - 5 = 4
     * for (5, 9), so the video with 9 comes first.
     */
    private List<Video> sortVideos(int sortType,boolean isVip) {
        List<Video> videosList = new ArrayList<Video>();
        if (isVip) {
            videosList.addAll(vipVideos);
        } else {
            videosList.addAll(totalVideos);
        }
        switch (sortType) {
        case VIDEOS_SORT_TYPE_HOT:
            Collections.sort(videosList,new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    int ret = 0;
                    ret = rhs.hot - lhs.hot;
                    return ret;
                }
                
            });
            break;

        case VIDEOS_SORT_TYPE_FRESH:
            Collections.sort(videosList,new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    int ret = 0;
                    ret = rhs.fresh - lhs.fresh;
                    return ret;
                }
            });
            break;
            
        case VIDEOS_SORT_TYPE_AMOUNT:
            Collections.sort(videosList,new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    int ret = 0;
                    ret = rhs.amount - lhs.amount;
                    return ret;
                }
            });
            break;
        case VIDEOS_SORT_TYPE_PASSION:
            Collections.sort(videosList,new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    int ret = 0;
                    ret = rhs.passion - lhs.passion;
                    return ret;
                }
            });
           break;
            
        // No sorting happens here. Only the vip videos are kept in the returned list.
        case VIDEOS_SORT_TYPE_VIP:
            List<Video> vipList = new ArrayList<Video>();
            for (Video video:videosList) {
               if (video.vip == 1) {
                   vipList.add(video);
               }
            }
            videosList = vipList;
            break;
        default:
            break;
        }
        return videosList;
    }
    
    /**
     * Loads the catalog from the existing on-disk database on the caller's thread if nothing is
     * loaded yet.
     */
    public List<Video> getVidesBySort(int sortType,boolean isVip) {
        if (totalVideos.isEmpty()) {
            initVideoList();
        }
        return sortVideos(sortType,isVip);
    }
    
    /**
     * Returns the live recommended list after the same lazy load.
     */
    public List<Video> getRecommenList() {
        if (totalVideos.isEmpty()) {
            initVideoList();
        }
        return remVideos;
    }
    
    /**
     * Uses Video.equals through contains; it returns false until favorites have been loaded by
     * getVideoFavorites or saveVideoFavorite.
     */
    public boolean isFavorite(Video video) {
        if (null != video) {
            synchronized (videoFavorites) {
            if (!videoFavorites.isEmpty()) {
                if (videoFavorites.contains(video)) {
                    return true;
                }
            }
            }
        }
        return false;
    }

    /**
     * Returning true tells the Handler that the message was consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        process(msg);
        return true;
    }

    /**
     * True when the history database has a Video row with this video_id; a missing DAO gives
     * false.
     */
    public boolean checkIsVideoHistoryExist(long id) {
        boolean ret = false;
        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_history");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        if ((null == videoDao)) {
            return false;
        }
        ConditionBuilder builder = videoDao.newCondBuilder();
        builder.where("=", "video_id", id);
        Video videoHistory = videoDao.querySingleByCondition(builder);
        if (null == videoHistory) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Same lookup against the favorites database; updataVideoHistory and saveVideoFavorite use
     * these checks to choose insert or update.
     */
    public boolean checkIsFavoriteExist(long id) {
        boolean ret = false;
        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_favorite");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        if ((null == videoDao)) {
            return false;
        }
        ConditionBuilder builder = videoDao.newCondBuilder();
        builder.where("=", "video_id", id);
        Video videoHistory = videoDao.querySingleByCondition(builder);
        if (null == videoHistory) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Adds or refreshes a favorite the same way updataVideoHistory handles history: it stamps
     * lookTs, inserts the video and collocations or updates the row, updates videoFavorites and
     * notifies VIDEO_FAVORITES. A null video or missing DAO returns false.
     */
    public boolean saveVideoFavorite(Video video) {
        Logger.logI(TAG, "saveVideoFavorite", "video@ " + video);
        if (null == video) {
            return false;
        } else {
            boolean isExecuteOk = true;

            DBManager dbManager = DataManager.getInstance().getDBManager(
                    "db_video_favorite");
            Dao<Video> videoDao = dbManager.getDao(Video.class);
            Dao<VideoCollocation> videoCollocationDao = dbManager
                    .getDao(VideoCollocation.class);
            if ((null == videoDao) || (null == videoCollocationDao)) {
                return false;
            }
            
            video.lookTs =(System.currentTimeMillis());

            if (!checkIsFavoriteExist(video.videoID)) {
                isExecuteOk = videoDao.insert(video);
                ArrayList<VideoCollocation> videoCollocationList = video.collocations;
                if (null != videoCollocationList) {
                    for (VideoCollocation videoCollocation : videoCollocationList) {
                        videoCollocationDao.insert(videoCollocation);
                    }
                }
            } else {
                videoDao.updateByID(video, video.videoID);
            }
            synchronized (videoFavorites) {
            int idx = videoFavorites.indexOf(video);
            if (idx != -1) {
                try {
                    Video visitVideo = (Video) video.clone();
                    videoFavorites.set(idx, visitVideo);
                } catch (CloneNotSupportedException e) {
                    videoFavorites.set(idx, video);
                }
            } else {
                videoFavorites.add(video);
            }
            }
            ObserverData od = new ObserverData();
            od.what = VIDEO_FAVORITES;
            setChanged();
            notifyObservers(od);
            
            
            return isExecuteOk;
        }
    }

    /**
     * Deletes the favorite's video and collocation rows by video_id and removes it from the list.
     * It returns the collocation delete result, so a null video or a missing DAO gives false.
     */
    public boolean deleteVideoFavorite(Video video) {
        boolean isExecuteOk = false;
        if(video!=null){
        Logger.logI(TAG, "deleteVideoFavorite", "video.name@{%s} ", video.name);
        long id = video.videoID;

        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_favorite");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        Dao<VideoCollocation> videoCollocationDao = dbManager
                .getDao(VideoCollocation.class);
        if ((null == videoDao) || (null == videoCollocationDao)) {
            return isExecuteOk;
        }

        ConditionBuilder builder = videoDao.newCondBuilder();
        builder.where("=", "video_id", id);
        videoDao.deleteByCondition(builder);

        ConditionBuilder condition = videoCollocationDao.newCondBuilder();
        condition.where("=", "video_id", id);
        isExecuteOk = videoCollocationDao.deleteByCondition(condition);

        synchronized (videoFavorites) {
        videoFavorites.remove(video);
        }
        ObserverData od = new ObserverData();
        od.what = VIDEO_FAVORITES;
        setChanged();
        notifyObservers(od);
        }
        return isExecuteOk;
    }
    
    /**
     * Empties the favorites tables and list without notifying observers; it returns true when the
     * Video DAO exists.
     */
    public boolean deleteAllFavorites() {
        boolean isExecuteOk = false;
        DBManager dbManager = DataManager.getInstance().getDBManager(
                "db_video_favorite");
        Dao<Video> videoDao = dbManager.getDao(Video.class);
        Dao<VideoCollocation> videoCollocationDao = dbManager
                .getDao(VideoCollocation.class);

        if (null != videoDao) {
            videoDao.deleteAll();
            isExecuteOk = true;
        }

        if (null != videoCollocationDao) {
            videoCollocationDao.deleteAll();
        }
        synchronized (videoFavorites) {
        videoFavorites.clear();
        }
        
        return isExecuteOk;
    }

    /**
     * Clears only memory; databases, the VideoHistory cache and downloadLatch are untouched, and
     * the next getVidesBySort or getRecommenList reloads from disk.
     */
    public void clearDatas() {
        videoCategoryList.clear();
        videoList.clear();
        videoCategories.clear();

        synchronized (videoPlayingHistory) {
        videoPlayingHistory.clear();
        }
        synchronized (videoFavorites) {
        videoFavorites.clear();
        }
        
        totalVideos.clear();
        vipVideos.clear();
        remVideos.clear();
    }
    
    /**
     * Starts a refresh without waiting. If the latch still has count 1, a download is in flight
     * and the call returns. Otherwise any earlier resource-file request is cancelled, a new one
     * starts only on isDifiNetwork, and the database download is queued.
     */
    public void requestVideoList() {
        Logger.logI(TAG,Consts.LOG_VIDEO,"requestVideoList->begin");
        if (downloadLatch == null || downloadLatch.getCount() == 0) {
            downloadLatch = new CountDownLatch(1);
        } else if (downloadLatch.getCount() == 1) {
            Logger.logI(TAG,Consts.LOG_VIDEO,"requestVideoList->end downloading waiting,need't request again");
            return;
        }
        
        if (requestVideoResourceFilesTask != null) {
            requestVideoResourceFilesTask.cancel(true);
        }
        
        videoResourceFiles = null;
        if (NetworkManager.getInstance().isDifiNetwork()) {
            Logger.logD(TAG, Consts.LOG_DB_SYNC, "requestVideoList->get video resource files from difi");
            // The future must be set before downloadVideoDb, so that initVideoList, reached from
            // process, can wait on it.
            requestVideoResourceFilesTask = ThreadPool.getInstance().submitTask(new GetResourceFilesCallable(RequestHelper.GET_VIDEO_FILES));
        } else {
            requestVideoResourceFilesTask = null;
        }
        
        downloadVideoDb();
        Logger.logI(TAG,Consts.LOG_VIDEO,"requestVideoList->end");
        

    }
    
    /**
     * Blocking variant: it starts the same download and waits on the latch. If one is already in
     * flight, it waits for that one without starting another. Interruption propagates as
     * InterruptedException.
     */
    public void requestVideoListSync() throws InterruptedException {
        Logger.logI(TAG,Consts.LOG_VIDEO,"requestVideoListSync->begin");
        if (downloadLatch == null || downloadLatch.getCount() == 0) {
            downloadLatch = new CountDownLatch(1);
        } else if (downloadLatch.getCount() == 1) {
            Logger.logI(TAG,Consts.LOG_VIDEO,"requestVideoList->downloading and waiting for download complete.");
            downloadLatch.await();
            Logger.logI(TAG,Consts.LOG_VIDEO,"requestVideoList->end");
            return;
        }
        
        if (requestVideoResourceFilesTask != null) {
            requestVideoResourceFilesTask.cancel(true);
        }
        
        videoResourceFiles = null;
        if (NetworkManager.getInstance().isDifiNetwork()) {
            Logger.logD(TAG, Consts.LOG_DB_SYNC, "requestVideoListSync->get video resource files from difi");
            requestVideoResourceFilesTask = ThreadPool.getInstance().submitTask(new GetResourceFilesCallable(RequestHelper.GET_VIDEO_FILES));
        } else {
            requestVideoResourceFilesTask = null;
        }
        
        downloadVideoDb();
        Logger.logI(TAG,Consts.LOG_VIDEO,"requestVideoList-> waiting for download complete.");
        downloadLatch.await();
        Logger.logI(TAG,Consts.LOG_VIDEO,"requestVideoList-->end");
        
    }
    
    
    /**
     * Checks on a pool thread whether the server's video database is newer, using a GET with
     * If-Modified-Since. The message with the result in arg1 is sent from finally, so the handler
     * is always answered when it is not null.
     */
    public void hasNewVideo(final Handler handler, final int what) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // 0 when the server has a newer video db, 2 otherwise
                int result = 2;
                HttpURLConnection connection = null;
                try {
                    String lastModified = MyPreference.getVideodbLastModify(mCtx);
                    URL url = new URL(RequestHelper.DIFI_RES_VIDEO_LIST);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty(
                            "If-Modified-Since", lastModified);

                    if (NetworkManager.getInstance().isWapNetwork()) {
                        connection.setRequestProperty("X-Online-Host",
                                RequestHelper.DIFI_RES_HOST);
                    }
                    int responseCode = connection.getResponseCode();
                    Logger.logI(TAG, "hasNewVideo", "responseCode:{}", responseCode);
                    String lastModify = connection
                            .getHeaderField("last-modified");
                    // Result 0 only on HTTP 200 with a missing last-modified header or one
                    // numerically greater than the stored value. Example: stored "100" and header
                    // "120" give 0, while 304, other codes, I/O errors and unparsable values leave
                    // 2.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try {
                            if (TextUtils.isEmpty(lastModify)
                                    || Long.valueOf(lastModify) > Long.valueOf(lastModified)) {
                                result = 0;
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != connection) {
                        connection.disconnect();
                    }
                    if(null != handler){
                          Message msg = handler.obtainMessage();
                          msg.what = what;
                          msg.arg1 = result;
                          handler.sendMessage(msg);

                      }
                }
            }

        });

    }
    
    
}
