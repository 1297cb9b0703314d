/*
 * Opens when a push notification is clicked, reads the click result that the Tencent XG push
 * client returns, and turns its JSON custom content into an entry code for MainActivity. onStart
 * logs, then parses. If the content holds an "action" key, it starts MainActivity in a new task
 * and finishes; otherwise the notice layout stays on screen. onStop reports the stop to the push
 * manager before the superclass stops, pairing the start report made in onStart.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.util.UtilHelper;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends BaseActivity{

	@Override
	public void handleMessage(Message msg) {
		
	}

	private static final String TAG="NotifyActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_layout);  
		Logger.logV(TAG, "log_lifecycle_time", "onCreate -> time={}",UtilHelper.currentTimeString());
	}
	
	@Override
	protected void onDestroy() {
		Logger.logV(TAG, "log_lifecycle_time", "onDestroy -> time={}",UtilHelper.currentTimeString());
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Logger.logV(TAG, "log_lifecycle_time", "onStart -> time={}",UtilHelper.currentTimeString());
		getXgParam();
	}  
	
	@Override
	protected void onStop() {
		Logger.logV(TAG, "log_lifecycle_time", "onStop -> time={}",UtilHelper.currentTimeString());
		XGPushManager.onActivityStoped(this);
		super.onStop();
	}
	
	
	/**获取自定义内容 携带参数*/
	private void getXgParam(){
		// Default entry code. Only the action "webgame" keeps it: "net" and any unmatched action
		// set 0, "video" sets 6 and "game" sets 4. Example: {"action":"Video"} matches without
		// regard to case and gives 6.
		int type=1;
		// Reports the start to the push client. The result is null when the activity was not
		// opened by a notification click, and then nothing is launched.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Logger.logI(TAG, "log_push", "getXgParam->click={}", click);
		if (click != null) {//自定义消息
			String customStr = click.getCustomContent();
			if(customStr!=null&&customStr.length()!=0){
				try {
					JSONObject obj = new JSONObject(customStr);
					// getString throws JSONException when the key is absent, which goes to the
					// catch below and leaves this activity open.
					String action = obj.getString("action");
					Logger.logI(TAG, "log_push", "action={}", action);
					if(action!=null){
						//启动到指定界面
						if(action.equalsIgnoreCase("net")){
							type = 0;
						}else if(action.equalsIgnoreCase("video")){
							type = 6;
						}else if(action.equalsIgnoreCase("game")){
							type=4;
						}else if(!action.equalsIgnoreCase("webgame")){
							type=0;
						}
						Intent intent = new Intent(this, MainActivity.class);
						intent.setAction(Intent.ACTION_MAIN);  
						intent.addCategory(Intent.CATEGORY_LAUNCHER);  
						intent.putExtra("entry_flag", type);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);  
						// Finishing after the launch drops this screen, so Back does not return to
						// the notice layout.
						finish();
					}
				} catch (JSONException e) {
					Logger.logE(TAG, "log_push", "getXgParam->JSONException:");
					e.printStackTrace();
				}
			}else{
				Logger.logI(TAG, "log_push", "customContent={}", customStr);	
			}
		}
	
	}
}
