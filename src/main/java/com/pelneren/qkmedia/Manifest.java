/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.pelneren.qkmedia;

public final class Manifest {
    public static final class permission {
        public static final String qkmedia="getui.permission.GetuiService.com.pelneren.qkmedia";
    }
}
