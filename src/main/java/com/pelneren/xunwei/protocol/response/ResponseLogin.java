/*
 * Holds token, user_id and expired on top of error and message. The no-argument constructor sets
 * token to an empty string, so a new instance has no null token. The three-argument constructor
 * stores its values as given and leaves error at 0 and message empty.
 */
package com.pelneren.xunwei.protocol.response;

public class ResponseLogin extends BaseResponse {
    /** 用户登录权证 */
    public String token;
    /** 用户登录ID */
    public int user_id;
    /** 用户权证过期剩余时间 */
    public long expired;

    public ResponseLogin() {
        token = "";
    }

    public ResponseLogin(String token, int user_id, long expired) {
        this.token = token;
        this.user_id = user_id;
        this.expired = expired;
    }

    @Override
    public String toString() {
        return "ResponseLogin{" +
                "token='" + token + '\'' +
                ", user_id=" + user_id +
                ", expired=" + expired +
                '}' + super.toString();
    }
}
