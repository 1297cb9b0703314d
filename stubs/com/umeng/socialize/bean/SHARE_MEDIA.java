// Stand-in for the Umeng social SDK (com.umeng.socialize.bean): the platforms this project shares to and signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QZONE, QQ, SMS
}
