// Stand-in for the Umeng social SDK (com.umeng.socialize.sso): Sina Weibo's sign-on handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
