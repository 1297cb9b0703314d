// Stand-in for the Umeng feedback SDK (com.umeng.fb): the entry point of feedback. The feedback service and its own screen are not
// rebuilt: the conversation and the user's contact are kept on the device (see Conversation), and
// startFeedbackActivity() opens the app's own conversation screen on this SDK, the activity that the
// manifest gives the action ACTION_CONVERSATION (the SDK's own screen is not rebuilt).
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    public static final String ACTION_CONVERSATION = "com.umeng.fb.CONVERSATION";
    private static final String KEY_USER_INFO = "user_info";
    private final Context context;
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("umeng_fb_standin", Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        return Conversation.getDefault(context);
    }

    public void sync() {
        getDefaultConversation().sync((com.umeng.fb.SyncListener) null);
    }

    public UserInfo getUserInfo() {
        String json = prefs.getString(KEY_USER_INFO, null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public void setUserInfo(UserInfo info) {
        prefs.edit().putString(KEY_USER_INFO, new Gson().toJson(info)).apply();
    }

    /** Sends the contact to the service: here it is only kept, so this succeeds. */
    public boolean updateUserInfo() {
        return prefs.contains(KEY_USER_INFO);
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(ACTION_CONVERSATION).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
