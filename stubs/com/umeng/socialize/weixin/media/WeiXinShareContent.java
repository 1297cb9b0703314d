// Stand-in for the Umeng social SDK, newer version (com.umeng.socialize.weixin.media): what is shared to a WeChat chat.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
