/*
 * Groups a User, a FlavorInfo and an is_attention int, and toString prints all three.
 */
package com.pelneren.xunwei.data;

public class FansInfo {

    public User user;

    public FlavorInfo flavorInfo;

    public int is_attention;

    public String toString(){
         return "FansInfo{" +
                 "user=" + user +
                 ", flavorInfo=" + flavorInfo +
                 ", is_attention=" + is_attention +
                 '}';
    }
}
