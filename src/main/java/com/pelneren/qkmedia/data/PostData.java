/*
 * Builds the JSON body of a request once, at construction, and exposes it through toString. The
 * list constructor wraps already-serialized invoke objects in an envelope with a timestamp and,
 * when needed, the account and session id from AccountManager. The three-argument constructor
 * builds the body from a method name, a version and args.
 */
package com.pelneren.qkmedia.data;

import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.util.UtilHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数类型
 */
public class PostData {
	
	String dataString;
	
      public PostData(List<String> list, boolean needSession){
		
		// post data format:
		// {
		//     "ts": "yyyy-MM-dd HH:mm:ss",
		//     "user": <account>,
		//     "sid": "<session>",
		//     "invokes": [
		//         { "method": "video.list", "version": 1, "args": { "count": 12, "offset": 300 } },
		//         { "method": "video.category.list", "version": 1, "args": { } }
		//     ]
		// }
    	  
    	Map map = new HashMap(); 
    	// The timestamp is taken when the object is built, not when the body is sent.
    	String time = UtilHelper.longToTimeStr(
    			System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    	map.put("ts", time);
    	// user and sid are added only when needSession is true and AccountManager holds a session.
    	// Otherwise the body carries only ts and invokes.
    	if(needSession && AccountManager.getInstance().getSession() != null){
    		map.put("user", AccountManager.getInstance().getAcountNum());
    		map.put("sid", AccountManager.getInstance().getSession());
    	}
    	
    	JSONArray invokes = new JSONArray();
    	int count = 0;
    	try{
	    	// Each string must parse as a JSON object. The first string that fails ends the loop:
	    	// the invokes added before it stay, and the later strings are not added.
	    	for(String data : list){
	    		JSONObject one_data = new JSONObject(data);
	    		// count is the next free index, so the invokes keep the order of the input list.
	    		invokes.put(count, one_data);
	    		count++;
	    	}
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    	map.put("invokes", invokes);
    	dataString = (new JSONObject(map)).toString();
	}
      
      
      public PostData(String method, int version, Object args){
      	   Map map = new HashMap(); 
      	   map.put("method", method);
      	   map.put("version", version);
      	   map.put("args", args);
          
      		JSONObject invoke = (new JSONObject(map));
      		JSONArray invokes = new JSONArray();
      		try {
				invokes.put(0, invoke);
			} catch (JSONException e) {
				e.printStackTrace();
			}
      		dataString = (new JSONObject(map)).toString();
  	}
      
      

    @Override
    public String toString() {
    	// Returns the string built in the constructor without rebuilding it, so ts keeps its
    	// construction time.
    	return dataString;
    }


}
