// Stand-in for the Umeng social SDK (com.umeng.socialize.media): the text, title, link and image shared to one platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent extends ShareMedia {
    private String shareContent;
    private String title;
    private String targetUrl;
    private UMImage shareImage;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }
}
