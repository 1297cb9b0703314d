/*
 * Holds openid, access_token and appid as public strings set from the constructor. Its shape
 * matches BindQQ except that the second field is access_token, not openkey.
 */
package com.pelneren.xunwei.protocol.request.data;

public class BindWeixin {

    public String openid;
    public String access_token;
    public String appid;

    public BindWeixin(String openid, String access_token, String appid){
        this.openid = openid;
        this.access_token = access_token;
        this.appid = appid;

    }
}
