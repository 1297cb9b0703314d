/*
 * Enumerates two request kinds, each holding the int code that getType returns.
 */
package com.pelneren.qkmedia.protocol.request;

public enum VCodeType {
    sms(1),
    phone(2);
    int type;
    VCodeType(int type){
        this.type = type;
    }
    public int getType(){
        return type;
    }
}
