// Stand-in for the Umeng social SDK, older version (com.umeng.socialize.sso): WeChat's handler, with the title and link of a share.
package com.umeng.socialize.sso;

public class UMWXHandler extends UMSsoHandler {
    private String title;
    private String contentUrl;

    public void setWXTitle(String title) {
        this.title = title;
    }

    public void setContentURL(String url) {
        this.contentUrl = url;
    }
}
