/*
 * Supplies the per-request pieces that protocol calls share: the common parameters, headers
 * carrying session and credentials, and URLs filled from ProtocolConstant templates. Each call
 * reads fresh values from preferences, the application's login response and the clock, so nothing
 * is cached here.
 */
package com.pelneren.xunwei.protocol;

import android.text.TextUtils;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.Base64;
import com.pelneren.base.utils.PhoneInfo;
import com.pelneren.qkad.base.system.PhoneHelper;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.xunwei.protocol.request.data.RequestParam;
import com.pelneren.xunwei.protocol.response.ResponseLogin;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

public class ProtocolHelper {
	
	private static final String TAG = "ProtocolHelper";
	/**
	 * A null or empty stored session is returned as "".
	 */
	public static String getSession(){
		String session = MyPreference.getSession(MyApplication.getInstance());
		if(TextUtils.isEmpty(session)){
			session = "";
		}
		return session;
	}
	
	public static LinkedHashMap<String, String> getParam(){
		String client_ver = ClientManager.getInstance().getVersion();
		String os = "android";
		String os_ver = PhoneHelper.getOSVersion();
		String did = PhoneInfo.getMac(MyApplication.getInstance());
		// Milliseconds at call time, so each request carries a new value.
		String ts = ""+System.currentTimeMillis();
		RequestParam param = new RequestParam(client_ver, os, os_ver, did, ts);
		return HttpParamsBuilder.buildPrimaryMap(param);
	}
	
	/**
	 * Fills the given map, or a new one when it is null, and returns it; any existing entries
	 * under these three names are overwritten.
	 */
	public static LinkedHashMap<String,String> getHeader(LinkedHashMap<String, String> header){
		if(header==null){
			header = new LinkedHashMap<String, String>();
		}
		header.put("Accept-Encoding", "gzip");
		header.put("JSESSIONID", ProtocolHelper.getSession());
		
		// Without a login response, the credentials become "-1:" before encoding.
		int uid = -1;
		String token = "";
		ResponseLogin loginResponse = MyApplication.getInstance().getResponseLogin();
		if(loginResponse!=null){
			uid = loginResponse.user_id;
			token = loginResponse.token;
		}
		Logger.i(TAG, "log_protocol", "uid={}", uid);
		try {
			// UTF-8 is a standard Java charset, so the catch is not expected to run; uid 5 with
			// token t encodes "5:t".
			header.put("Authorization", "Basic "+new String(Base64.encode((uid+":"+token).getBytes("utf-8"))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return header;

	}
	
	public static String getAbsUrl(String url){
		// Joins with a slash; "a/b.jpg" gives XW_RES_HOST + "/a/b.jpg".
		return ProtocolConstant.XW_RES_HOST+"/"+url;
	}
	
	public static String getPhotoUrl(long uid,long ts){
		long l;
		// A ts of 0 is replaced by the current time; uid 5 with ts 1000 ends in
		// "/user/5/photo?ts=1000".
		if(ts==0){
			l=System.currentTimeMillis();
		}else{
			l = ts;
		}
		String url = String.format(ProtocolConstant.URL_USER_PHOTO, uid,l);
		return url;
	}
	
	public static String getFlavorDetailUrl(long fid) {
		// Fills the wap page template, which uses the host without a port.
		String url = String.format(ProtocolConstant.URL_FLAVOR_DETAIL_URL, fid);
		return url;
	}
}
