/*
 * Keeps the local ad and download tables, and refreshes the ad table from a separate resource
 * database whose file ResManager reports. A DBDataChangeEvent only posts a message. onMessage then
 * opens the resource DB, clears every ad's valid flag, and marks each listed ad valid, inserting
 * new ones with weight 0 and keeping the weight of existing ones. It sets StatusBoard's updating
 * flag for the duration of the work. Ad queries return only valid rows for a location and drop apk
 * ads whose package is already installed.
 */
package com.pelneren.qkad.mgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelneren.qkad.base.ormdb.ConditionBuilder;
import com.pelneren.qkad.base.ormdb.DBManager;
import com.pelneren.qkad.base.ormdb.Dao;
import com.pelneren.qkad.config.StatusBoard;
import com.pelneren.qkad.data.ADBaseData;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.data.AppData;
import com.pelneren.qkad.data.DownloadData;
import com.pelneren.qkad.download.DownloadHelper;
import com.pelneren.qkad.event.DBDataChangeEvent;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.mgr.base.BaseManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.mgr.base.Singleton;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Singleton
public class DBDataManager extends BaseManager {

    private static final int EVENT_DB_CHANGER = 1;

	private static final String TAG = "DBMgr";
	private DBManager mDBMgr;
	private Dao<ADData> mADTable;
	private Dao<DownloadData> mDLTable;
	private static final String MOD = "" + MODS.MGR;

    public DBDataManager(Context context) {
        super(context);
    }

    /**
     * Finds the apk ad whose a_extra column equals the package name. A null or empty name returns
     * null without a query.
     */
    public ADData getADDataByPkgName(String pkgName) {
    	ADData d=null;
    	if(pkgName!=null&&pkgName.length()>0){
    		ConditionBuilder condb=mADTable.newCondBuilder();
    		condb.where("=", "action", "apk").and("=", "a_extra", pkgName);
    		d=mADTable.querySingleByCondition(condb);
    	}
    	return d;
	}

	/**
	 * True only for a non-empty list. getValidADDatas can return null, or an empty list once
	 * installed apps are removed.
	 */
	public boolean isHaveADs(ADLoc loc){
    	List<ADData> list=getValidADDatas(loc,false);
    	return (list!=null&&list.size()>0);
    }
    
    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
     * only not-installed signal.
     */
    private boolean isPkgInstalled(String pkgName){
    	PackageManager manager=mContext.getPackageManager();
    	try{
    		manager.getPackageInfo(pkgName, 0);
    	}catch(PackageManager.NameNotFoundException e){
    		return false;
    	}
    	Trace.logV(MOD,TAG,"isPkgInstalled is installed pkgName:{} ",pkgName);
    	return true;
    }
    /**
     * Filters by location short name and valid flag, ordered by weight when sort is set, then
     * removes apk ads whose package is installed; rows A (apk, installed) and B (url) give [B].
     * Returns null when the table is missing or the query finds nothing, but an empty list when
     * every row was removed.
     */
    private List<ADData> getValidADDatas(ADLoc loc,boolean sort){
    	List<ADData> list=null;
    	if(mADTable!=null){
    		ConditionBuilder condb=mADTable.newCondBuilder();
    		condb.where("=", "loc", loc.shortName)
    		.and("=", "valid", true);
    		if(sort){
    			condb.order("weight", true);
    		}
    		list=mADTable.queryByCondition(condb);
    		if(list!=null&&list.size()>0){
    			List<ADData> notInstalled=new ArrayList<ADData>();
    			for (ADData ad : list) {
    				if("apk".equals(ad.action)
    						&&isPkgInstalled(ad.action_extra)){
    					notInstalled.add(ad);
    				}
				}
    			list.removeAll(notInstalled);
    			return list;
    		}
    	}
    	
    	return null;
    }
    
	@Override
	protected void onMessage(int what, Object obj) {
		super.onMessage(what, obj);
		switch (what) {
		case EVENT_DB_CHANGER:
			Trace.logV(MOD,TAG,"Start to update DB data...");
			StatusBoard.setDBUpdating(true);
			ServerDBManager serverMgr=new ServerDBManager();
			List<ADBaseData> list = serverMgr.getDataList();
            if (list != null && list.size() > 0) {
            	// Clearing all flags first means ads missing from the new server list stay
            	// invalid. An empty or null list skips this step, so the old set stays valid.
            	resetValid();
                for (ADBaseData data : list) {
                	ConditionBuilder condb=mADTable.newCondBuilder();
                	// Rows match on location plus ad id, so the same ad in two locations is two
                	// rows with their own weight and validity.
                	condb.where("=", "loc", data.loc).and("=", "ad_id", data.adid);
                	ADData dataInLoc = mADTable.querySingleByCondition(condb);
                	if(dataInLoc == null){
                		ADData newData = ADData.buildADData(data);
            			newData.isValib=true;
            			newData.weight=0;//新广告默认权重为0
            			saveADData(newData);
                	}else{
                		dataInLoc.isValib=true;
                		updateADData(dataInLoc, dataInLoc.mainID);
                	}
                }
                // Both branches close the resource database and clear the updating flag.
                serverMgr.close();
                StatusBoard.setDBUpdating(false);
                Trace.logI(MOD,TAG,"DBChange update success !!! size:{}", mADTable.getRecNumAll());
            }else{
            	Trace.logE(MOD, TAG, "onEvent dbChange but db data is err!!!");
            	serverMgr.close();
            	StatusBoard.setDBUpdating(false);
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void config(Looper looper) {
		super.config(looper);
	}

	private void checkAlreadyDownloadedData() {
		File dir = new File(DownloadHelper.getApkDownloadDir(mContext));
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			ServerDBManager serverMgr = new ServerDBManager();
			for (File f : files) {
				String fileName = f.getName();
				if (!fileName.endsWith(".apk"))
					return;
				fileName = fileName.replace(".apk", "");
                if (isDownloadDataContain(fileName)
						|| serverMgr.getAppDataByName(fileName) == null) {
					return;
                }
				new DownloadData();
			}
		}
	}

	private void saveADData(ADData ntt) {
		mADTable.insert(ntt);
	}

	private void updateADData(ADData ntt,int mainID) {
		mADTable.updateByID(ntt, mainID);
	}

	/**
	 * Stamps the creation time before the insert.
	 */
	public void addDownloadData(DownloadData d) {
		d.dlCreateTime = System.currentTimeMillis();
		mDLTable.insert(d);
	}

	public void deleteDownloadData(String dataId) {
		mDLTable.deleteById(dataId);
	}

	/**
	 * Removes every row whose dl_Id column matches, not just one.
	 */
	public void deleteDownloadDataByADId(String adId) {
		ConditionBuilder condb = mDLTable.newCondBuilder();
        condb.where("=", "dl_Id", adId);
        mDLTable.deleteByCondition(condb);
	}

	@Override
	public void exit() {
		Trace.logV(MOD,TAG,"DBDataManager exit is call!!!");
		mDBMgr.close();
	}

	/**
	 * Returns null when the table was never created; otherwise looks the row up by its ID.
	 */
	public ADData getADData(int mainId) {
		return mADTable == null ? null : mADTable.queryById(mainId);
	}

	/**
	 * A missing table is only logged; the query still runs, and getValidADDatas then returns null.
	 */
	public List<ADData> getADDataByLoc(ADLoc adLoc) {
		if (mADTable == null)// maybe db err or never init !!!
			Trace.logE(MOD, TAG, "getADDataByLoc but adTable is null!!! addr:{}",
					this);
		return getValidADDatas(adLoc,true);
	}

	public List<DownloadData> getAllDownloadData() {
		return mDLTable.queryAll();
	}

	/**
	 * Each call opens the resource database, reads the app row keyed by package name, and closes
	 * it again.
	 */
	public AppData getAppData(String pkgName) {
		Trace.logV(MOD, TAG, "Get app data pkgName:{}",pkgName);
		ServerDBManager serverMgr = new ServerDBManager();
		AppData data= serverMgr.getAppData(pkgName);
		serverMgr.close();
		return data;
	}

    /**
     * Rows with dl_status other than 2, background rows included, ordered by creat_time.
     * getUnDownloadedData adds the dl_is_bg false filter.
     */
    public List<DownloadData> getDlUnDownloadedData(){
        ConditionBuilder condb=mDLTable.newCondBuilder();
        condb.where("<>", "dl_status", 2).order("creat_time",true);
        return mDLTable.queryByCondition(condb);
    }
	public DownloadData getDownloadData(String dataId) {
		return mDLTable.queryById(dataId);
	}

    /**
     * Rows with dl_status 2 that are not background; getDownloadedDataCounts counts this same set.
     */
    public List<DownloadData> getDownloadedData() {
        ConditionBuilder conditionBuilder = mDLTable.newCondBuilder();
        conditionBuilder.where("=", "dl_status", 2)
                .and("=", "dl_is_bg", false).order("creat_time", true);
        return mDLTable.queryByCondition(conditionBuilder);
    }

	public int getDownloadedDataCounts() {
		ConditionBuilder conditionBuilder = mDLTable.newCondBuilder();
		conditionBuilder.where("=", "dl_status", 2).and("=", "dl_is_bg", false);
		return mDLTable.getRecNumByCondition(conditionBuilder);
	}

    public List<DownloadData> getUnDownloadedData() {
        ConditionBuilder conditionBuilder = mDLTable.newCondBuilder();
        conditionBuilder.where("<>", "dl_status", 2)
                .and("=", "dl_is_bg", false).order("creat_time", true);
        return mDLTable.queryByCondition(conditionBuilder);
    }

	/**
	 * Mutates the caller's object and writes the whole row back by mainID, e.g. weight 4 becomes
	 * 5.
	 */
	public void incrementADWeight(ADData data) {
		data.weight++;
		mADTable.updateByID(data, data.mainID);
		Trace.logV(MOD,TAG,"incrementADWeight adid:{} new weight:{}",data.adid,data.weight);
	}

	@Override
	public void init() {
		super.init();

		mDBMgr = DBManager.create(mContext, "akad", 1);
		mADTable = mDBMgr.createDao(ADData.class);
		mDLTable = mDBMgr.createDao(DownloadData.class);
		mDBMgr.open();
	}
	

	/**
	 * Compares against the dl_name column, not the row ID.
	 */
	public boolean isDownloadDataContain(String dataId) {
		boolean isContain = false;
		ConditionBuilder conditionBuilder = mDLTable.newCondBuilder();
		conditionBuilder.where("=", "dl_name", dataId);
		int count = mDLTable.getRecNumByCondition(conditionBuilder);
		if (count > 0)
			isContain = true;
		return isContain;
	}

	/**
	 * Only queues EVENT_DB_CHANGER through sendMessage, so the refresh runs later in onMessage
	 * rather than in this call.
	 */
	public void onEventRunThread(DBDataChangeEvent event) {
        Trace.logI(MOD, TAG, "onEvent DBDataChangeEvent need update db data...");
        sendMessage(EVENT_DB_CHANGER);
    }

	/**
	 * The condition builder gets no clause, and only the "valid" column is written, from a
	 * template whose isValib is false. onMessage needs this to run before it re-marks the listed
	 * ads.
	 */
	public void resetValid() {
		ConditionBuilder condb=mADTable.newCondBuilder();
		ADData data = new ADData();
		data.isValib=false;
		mADTable.updateByCondition(data, condb, new String[]{"valid"});
	}

	public void updateDownloadData(DownloadData data, String dataId) {
		mDLTable.updateByID(data, dataId);
	}

	/**
	 * Each instance opens the resource database at version 4 in its constructor, so every user
	 * must call close afterwards.
	 */
	private class ServerDBManager {
		DBManager dbMgr;
		Dao<ADBaseData> adTable;
		Dao<AppData> appTable;

		/**
		 * Matches the appinfo_name column; a null name or a missing DAO gives null.
		 */
		AppData getAppDataByName(String pkgName) {
			AppData data = null;
			if (pkgName != null && appTable != null) {
				ConditionBuilder condb = appTable.newCondBuilder();
				condb.where("=", "appinfo_name", pkgName);
				data = appTable.querySingleByCondition(condb);
			}
			return data;
		}

		AppData getAppData(String pkgName) {
			return (pkgName == null || appTable == null) ? null : appTable
					.queryById(pkgName);
		}

		ServerDBManager() {
			dbMgr = DBManager
					.create(mContext, getResDBName(), 4);
			adTable = dbMgr.createDao(ADBaseData.class);
			appTable = dbMgr.createDao(AppData.class);
			Trace.logD(MOD, TAG, "ServerDBManager open db name:{}",
					getResDBName());
			dbMgr.open();
		}
		
		/**
		 * Only the file name from ResManager's path is passed to DBManager.create.
		 */
		private String getResDBName(){
			File f=ManagerPool.getMgr(ResManager.class).getDBFilePath();
			return f.getName();
		}

		void close() {
			dbMgr.close();
		}

		/**
		 * Returns rows whose system column is 0 or 1, or null when the DAO is missing.
		 */
		List<ADBaseData> getDataList() {
			List<ADBaseData> list = null;
			if (adTable != null) {
				ConditionBuilder cb = adTable.newCondBuilder();
			 	cb.where("=", "system", 0)
			 			.or("=", "system", 1);
				list = adTable.queryByCondition(cb);
			}
			return list;
		}
	}

}
