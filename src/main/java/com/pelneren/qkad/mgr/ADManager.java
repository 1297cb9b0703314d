/*
 * Serves ad records for a location and handles a user's click on one. "apk" ads go through a
 * download or install dialog, "inside" ads are handed to the caller's callback, and any other
 * action opens its extra as a URL in a webview activity. Every logged event passes through addLog,
 * which bumps the ad's weight in DBDataManager and hands the event to LogWrapperManager, so weight
 * grows with shows, clicks, downloads and installs alike. The three manager fields are filled from
 * ManagerPool in init, which must run before any other method.
 */
package com.pelneren.qkad.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelneren.qkad.base.io.FileHelper;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.config.ProtalHelper;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.data.AppData;
import com.pelneren.qkad.data.NetType;
import com.pelneren.qkad.download.DownloadHelper;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.log.LogResource;
import com.pelneren.qkad.mgr.base.BaseManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.mgr.base.Singleton;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.util.UtilHelper;
import com.pelneren.qkad.view.CustomDialog;

import java.io.File;
import java.util.List;

@Singleton
public class ADManager  extends BaseManager{
	private static final String TAG = "adMgr";
	private DBDataManager mDBMgr;
	private LogWrapperManager mLogMgr;
	private DownloadManager mDLMgr;
	private Context context;
	private static final String MOD = "" + MODS.MGR;
	
	public ADManager(Context context) {
		super(context,false);
		this.context = context;
	}
	
	/**
	 * Takes the DB's valid ads for the location in weight order and keeps only the first
	 * maxCounts. For example, 5 valid ads with maxCounts 3 return the first 3, as a subList view
	 * of the DB list. An empty or null result becomes null, so callers only need to test for null.
	 */
	public List<ADData> getADData(ADLoc adLoc){
   		List<ADData> list=mDBMgr.getADDataByLoc(adLoc);
		if(list!=null&&list.size()>0){
			for (ADData d : list) {
				Trace.logV(MOD, TAG, "GetADData:{},weight:{}", d.adid,d.weight);
			}
			if(list.size()>adLoc.maxCounts)
				list=list.subList(0, adLoc.maxCounts);
		}else{
			list=null;
		}
		return list;
   	}
	
	private void addClickLog(ADData data,int result){
		addLog(data, LogResource.ACTION_CLICK, result);
	}	
	/**
	 * Null data, or an empty action or action_extra, only logs a warning; no click is recorded.
	 */
	public void clickAD(final Activity activity,final ADData data,final ADViewCallBack callBack){
		if(data==null){
			Trace.logW(MOD, TAG, "Click AD but data is null,ad platform maybe not inited,need wait ...");
		}else if(isEmpty(data.action)||isEmpty(data.action_extra)){
			Trace.logW(MOD, TAG, "clickAD id:{},but action is null",data.adid);
		}else{
            Trace.logI(MOD, TAG, "clickAD id:{},loc:{},action:{},action_extra:{}",
                    data.adid,data.loc,data.action,data.action_extra);
			if("apk".equals(data.action)){
				doApkClick(activity, data);
			}else if("inside".equals(data.action)){
				doInsideClick(data, callBack);
			}else{
				// Any action other than "apk" and "inside" is treated as a URL.
				doUrlClick(activity, data);
			}
		}
	}
    private boolean isEmpty(String s){
        return (s==null||s.length()<=0);
    }

    /**
     * Fires an implicit intent with the custom webview action and the URL in the "url" extra. The
     * click is logged with result 1 before startActivity, so it is recorded even if starting the
     * activity fails.
     */
    private void doUrlClick(Activity activity,ADData data){
        Intent intent = new Intent();
        intent.setAction("com.pelneren.qkmedia.webview");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("url", data.action_extra);
        addClickLog(data, 1);
        Trace.logV(MOD, TAG, "doUrlClick id:{},url:{}", data.adid,data.action_extra);
        activity.startActivity(intent);
    }
	/**
	 * Resolves the app record through getAppData; when there is none, nothing is shown or logged.
	 */
	private void doApkClick(Activity activity,ADData data){
        AppData appData=getAppData(data);
        if(appData==null){
            Trace.logW(MOD, TAG, "clickAD ad but not find app resource!!!");
        }else{
            askForDownload(activity,data,appData);
        }
	}
	/**
	 * With a null callback, no click is logged and the extra is dropped.
	 */
	public void doInsideClick(ADData data,ADViewCallBack callBack){
		if(callBack==null){
			Trace.logV(MOD,TAG,"doInsideClick callBack is null,do not write log...");
		}else{
			addClickLog(data, 1);
			callBack.onClickInside(data.action_extra);
		}
	}
	/**
	 * An existing APK that parses offers install and returns. An unparseable one is deleted, and
	 * the flow continues to a fresh download, where the network type decides between an automatic
	 * and a confirmed download.
	 */
	private void askForDownload(final Activity activity,final ADData data,final AppData app){
		Trace.logV(MOD,TAG,"askForDownload appName:{},downloadUrl:{},iconUrl:{}",
                app.name, app.apkUrl, app.iconUrl);
		final String apkFileName= DownloadHelper.buildApkFileName(mContext, app.name);
		if(FileHelper.isExists(apkFileName)){
				boolean ret = mDLMgr.isFileCanBeParsedAsApk(apkFileName);
				if(ret){
					showDialog(activity, app.name + "，已经下载完成，是否立即安装？", "安装",
							new OnButtonClick() {
								@Override
								public void OnClick() {
									UtilHelper.installApk(activity,
											new File(apkFileName));
								}
							}, "取消", new OnButtonClick() {
								@Override
								public void OnClick() {

								}
							});
					return;
				}else{
					Trace.logV(MOD,TAG,"downloaded data err need deleted it ...name:{}",app.name);
					FileHelper.deleteFile(apkFileName);
				}
		}
		// On NetType.WIFI_QK the task is queued at once without asking. Click and download-start
		// logs are written only if addDownloadTask returns true. The dialog's only button is
		// cancel, whose callback does nothing, so the queued download keeps running.
		if (ProtalHelper.getNetType() == NetType.WIFI_QK) {
			boolean r = mDLMgr.addDownloadTask(data.adid, app.iconUrl,
					app.apkUrl, app.name, data.mainID);
			if (r) {
				addClickLog(data, 1);
				addDownloadedLog(data, 0);
			}
			showDialog(activity,
					"车载环境下，正在零流量高速下载\n\b" + app.name + ",\n\b请稍等！", null, null,
					"取消", new OnButtonClick() {

						@Override
						public void OnClick() {
						}

					});
		} else {
			// On other networks nothing is queued until the user answers. Download logs a click
			// with 1 and queues the task; cancel logs a click with 0 (CLICK_CANCLE).
			showDialog(activity, "即将下载\n\b" + app.name + ",\n\b是否即刻下载？", "下载",
					new OnButtonClick() {

						@Override
						public void OnClick() {
							addClickLog(data, 1);
							boolean r = mDLMgr.addDownloadTask(data.adid,
									app.iconUrl, app.apkUrl, app.name,
									data.mainID);
							if (r) {
								addDownloadedLog(data, 0);
							}
						}
					}, "取消", new OnButtonClick() {

						@Override
						public void OnClick() {
							addClickLog(data, 0);
						}
					});
		}
	}
	/**
	 * Looks the ad up by its row ID and logs DOWNLOAD_SUCCESS; an ID with no row is ignored.
	 */
	public void addDownloadedLog(int adId){
		ADData data=mDBMgr.getADData(adId);
		if(data!=null){
			addDownloadedLog(data, LogResource.DOWNLOAD_SUCCESS);
		}
	}
	public void addDownloadedLog(ADData data,int result){
		addLog(data, LogResource.ACTION_DOWNLOAD, result);
	}
	/**
	 * Same row-ID lookup; the result is passed through unchanged, e.g. INSTALL_SUCCESS.
	 */
	public void addInstallLog(int adId,int result){
		ADData data=mDBMgr.getADData(adId);
		if(data!=null){
			addInstallLog(data, result);
		}
	}
	public void addInstallLog(ADData data,int result){
		addLog(data, LogResource.ACTION_INSTALL, result);
	}

    public void addShowLog(ADData data) {
        addLog(data, LogResource.ACTION_SHOW, 0);
    }
	public void addShowLog(ADData data,int result) {
		addLog(data, LogResource.ACTION_SHOW, result);
	}
	
	/**
	 * Each event kind increments the stored weight before logging; null data skips both steps.
	 */
	private void addLog(ADData data,String event,int result){
		if(data!=null){
			mDBMgr.incrementADWeight(data);
			mLogMgr.addLog(data.adid, data.loc,data.locIndex,event,result,data.action,data.action_extra, data.type);
		}
	}
	/**
	 * Only "apk" ads with a non-empty action_extra yield app data; the extra is the key looked up
	 * in the resource database.
	 */
	private AppData getAppData(ADData adData){
		AppData appData=null;
		if(adData.action!=null&&adData.action.length()>0){
			if(adData.action_extra!=null&&adData.action_extra.length()>0){
				if(adData.action.equals("apk")){
					appData=mDBMgr.getAppData(adData.action_extra);
				}
			}
		}
		return appData;
	}
	@Override
	public void init() {
		super.init();
		mDBMgr = ManagerPool.getMgr(DBDataManager.class);
		mLogMgr=ManagerPool.getMgr(LogWrapperManager.class);
		mDLMgr = ManagerPool.getMgr(DownloadManager.class);
	}

	public ADData getADDataByPkgName(String pkgName) {
		return mDBMgr.getADDataByPkgName(pkgName);
	}
	public boolean isHaveADs(ADLoc loc){
		return this.mDBMgr.isHaveADs(loc);
	}
	private interface OnButtonClick {
		public void OnClick();
	}

	/**
	 * A null positive label shows no positive button and calls setShowType(1) instead; a null
	 * negative label leaves that button out. The dialog can't be cancelled by back or an outside
	 * touch, so the user must press a button. Each button dismisses the dialog before running its
	 * callback.
	 */
	private void showDialog(final Activity activity, String message,
			String positive, final OnButtonClick positiveButtonListner,
			String negative, final OnButtonClick negativeBtnListner) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("高速下载");
		builder.setMessage(message);
		if (positive != null) {
			// Add the OK button
			builder.setPositiveButton(positive,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							positiveButtonListner.OnClick();
						}
					});
		} else {
			builder.setShowType(1);
		}

		if (negative != null) {
			// Add the Cancel button
			builder.setNegativeButton(negative,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							negativeBtnListner.OnClick();
						}
					});
		}

		// Create the dialog and show it
		CustomDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	public void exit() {
		super.exit();
	        mDBMgr.exit();
	}


}
