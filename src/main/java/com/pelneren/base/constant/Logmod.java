/*
 * Tag strings passed to Logger to group log lines by area.
 */
package com.pelneren.base.constant;

public class Logmod {
	public final static String LIFE_LIFECYCLE = "log_lifecycle";
	public final static String LIFE_ACCOUNT = "log_account";
}
