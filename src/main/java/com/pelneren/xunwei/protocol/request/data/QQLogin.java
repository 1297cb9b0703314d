/*
 * Holds openid, openkey and appid plus dev_model and dev_id. All five constructor arguments are
 * strings, so passing them out of field order still compiles; keep call sites in this order.
 */
package com.pelneren.xunwei.protocol.request.data;

public class QQLogin {

    public String openid;
    public String openkey;
    public String appid;
    public String dev_model;
    public String dev_id;

    public QQLogin(String openid, String openkey, String appid, String dev_model, String dev_id){
        this.openid = openid;
        this.openkey = openkey;
        this.appid = appid;
        this.dev_model = dev_model;
        this.dev_id = dev_id;

    }
}
