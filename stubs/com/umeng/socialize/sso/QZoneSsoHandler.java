// Stand-in for the Umeng social SDK (com.umeng.socialize.sso): QZone's sign-on handler, with the page a share links to.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    private static String targetUrl;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    public static void setTargetUrl(String url) {
        targetUrl = url;
    }
}
