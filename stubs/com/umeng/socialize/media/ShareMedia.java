// Stand-in for the Umeng social SDK (com.umeng.socialize.media): what UMSocialService.setShareMedia takes.
package com.umeng.socialize.media;

public abstract class ShareMedia {
}
