/*
 * Pairs a phone string with an int type, both public and set by the constructor.
 */
package com.pelneren.xunwei.protocol.request.data;

public class VCode {

    public String phone;
    public int type;

    public VCode(String phone, int type) {
        this.phone = phone;
        this.type = type;
    }
}
