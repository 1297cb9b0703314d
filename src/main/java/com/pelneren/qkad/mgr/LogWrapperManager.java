/*
 * Records ad events (download, install, show and click) as LogResource items in a LogManager, and
 * sends them to the log server no more than once per minute. init must run before any add or
 * submit call, because it loads the shared ADRunTimeData and builds mLogMgr, and both stay null
 * until then. A submit reaches trySubmitLog in one of two ways: doSubmitLog queues it on the
 * handler that config sets up, and a SubmitLogEvent runs it at once. The last-submit time is kept
 * in ADRunTimeData rather than in this object.
 */
package com.pelneren.qkad.mgr;

import android.content.Context;
import android.os.Looper;

import com.pelneren.qkad.base.log.LogManager;
import com.pelneren.qkad.base.log.LogManagerConfig;
import com.pelneren.qkad.base.log.TraceI;
import com.pelneren.qkad.base.util.FormatHelper;
import com.pelneren.qkad.config.ProtalHelper;
import com.pelneren.qkad.event.SubmitLogEvent;
import com.pelneren.qkad.log.LogResource;
import com.pelneren.qkad.mgr.base.BaseManager;
import com.pelneren.qkad.mgr.base.Singleton;
import com.pelneren.qkad.runtime.ADRunTimeData;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.util.UtilHelper;

@Singleton
public class LogWrapperManager extends BaseManager
{
    private static final String TAG = "logSubmit";
    /**
     * Minimum gap between two counted submits: 60 * 1000 = 60000 ms.
     */
    private static final long SUBMIT_INTEVAL = 60*1000;//1min
    private static final String MOD = ""+MODS.LOG;
    private ADRunTimeData runTime;
    private LogManager mLogMgr;
    /**
     * Sends the log library's own info and error output through Trace under this module, tagged
     * "logBase", so it appears with the app's other logs.
     */
    private TraceI LOG_TRACE = new TraceI()
    {

        @Override
        public void fmtI(String str)
        {
            Trace.logI(MOD,"logBase",str);
        }

        @Override
        public void fmtI(String fmt, String p1)
        {
            Trace.logI(MOD, "logBase", fmt, p1);
        }

        @Override
        public void fmtE(String str)
        {
            Trace.logE(MOD, "logBase", str);
        }

        @Override
        public void fmtE(String fmt, String p1)
        {
            Trace.logE(MOD, "logBase", fmt, p1);
        }

    };
    public LogWrapperManager(Context context)
    {
        super(context);
    }
    /**
     * Builds the LogManager. The device MAC serves as mac, uid, data subdirectory and temp table
     * suffix, so each device gets its own storage.
     */
    private void initLogMgr()
    {
        String uid = UtilHelper.getMac(mContext);
        LogManagerConfig cfg = new LogManagerConfig();
        cfg.mSubmitMode = 2;
        cfg.mDataDir = mContext.getFilesDir() + "//Ads/" + uid;
        cfg.mMac = uid;
        cfg.mUID = uid;
        cfg.mEableKeyIndex = false;
        cfg.mSubmitTimeInterval = 0;
        cfg.mServerURL = ProtalHelper.getLogServerUrl();
        String port = ProtalHelper.getLogServerPort();
        // A null or empty port falls back to 0. A non-numeric value makes parseInt throw.
        if(port != null && port.length() > 0){
            cfg.mServerPort = Integer.parseInt(ProtalHelper.getLogServerPort());
        }else{
            cfg.mServerPort = 0;
        }

        cfg.mFtpUserName = ProtalHelper.getLogFTPUserName();
        cfg.mFtpPassword = ProtalHelper.getLogFTPUserPwd();
        cfg.mFtpPath = ProtalHelper.getLogFTPPath();
        cfg.mTracer = LOG_TRACE;
        cfg.mEnableDataEnCrypt = false;
        cfg.mSessionID = null;
        cfg.mVersion = "2";
        cfg.mLogMaxSize = 200;
        cfg.mLogMinSize = 1;
        cfg.mBundlePkgName = mContext.getPackageName();
        cfg.mTempDbTable = "table_ad_" + uid;
        mLogMgr = new LogManager(mContext, cfg);
    }
    public void addDownloadLog(String apkId,String advert,int adType,
            int networkType,String printId,String expect_url,String actual_url)
    {
        addLog(apkId, advert, adType, "d", networkType, printId,expect_url,actual_url);
    }
    public void addInstallLog(String apkId,String advert,int adType,
            int networkType,String printId,String expect_url,String actual_url)
    {
        addLog(apkId, advert, adType, "i", networkType, printId,expect_url,actual_url);
    }
    public void addShowLog(String apkId,String advert,int adType,
            String printId,String expect_url,String actual_url)
    {
        // Show logs always record network type 0. They keep expect_url only when printId is "apk"
        // and pass null otherwise.
        addLog(apkId, advert, adType, "s", 0, printId,printId.equals("apk") ? expect_url : null,actual_url);
    }
    public void addClickLog(String apkId,String advert,int adType,
            int networkType,String printId,String expect_url,String actual_url)
    {
        addLog(apkId, advert, adType, "c", networkType, printId,expect_url,actual_url);
    }
    /**
     * Single sink for the typed add*Log helpers; logType is the one-letter code they pass ("d",
     * "i", "s", "c").
     */
    public void addLog(String apkId,String advert,int adType,String logType,int networkType,String printId,String expect_url,String actual_url)
    {
        LogResource mLogRes = new LogResource(apkId, advert, adType, logType, networkType, printId,expect_url,actual_url);
        Trace.logV(MOD,TAG,"Add log: {}",mLogRes.toString());
        mLogMgr.addItem(mLogRes);
    }
    /**
     * Adds a prebuilt item and returns the LogManager's result, which the other addLog discards.
     */
    public boolean addLog(LogResource logRes){
        return mLogMgr.addItem(logRes);
    }

    public void config(Looper loop)
    {
        super.config(loop);
    }
    /**
     * Runs the submit on the handler's looper, so config must have run first.
     */
    public void doSubmitLog(){
        postAction(new Runnable()
        {
            
            @Override
            public void run()
            {
                trySubmitLog();
            }
        });
    }
    public void exit()
    {
        super.exit();
    }
    /**
     * super.init registers with the event bus before the LogManager exists, so an early
     * SubmitLogEvent would find mLogMgr still null.
     */
    public void init()
    {
        super.init();
        runTime = PlatformRunTime.getInstance().getRunTimeData();
        initLogMgr();

    }
    /**
     * Throttles submits by the stored last-submit time. The very first call submits without
     * checking the result. Later calls submit only after SUBMIT_INTEVAL has passed, and record the
     * new time only when the result is "OK".
     */
    private void trySubmitLog()
    {
        Trace.logV(MOD,TAG,"Try submit log...");
        long currentTime = System.currentTimeMillis();
        long lastSubmitTime = runTime.mLogLastSubmitTime.get();
        // A stored time of 0 or less means nothing was submitted yet. The time is stored before
        // submitting, so a failed first submit still starts the one-minute wait.
        if(lastSubmitTime <= 0){
            Trace.logD(MOD,TAG,"Submit first submit just set last submit time...");
            runTime.mLogLastSubmitTime.set(currentTime);
            mLogMgr.submitLog();
            return;
        }
        // abs also covers a clock set backwards. For example, last=1000 and now=61000 give
        // diff=60000, which meets the 60000 threshold and submits; now=50000 gives 49000 and
        // skips.
        long diff = Math.abs(lastSubmitTime-currentTime);
        if(diff >= SUBMIT_INTEVAL){
            String rst = mLogMgr.submitLog();
            // On failure the time is left unchanged, so the next call tries again with no wait.
            if(rst.equals("OK")){
                runTime.mLogLastSubmitTime.set(System.currentTimeMillis());
                Trace.logD(MOD,TAG,"Submit log success time:{}",FormatHelper.msToDateStr(System.currentTimeMillis()));
            }else{
                Trace.logW(MOD,TAG,"Submit do not submit because:{}",rst);
            }
            
        }else{
            long diff2 = Math.abs(lastSubmitTime - currentTime);
            Trace.logI(MOD,TAG,"Do not submit log ,lastsubmit={},interval ={},already time:{}",
                    FormatHelper.msToDateStr(lastSubmitTime),FormatHelper.msToStr(SUBMIT_INTEVAL),FormatHelper.msToStr(diff2));
        }
    }
    /**
     * Runs the same throttled submit directly on the thread that delivers the event, without going
     * through the handler.
     */
    public void onEventRunThread(SubmitLogEvent evt){
        trySubmitLog();
    }


}
