// Stand-in for the Umeng social SDK (com.umeng.socialize.bean): the platforms and handlers a UMSocialService offers.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();
    private String sinaCallbackUrl;

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms.clear();
        this.platforms.addAll(Arrays.asList(platforms));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    public void setSinaCallbackUrl(String url) {
        this.sinaCallbackUrl = url;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.add(handler);
    }

    /** No sign-in app is ever started, so no activity result belongs to a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void supportQQPlatform(Activity activity, String appId, String appKey, String targetUrl,
            boolean withQZone) {
    }

    public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
        UMWXHandler handler = new UMWXHandler();
        handler.setContentURL(contentUrl);
        return handler;
    }

    public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
        return supportWXPlatform(context, appId, contentUrl);
    }
}
