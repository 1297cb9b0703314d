// Stand-in for the Umeng social SDK (com.umeng.socialize.media): what is shared to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
