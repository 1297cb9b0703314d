package com.pelneren.xunwei.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ObfuscateHelper;
import com.pelneren.xunwei.protocol.response.ResponseLogin;

public class MyPreference {
	private static final String TAG = MyPreference.class.getSimpleName();
    public static final String ACOUNTMANAGER_CURRENT_ACOUNT = "AcountManager_Current_Acount";

	/**
	 * File name shared by every entry except the user-info string.
	 */
	private static final String PREFERENCE_NAME = "prf";

    public static final String RESPONSEUSER_INFO = "responseuser_info";
	/**
	 * <p>
	 * 保存User信息
	 * </p>
	 */
	public static void saveResponseUserInfo(Context context, String userInfo) {
		Logger.v(TAG, "log_account", "");
		SharedPreferences prf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// commit writes synchronously before returning, unlike apply.
		prf.edit().putString(RESPONSEUSER_INFO, userInfo).commit();
	}

	/**
	 * <p>
	 * 取出用户信息
	 * </p>
	 */
	public static String getResponseUserInfo(Context context) {
        // Returns an empty string when nothing was saved.
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString(RESPONSEUSER_INFO, "");
    }

	/**
	 * <p>
	 * 清除用户信息
	 * </p>
	 */
	public static void removeResponseUserInfo(Context context) {
		SharedPreferences prf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		prf.edit().remove(RESPONSEUSER_INFO).commit();
	}

	/*************************************************** Token *****************************************************************************/

	/**
	 * 保存ResponseLogin
	 */
	public static void saveResponseLogin(Context context, String token, int uid, long expired){
		Logger.v(TAG, "log_account", "");
		SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prf.edit();
		editor.putString("token", token);
		editor.putInt("uid", uid);
		editor.putLong("expired", expired);
		// All three values are written in one commit.
		editor.commit();
	}
	/**
	 * 删除ResponseLogin
	 */
	public static void removeResponseLogin(Context context){
		Logger.v(TAG, "log_account", "");
		SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prf.edit();
		editor.remove("token");
		editor.remove("uid");
		editor.remove("expired");
		// With all three removed, getResponseLogin returns null.
		editor.commit();
	}
	/**
	 * 获取ResponseLogin
	 */
	public static ResponseLogin getResponseLogin(Context context){
		Logger.v(TAG, "log_account", "");
		SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String token = prf.getString("token", "");
		int uid = prf.getInt("uid", -1);
		long expired = prf.getLong("expired", -1);
		ResponseLogin responseLogin = null;
		// -1 marks a missing uid or expiry, so a stored uid of -1 or expiry of -1 also reads as
		// logged out; for example, token "x", uid 5 and expiry -1 give null.
		if (TextUtils.isEmpty(token) || (uid == -1) || (expired == -1)) {
			responseLogin = null;
		} else {
			responseLogin = new ResponseLogin(token, uid, expired);
		}
		return responseLogin;
	}
    /**
     * 保存上次至少登录过一次的用户信息
     *
     * */
    public static void saveLastAccuntNo(Context context, String acountNum) {

        String cryptNum = ObfuscateHelper.encryptStr( acountNum, ACOUNTMANAGER_CURRENT_ACOUNT);
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prf.edit().putString("last_account", cryptNum).commit();
    }

    public static String getLastAccountNo(Context context) {
        String account = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString("last_account",
                null);
        // Returns null when nothing was saved, without calling decryptStr.
        return account != null ? ObfuscateHelper.decryptStr(account, ACOUNTMANAGER_CURRENT_ACOUNT) : null;
    }
	public static void saveVisitdRecord(Context context, boolean isVisited) {
		SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		prf.edit().putBoolean("visited", isVisited).commit();
	}

	public static boolean getVisitedRecord(Context context) {
		boolean isVisited = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("visited", false);
		return isVisited;
	}

    public static void saveSession(Context context, String session) {
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prf.edit().putString("session", session).commit();
    }
    public static String getSession(Context context){
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString("session", null);
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Same key as the token written by saveResponseLogin.
        prf.edit().putString("token", token).commit();
    }

    public static String getToken(Context context){
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString("token", null);
    }
    public static void saveIsPlayDesVideo(Context context, boolean isplay){
    	SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prf.edit().putBoolean("playeddes", isplay).commit();
    }
    public static boolean getIsPlayDesVideo(Context context){
    	return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("playeddes",false);
    }
    public static void saveIsFourceUpdate(Context context,boolean isfource){
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prf.edit().putBoolean("isfource", isfource).commit();
    }
	public static boolean getIsFourceUpdate(Context context){
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("isfource", false);
    }
    /**
     * 保存负片下载token
     * 默认 0
     * */
    public static void saveRewindToken(Context context,long time){
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prf.edit().putLong("rewindts", time).commit();
    }

    public static long getRewindToken(Context context){
        // Returns 0 when never saved.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong("rewindts",0);
    }

    public static void saveIsAttentionRed(Context context,boolean isRed){
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prf.edit().putBoolean("isAttentionRed", isRed).commit();
    }
    public static boolean getIsAttentionRed(Context context){
        return context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE).getBoolean("isAttentionRed",false);
    }
    public static void saveIsFansRed(Context context,boolean isRed){
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prf.edit().putBoolean("isFansRed", isRed).commit();
    }
    public static boolean getIsFansRed(Context context){
        return context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE).getBoolean("isFansRed",false);
    }
    public static void setRedTime(Context context,long time){
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prf.edit().putLong("redTime", time).commit();
    }
    public static long getRedTime(Context context){
        SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The default is the current time at the call, so a missing value reads as now.
        return prf.getLong("redTime", System.currentTimeMillis());
    }
	public static boolean isCreateScreenShot(Context context) {
        SharedPreferences settingPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settingPreferences.getBoolean("screen_shot", false);
	}

	public static void setCreateScreenShot(Context context, boolean isCreate) {
        SharedPreferences settingPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        settingPreferences.edit().putBoolean("screen_shot", isCreate).commit();
	}

	public static void setIsSetGeTuiTag(Context context, boolean isSet) {
		SharedPreferences prf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		prf.edit().putBoolean("isSetGeTuiTag", isSet).commit();
	}

	/**
	 * The primitive result is boxed, so this never returns null.
	 */
	public static Boolean getIsSetGeTuiTag(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("isSetGeTuiTag", false);
	}

	public static void saveIsBrowsedImage(Context context,boolean isBrowsed){
		SharedPreferences prf=context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		prf.edit().putBoolean("isBrowsedImage",isBrowsed).commit();
	}

	public static boolean getIsBrowsedImage(Context context){
		  return context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE).getBoolean("isBrowsedImage", false);
	}

}
