/*
 * Adds nothing to BaseResponse; its toString returns the base error and message text unchanged.
 */
package com.pelneren.xunwei.protocol.response;

public class ResponseVCode extends BaseResponse {

    @Override
    public String toString() {
        return super.toString();
    }
}
