/*
 * Keeps a local resource database file matched to the device id reported on the QK Wi-Fi network.
 * tryRefreshResDB only queues EVENT_GET_DB. onMessage then runs doGetDB on the handler thread,
 * which downloads the database again when the device id changed, the validity flag is false, or
 * the file is missing. It posts a DBDataChangeEvent when a download succeeds. Device id and
 * validity flag are settings items from ADRunTimeData bound in init, so both init and config must
 * run before a refresh does anything.
 */
package com.pelneren.qkad.mgr;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.pelneren.qkad.base.io.FileHelper;
import com.pelneren.qkad.base.io.SettingFile;
import com.pelneren.qkad.base.net.http.HttpBox;
import com.pelneren.qkad.config.ProtalHelper;
import com.pelneren.qkad.config.StatusBoard;
import com.pelneren.qkad.data.MacData;
import com.pelneren.qkad.data.NetType;
import com.pelneren.qkad.event.DBDataChangeEvent;
import com.pelneren.qkad.http.SyncHttpClient;
import com.pelneren.qkad.mgr.base.BaseManager;
import com.pelneren.qkad.mgr.base.Singleton;
import com.pelneren.qkad.runtime.ADRunTimeData;
import com.pelneren.qkad.runtime.PlatformRunTime;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.util.UtilHelper;

import java.io.File;
import java.io.InputStream;

/**
 * 资源数据库管理器
 */
@Singleton
public class ResManager extends BaseManager {
    private static final String TAG = "ResMgr";
    private static final String MOD = ""+MODS.MGR;

    public static final int NET_TYPE_DISCONNECTED = 0;
    public static final int NET_TYPE_QK_WIFI = 1;
    public static final int NET_TYPE_OTHER = 2;

    private static final int EVENT_GET_DB = 1;


    private SyncHttpClient mHttp;
    private SettingFile.CfgItemString deviceId;
    private SettingFile.CfgItemBoolean isResValid;

    /**
     * Deletes the old file before downloading, so any failure (non-200 status, null stream,
     * exception) leaves no database file. The result is writeStream's success flag.
     */
    private boolean doGetQkResDB() {
        HttpBox box = new HttpBox();
        try {
            String filePath = getDBFilePath().getAbsolutePath();
            FileHelper.deleteFile(filePath);
            box.reqGet(ProtalHelper.getDBUrl());
            int httpRst = box.connect();
            if(httpRst != 200){
                    Trace.logW(MOD,TAG,"getResDB but http err:{}",httpRst);
                    return false;
                }
            InputStream stream = box.getRespStream();
            if(stream == null){
                Trace.logW(MOD,TAG,"getResDB but http respStream is null...");
                return false;
            }

            return FileHelper.writeStream(filePath,stream);
        } catch (Throwable e) {
            Trace.logW(MOD,TAG,"doGetQkResDB ERR:{}",e.getMessage());
            return false;
        }finally{
            box.close();
        }
        
    }


    /**
     * Asks the MAC URL only on QK Wi-Fi. Any other network, an empty reply, or JSON without a
     * non-empty deviceid all yield "default_id", so the result is never null.
     */
    private String getDeviceId(){
        String rst = null;
        try {
            if(isQKWifi()){
                    rst = mHttp.get(ProtalHelper.getWIFIMACUrl());
                }
        } catch (Exception e) {
           Trace.logW(MOD,TAG,"getMac url failed :",e.getMessage());
        }
        if(rst != null && rst.length() > 0){
                MacData data = null;
                try {
                    data = new GsonBuilder().serializeNulls().create().fromJson(rst,MacData.class);
                } catch (Exception e) {
                    Trace.logW(MOD,TAG,"parse mac data failed :",e.getMessage());
                }
                if(data==null || data.deviceid==null || data.deviceid.length()<=0)
                    rst = "default_id";
                else
                    rst = data.deviceid;
            }else{
                rst = "default_id";
            }
        return rst;
    }

    /**
     * Makes at most two download attempts, and stores the outcome in isResValid so a failure
     * forces another download on the next refresh.
     */
    private boolean getResDB() {
        boolean success = false;

        success = doGetQkResDB();
        if(!success){
            success = doGetQkResDB();
        }

        Trace.logI(MOD,TAG,"getResDB result:{},deviceId:{}",success,deviceId.get());
        if(success){
            isResValid.set(true);
            return true;
        }else{
            isResValid.set(false);
            return false;
        }
    }
    /**
     * Passing false turns off event bus registration; this manager is driven only by handler
     * messages.
     */
    public ResManager(Context context)
    {
        super(context, false);
    }

    /**
     * Returns true only when a download happened and succeeded. With no network, or with a valid
     * existing file for the same device, it returns false.
     */
    private boolean doGetDB()
    {
        boolean rst = false;
        if(ProtalHelper.getNetType() != NetType.NULL){
            
            
            String device = getDeviceId();
            Trace.logV(MOD,TAG,"Get device id:{}",device);
            // A new device id invalidates the old file and stores the new id first, because
            // getDBFilePath is derived from it.
            if(!device.equals(deviceId.get())){
                Trace.logI(MOD,TAG,"DeviceId change old:{}==>new:{}",deviceId.get(),device);
                isResValid.set(false);
                FileHelper.deleteFile(getDBFilePath().getAbsolutePath());
                deviceId.set(device);
                rst = getResDB();
            }else if(!isResValid.get()){
                FileHelper.deleteFile(getDBFilePath().getAbsolutePath());
                rst = getResDB();
            }else if(!FileHelper.isExists(getDBFilePath().getAbsolutePath())){
                isResValid.set(false);
                rst = getResDB();
            }else{
                Trace.logI(MOD,TAG,"Same Device and Res DB valid,and Exist,do not reGet ...");
            }
        }
        return rst;
    }
    private boolean isQKWifi(){
       return ProtalHelper.getNetType() == NetType.WIFI_QK;
    }
    /**
     * File name is the device id with colons removed, in lower case, e.g. "AA:BB:CC" gives
     * "aabbcc.db" in the app's database directory. It needs init to have bound deviceId.
     */
    public File getDBFilePath() {
        String fileName = deviceId.get().replace(":", "").toLowerCase()+".db";
        return PlatformRunTime.getInstance().getContext().getDatabasePath(fileName);
    }
    @Override
    public void init() {
        super.init();
        ADRunTimeData data = PlatformRunTime.getInstance().getRunTimeData();
        deviceId = data.mDeviceId;
        isResValid = data.mResValid;
        mHttp = new SyncHttpClient();
    }
    @Override
    protected void onMessage(int what, Object arg)
    {
        super.onMessage(what, arg);

        switch(what){
        case EVENT_GET_DB:
            Trace.logV(MOD,TAG,"tryRefreshResDB start...");
            // The updating flag stays true after a successful download, presumably until whoever
            // handles DBDataChangeEvent finishes. It is cleared only when nothing changed.
            StatusBoard.setDBUpdating(true);
            boolean change = doGetDB();
            if(change){
                Trace.logI(MOD,TAG,"Res DB change,need notify...");
                StatusBoard.setDBUpdating(true);
                UtilHelper.postToEventBus(mContext, new DBDataChangeEvent());
            }else{
                StatusBoard.setDBUpdating(false);
            }

            break;
        }
    }
    /**
     * Always returns true; it only queues the work, and the message is dropped if config has not
     * yet created the handler.
     */
    public boolean tryRefreshResDB()
    {
        this.sendMessage(EVENT_GET_DB);
        return true;
    }

}
