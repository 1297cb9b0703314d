// Stand-in for the Umeng feedback SDK, newer version (com.umeng.fb): told when a Conversation.sync has sent the user's replies and
// fetched the developer's.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onSendUserReply(List<Reply> replies);

    void onReceiveDevReply(List<Reply> replies);
}
