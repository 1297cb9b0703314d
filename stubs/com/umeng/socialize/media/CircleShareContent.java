// Stand-in for the Umeng social SDK, older version (com.umeng.socialize.media): what is shared to the WeChat friends' circle.
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {

    public CircleShareContent() {
    }

    public CircleShareContent(UMImage image) {
        setShareImage(image);
    }
}
