// Stand-in for the Umeng social SDK, older version (com.umeng.socialize.media): what is shared to a WeChat chat.
package com.umeng.socialize.media;

public class WeiXinShareContent extends BaseShareContent {

    public WeiXinShareContent(String shareContent) {
        setShareContent(shareContent);
    }
}
