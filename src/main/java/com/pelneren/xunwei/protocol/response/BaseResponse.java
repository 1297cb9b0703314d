/*
 * Is the base for the response types, carrying an error code and a message; isSucess returns true
 * only when error is 0. Because error defaults to 0 and message to an empty string, a new instance
 * reads as successful, with no message, until its fields are set.
 */
package com.pelneren.xunwei.protocol.response;

public class BaseResponse {
    //错误码
    public int error;
    //错误信息
    public String message = "";

    public boolean isSucess(){
        return error == 0;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "error=" + error +
                ", message='" + message + '\'' +
                '}';
    }
}
