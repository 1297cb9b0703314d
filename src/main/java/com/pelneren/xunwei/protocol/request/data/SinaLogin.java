/*
 * Holds uid and appkey as long values alongside the access_token, dev_model and dev_id strings.
 * Here uid is numeric, while BindSina keeps uid as a String, so a string id must be parsed before
 * it is passed in.
 */
package com.pelneren.xunwei.protocol.request.data;

public class SinaLogin {

    public long uid;
    public String access_token;
    public long appkey;
    public String dev_model;
    public String dev_id;

    public SinaLogin(long uid, String access_token, long appkey, String dev_model, String dev_id){
        this.uid = uid;
        this.access_token = access_token;
        this.appkey = appkey;
        this.dev_model = dev_model;
        this.dev_id = dev_id;

    }
}
