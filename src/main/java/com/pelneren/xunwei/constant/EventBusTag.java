/*
 * String constants named for event-bus topics; a poster and a subscriber match only when they use
 * the same value.
 */
package com.pelneren.xunwei.constant;

public class EventBusTag {

	public static final String TOKEN_RENEWAL = "renewal";
	public static final String LOG_OUT = "logout";
    public static final String SAVE_USERINFO = "saveuserinfo";
    public static final String MODIFY_FAVORITE_TAG = "manuallyModifyFavorite";
}
