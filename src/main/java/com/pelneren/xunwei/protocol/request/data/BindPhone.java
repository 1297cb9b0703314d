/*
 * Pairs a phone string with a vcode string, both public and set by the constructor.
 */
package com.pelneren.xunwei.protocol.request.data;

public class BindPhone {

    public String phone;
    public String vcode;

    public BindPhone(String phone, String vcode){
        this.phone = phone;
        this.vcode = vcode;

    }
}
