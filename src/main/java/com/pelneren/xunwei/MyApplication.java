/*
 * Application singleton that holds the session: the login response, the user info and the user,
 * kept in memory and saved through MyPreference. onCreate publishes the instance, registers for
 * EventBus events, starts the media module and reloads saved state. User info comes in on
 * "usrinfo", is checked, then re-posted on "saveuserinfo" to be saved as JSON on another thread.
 * An HTTP 401 or 403 clears the session and posts "logout".
 */
package com.pelneren.xunwei;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.response.Response;
import com.pelneren.base.BaseApplication;
import com.pelneren.base.trace.Logger;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.data.User;
import com.pelneren.xunwei.protocol.response.ResponseLogin;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MyApplication extends BaseApplication {

    private static final String TAG = "MyApplication";


    static MyApplication instans;

    /**
     * Throws rather than returning null, so a call made before onCreate fails at once.
     */
    public static MyApplication getInstance(){
        if (instans == null){
            throw new NullPointerException("BaseApplication is null!");
        }
        return instans;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instans = this;
        // Turns off output for com.pelneren.base.trace.Logger, not the qkmedia Logger.
        Logger.CFG_OUT=false;
        MobclickAgent.setDebugMode(false);
        EventBus.getDefault().register(this);
        com.pelneren.qkmedia.MyApplication.init(this);
        init();

    }

    /**
     * These are null until loaded from preferences or set by a successful response.
     */
    ResponseLogin responseLogin;
    ResponseUserInfo responseUserInfo;
    User user;

    public void saveLoginResponse(ResponseLogin response) {
    	Logger.d(TAG, "log_account", "");
    	// Only a successful response replaces the state. The token, user id and expiry are saved,
    	// along with the current time as the rewind-token timestamp.
    	if (response != null && response.isSucess()) {
			this.responseLogin = response;
			MyPreference.saveResponseLogin(this, response.token,response.user_id, response.expired);
			MyPreference.saveRewindToken(this, System.currentTimeMillis());
		}
    }
    
	private void init() {
		// An in-memory login is kept; preferences are read only when none is held.
		if (responseLogin == null) {
			responseLogin = MyPreference.getResponseLogin(this);
		}
		String userinfo = MyPreference.getResponseUserInfo(this);
		// Stored JSON is parsed only when it is non-empty, and user is taken from it only if
		// parsing produced an object.
		if (!TextUtils.isEmpty(userinfo)) {
			responseUserInfo = new Gson().fromJson(userinfo, ResponseUserInfo.class);
			if (responseUserInfo != null) {
				user = responseUserInfo.user;
			}
		}
	}

    public void saveUser(User user){
        this.user=user;
        if (null!=responseUserInfo){
            // Keeps getResponseUserInfo in step with user; nothing is saved here.
            responseUserInfo.user=user;
        }
    }

    public User getUser_2(){
        if (user!=null){
            return user;
        }else{
            // Reloads from preferences when user is null, and may still return null.
            init();
            return user;
        }
    }

    public boolean isNewUser(){
        // True when there is no user or uid is 0 or less.
        return user == null
                || user.uid <= 0;
    }

    @Subscriber(tag = "usrinfo")
    public void saveResponseUserInfo(Response<ResponseUserInfo> response){
    	Logger.d(TAG, "log_account", "");
    	if(response==null){
    		return;
    	}
    	HttpStatus httpStatus = response.getHttpStatus();
    	// On an HTTP failure the handler only logs and reacts to the status. A server-side error
    	// only logs. Success stores the data, queues it to be saved and clears the force-update
    	// flag.
    	if(!httpStatus.isSuccess()){
    		Logger.w(TAG, "log_account", "statusCode={}", httpStatus);
    		handleHttpErrorCode(httpStatus);
    	}else{
    		ResponseUserInfo userInfo=response.getResult();
    		if(userInfo==null){
    			Logger.w(TAG, "log_account", "userInfo=null");
    		}else{
    			if(!userInfo.isSucess()){
    				handleServerErrorCode(userInfo.error);
    			}else{
    				this.user = userInfo.user;
                    this.responseUserInfo=userInfo;
    				EventBus.getDefault().post(responseUserInfo, "saveuserinfo");
    				MyPreference.saveIsFourceUpdate(this, false);
    			}
    		}
    	}
    }

    /**
     * ASYNC runs the Gson serialization and the preference write off the posting thread.
     */
    @Subscriber(tag = "saveuserinfo", mode = ThreadMode.ASYNC)
    public void saveResponseUserInfo(ResponseUserInfo userInfo){
        if (null!=userInfo){
            Logger.d(TAG, "log_account", "");
            this.responseUserInfo=userInfo;
            Gson gson=new Gson();
            String temp = gson.toJson(userInfo);
            MyPreference.saveResponseUserInfo(this, temp);
        }
    }

    
    public ResponseUserInfo getResponseUserInfo() {
		return responseUserInfo;
	}

	private void handleServerErrorCode(int error) {
		Logger.w(TAG, "log_account", "error={}", error);
		switch (error) {
			default:
				break;
		}
	}
	
	private void handleHttpErrorCode(HttpStatus httpStatus) {
		int statusCode=httpStatus.getCode();
		switch (statusCode){
		// 401 and 403 end the session; 404 and every other code are ignored.
		case 401:
		case 403:
			removeUser();
			break;
		case 404:
			break;
			
		default:
			break;
		}
	}

    public long getUid(){
        // -1 means there is still no user after the lazy reload.
        long uid=-1;
        getUser_2();
        if (null!=user){
            uid=user.uid;
        }
        return uid;
    }

	public String getToken() {
		String token = null;
		// The in-memory login takes priority and the saved token is the fallback; the result can
		// be null.
		if (responseLogin != null) {
			token = responseLogin.token;
		} else {
			token = MyPreference.getToken(this);
		}
		Logger.d(TAG, "log_account", "hasToken={}", token != null);
		return token;
	}

	
    public ResponseLogin getResponseLogin() {
		return responseLogin;
	}
    
    public void removeUser() {
    	Logger.d(TAG, "log_account", "");
		// Clears the saved and in-memory session, resets the IsAttentionRed and IsFansRed flags,
		// then posts an empty Object on "logout" for subscribers.
		MyPreference.removeResponseUserInfo(this);
		MyPreference.removeResponseLogin(this);
		user=null;
		responseLogin=null;
		responseUserInfo=null;
		MyPreference.saveIsAttentionRed(this,false);
		MyPreference.saveIsFansRed(this, false);
		
		EventBus.getDefault().post(new Object(), "logout");
	}

}
