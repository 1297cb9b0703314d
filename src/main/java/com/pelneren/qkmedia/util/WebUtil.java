/*
 * Cordova plugin that lets page scripts call into the app: execute dispatches on the action name
 * to return the account's phone number, open a URL or shop page in a new activity, or bring up the
 * dialer with a number. Each handler reads its arguments from CordovaArgs and reports back through
 * the CallbackContext.
 */
package com.pelneren.qkmedia.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.ShopInfoActivity;
import com.pelneren.qkmedia.activity.WebViewActivity;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkad.view.CustomDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供Cordova的网页调用Native的支持
 * @hide
 *
 */
public class WebUtil extends CordovaPlugin{
	
	public static final String TAG = "WebUtil";
	
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		// Matching uses endsWith, so any action name ending in these words is accepted; returning
		// false for the rest lets Cordova report an invalid action.
		if(action.endsWith("getPhoneNum")){
			getPhoneNum(callbackContext);
		}else if(action.endsWith("openUrl")){
			//插件webview
		    openUrlWithActivity(callbackContext,args);
		}else if(action.endsWith("digit")){
			digit(callbackContext, args);
		}else{
			return false;
		}
		return true;
	}
	
	private void openUrlWithActivity(CallbackContext callbackContext,CordovaArgs args) throws JSONException{
		String url = args.getString(0);
		// The second argument is optional; when absent or unreadable the tag stays "normal".
		String tag = "normal" ;
		try{
			tag = args.getString(1);
		}catch(Exception e){
		}
		if(tag.equals("o2o")){
			Logger.logD(TAG, "", "open o2o id={}", url);
			Intent intent = new Intent(webView.getContext(), ShopInfoActivity.class);
			// For o2o the first argument is a shop id, so a non-numeric value throws
			// NumberFormatException out of execute.
			int id = Integer.parseInt(url);
			intent.putExtra("shop_id",id);
            intent.putExtra("from", "FoodVideoActivity");
		    webView.getContext().startActivity(intent);
		}else{
			// On that network without AUTHED state, a notice is shown instead of the page and the
			// method returns without calling success or error.
			if(NetworkManager.getInstance().isConnectedDifi() && 
                NetworkManager.getInstance().getCurrentStateMachine() != StateMachine.AUTHED){
                    CustomDialog.Builder builder = new CustomDialog.Builder(webView.getContext());
                    // The X characters in the message resource are turned into line breaks.
                    builder.setTitle(R.string.web_wenxin_tip)
                           .setMessage(webView.getContext().getString(R.string.web_no_auth_tip).replace("X", "\n"))
                           .setPositiveButton(R.string.str_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
     
                    CustomDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                return;
            }
		  	Intent intent = new Intent(webView.getContext(), WebViewActivity.class);
			intent.putExtra("url",url);
		  	webView.getContext().startActivity(intent);
		}
		Logger.logD(TAG, "openUrlWithActivity", "url={} tag={}", url,tag);
		callbackContext.success();
	}
	
	private void digit(CallbackContext callbackContext,CordovaArgs args) throws JSONException{
		String number = args.getString(0);
		// ACTION_DIAL only fills in the dialer; the user still has to place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		webView.getContext().startActivity(intent);
		callbackContext.success();
	}
	
	
	private void getPhoneNum(CallbackContext callbackContext) throws JSONException{
		JSONObject r = new JSONObject();
		String phoneNum = AccountManager.getInstance().getAcountNum();
		// With a null number, JSONObject.put removes the key, so the page receives an empty
		// object.
		r.put("phoneNum", phoneNum);
		callbackContext.success(r);
		Logger.logD(TAG, "getPhoneNum", "phone num={}", phoneNum==null?"null":phoneNum);
	}

	

}
