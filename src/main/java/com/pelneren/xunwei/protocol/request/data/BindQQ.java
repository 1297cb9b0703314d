/*
 * Holds openid, openkey and appid as public strings, each set from the constructor argument of the
 * same name.
 */
package com.pelneren.xunwei.protocol.request.data;

public class BindQQ {

    public String openid;
    public String openkey;
    public String appid;

    public BindQQ(String openid, String openkey, String appid){
        this.openid = openid;
        this.openkey = openkey;
        this.appid = appid;

    }
}
