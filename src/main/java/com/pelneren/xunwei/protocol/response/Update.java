/*
 * Holds attention and fans counts on top of error and message; toString prints only the two
 * counts.
 */
package com.pelneren.xunwei.protocol.response;

public class Update extends BaseResponse {
    public int attention;
    public int fans;

    @Override
    public String toString() {
        return "Update{" +
                "attention=" + attention +
                ", fans=" + fans +
                '}';
    }
}
