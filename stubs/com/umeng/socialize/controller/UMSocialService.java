// Stand-in for the Umeng social SDK (com.umeng.socialize.controller). Sharing and signing in with the platforms are not rebuilt:
// a share that is posted (postShare, or a platform picked on openShare's share sheet, a plain list
// dialog of the configured platforms, or of all when none is set) starts (onStart) and completes with status 200; leaving the sheet ends it as cancelled
// (a status that is not 200). A sign-in starts and then ends as cancelled (onCancel).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.ShareMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMSocialService {
    /** The status code of a share that the user cancelled. */
    public static final int CODE_CANCELLED = 40000;

    private final SocializeEntity entity;
    private final List<SnsPostListener> postListeners = new CopyOnWriteArrayList<SnsPostListener>();
    private final List<UMAuthListener> authListeners = new CopyOnWriteArrayList<UMAuthListener>();
    private final Map<Class<?>, ShareMedia> shareMedia = new HashMap<Class<?>, ShareMedia>();
    private SocializeConfig config = new SocializeConfig();
    private String shareContent;

    UMSocialService(String descriptor) {
        this.entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setConfig(SocializeConfig config) {
        this.config = config;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public void setAppWebSite(SHARE_MEDIA platform, String url) {
    }

    public void setShareMedia(ShareMedia media) {
        shareMedia.put(media.getClass(), media);
    }

    public void registerListener(SnsPostListener listener) {
        if (!postListeners.contains(listener)) {
            postListeners.add(listener);
        }
    }

    public void unregisterListener(SnsPostListener listener) {
        postListeners.remove(listener);
    }

    public void unregisterListener(UMAuthListener listener) {
        authListeners.remove(listener);
    }

    /** The status code of a share that was posted. */
    public static final int CODE_POSTED = 200;

    /** The share sheet: the offered platforms; a pick posts the share there, cancel cancels it. */
    public void openShare(Activity activity, boolean forceLogin) {
        final List<SHARE_MEDIA> offered = config.getPlatforms().isEmpty()
                ? Arrays.asList(SHARE_MEDIA.values()) : config.getPlatforms();
        String[] names = new String[offered.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = offered.get(i).name();
        }
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endShare(offered.get(which), null, CODE_POSTED);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                endShare(offered.get(0), null, CODE_CANCELLED);
            }
        }).show();
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        endShare(platform, listener, CODE_POSTED);
    }

    private void endShare(final SHARE_MEDIA platform, final SnsPostListener listener, final int code) {
        final List<SnsPostListener> all = new ArrayList<SnsPostListener>(postListeners);
        if (listener != null && !all.contains(listener)) {
            all.add(listener);
        }
        for (SnsPostListener l : all) {
            l.onStart();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SnsPostListener l : all) {
                    l.onComplete(platform, code, entity);
                }
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
        authListeners.add(listener);
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authListeners.remove(listener)) {
                    listener.onCancel(platform);
                }
            }
        });
    }
}
