/*
 * Holds phone and vcode together with dev_model and dev_id. All four are public strings set
 * straight from the constructor in that order.
 */
package com.pelneren.xunwei.protocol.request.data;

public class PhoneLogin {

    public String phone;
    public String vcode;
    public String dev_model;
    public String dev_id;

    public PhoneLogin(String phone, String vcode, String dev_model, String dev_id){
        this.phone = phone;
        this.vcode = vcode;
        this.dev_model = dev_model;
        this.dev_id = dev_id;

    }
}
