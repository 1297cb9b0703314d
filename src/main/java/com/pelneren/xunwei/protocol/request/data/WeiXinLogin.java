/*
 * Holds openid, access_token, appid, dev_model and dev_id as public strings. With five same-typed
 * constructor arguments, swapped values compile without complaint, so keep call sites in field
 * order.
 */
package com.pelneren.xunwei.protocol.request.data;

public class WeiXinLogin {

    public String openid;
    public String access_token;
    public String appid;
    public String dev_model;
    public String dev_id;

    public WeiXinLogin(String openid, String access_token, String appid, String dev_model, String dev_id) {
        this.openid = openid;
        this.access_token = access_token;
        this.appid = appid;
        this.dev_model = dev_model;
        this.dev_id = dev_id;

    }
}
