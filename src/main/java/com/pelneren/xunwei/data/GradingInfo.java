/*
 * Records a User with a float score and a long ts, and toString prints them together.
 */
package com.pelneren.xunwei.data;

public class GradingInfo {
    public User user;

    public float score;

    public long ts;

    public String toString() {
        return "GradingInfo{" +
                "user=" + user +
                ", score=" + score +
                ", ts=" + ts +
                '}';
    }
}
