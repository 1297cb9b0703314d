// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush). The push service is not rebuilt: registration succeeds (the
// device gets a random token, kept for later) and no message is ever pushed, so no activity is
// opened from a notification. A notification's click is played by whoever opens the activity: an
// intent extra EXTRA_CUSTOM_CONTENT is the custom content that onActivityStarted hands back.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    /** The clicked notification's custom content (a test, or AppStart's -Dpush, puts it). */
    public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        final String data = token;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data, 0);
                }
            });
        }
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        if (activity.getIntent() == null || !activity.getIntent().hasExtra(EXTRA_CUSTOM_CONTENT)) {
            return null;
        }
        return new XGPushClickedResult(activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT));
    }

    public static void onActivityStoped(Activity activity) {
    }
}
