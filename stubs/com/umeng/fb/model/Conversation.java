// Stand-in for the Umeng feedback SDK (com.umeng.fb.model): the feedback conversation. The feedback service is not rebuilt: the
// replies are kept on the device (in shared preferences); sync() marks the user's new replies as
// sent and hands them back, and no developer reply ever comes. Listeners are called on the main
// looper.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    static final String PREFS = "umeng_fb_standin";
    private static final String KEY_REPLIES = "replies";
    private static Conversation defaultConversation;

    /** Older listener shape. */
    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    private final SharedPreferences prefs;
    private final List<Reply> replies;

    private Conversation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<Reply> saved = new Gson().fromJson(prefs.getString(KEY_REPLIES, "[]"),
                new TypeToken<List<Reply>>() {
                }.getType());
        replies = Collections.synchronizedList(new ArrayList<Reply>(saved));
    }

    public static synchronized Conversation getDefault(Context context) {
        if (defaultConversation == null) {
            defaultConversation = new Conversation(context);
        }
        return defaultConversation;
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        replies.add(new Reply(content, Reply.TYPE_NEW_FEEDBACK, System.currentTimeMillis()));
        save();
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = markSent();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(new ArrayList<DevReply>());
                }
            });
        }
    }

    public void sync(final com.umeng.fb.SyncListener listener) {
        final List<Reply> sent = markSent();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(new ArrayList<Reply>());
                }
            });
        }
    }

    private List<Reply> markSent() {
        List<Reply> sent = new ArrayList<Reply>();
        synchronized (replies) {
            for (Reply r : replies) {
                if (Reply.TYPE_NEW_FEEDBACK.equals(r.type)) {
                    r.type = Reply.TYPE_USER_REPLY;
                    sent.add(r);
                }
            }
        }
        save();
        return sent;
    }

    private void save() {
        String json;
        synchronized (replies) {
            json = new Gson().toJson(replies);
        }
        prefs.edit().putString(KEY_REPLIES, json).apply();
    }
}
