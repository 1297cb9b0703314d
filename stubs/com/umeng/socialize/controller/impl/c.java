// Stand-in for the Umeng social SDK: its obfuscated class com.umeng.socialize.controller.impl.c, of which this project only
// clears the static reference c_4 before setting a layout.
package com.umeng.socialize.controller.impl;

public class c {
    public static Object c_4;
}
