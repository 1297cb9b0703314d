/*
 * Holds uid and access_token as strings; the constructor takes the uid as sinaUid and stores it in
 * the field uid.
 */
package com.pelneren.xunwei.protocol.request.data;

public class BindSina {

    public String uid;
    public String access_token;

    public BindSina(String sinaUid, String access_token){
        this.uid = sinaUid;
        this.access_token = access_token;
    }
}
