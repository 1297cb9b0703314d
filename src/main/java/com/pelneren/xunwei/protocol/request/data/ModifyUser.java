/*
 * Holds sex, nick, des and city as public fields. sex is a boxed Integer, so unlike an int it can
 * hold null.
 */
package com.pelneren.xunwei.protocol.request.data;

public class ModifyUser {

    public Integer sex;
    public String nick;
    public String des;
    public String city;

    public ModifyUser(Integer sex, String nick, String des, String city) {
        this.sex = sex;
        this.nick = nick;
        this.des = des;
        this.city = city;
    }
}
