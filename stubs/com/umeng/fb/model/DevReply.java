// Stand-in for the Umeng feedback SDK, older version (com.umeng.fb.model): a message from the developer.
package com.umeng.fb.model;

public class DevReply extends Reply {

    public DevReply(String content, long createdAt) {
        super(content, TYPE_DEV_REPLY, createdAt);
    }
}
