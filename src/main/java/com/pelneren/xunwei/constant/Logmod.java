/*
 * Adds module names for push, config, update, protocol and UMENG logging to the base Logmod
 * constants, so callers reach both sets through one class.
 */
package com.pelneren.xunwei.constant;

public class Logmod extends com.pelneren.base.constant.Logmod{
	public static final String PUSH="log_push";
	public static final String CONFIG="log_config";
	public static final String UPDATE="log_update";
	public static final String PROTOCOL="log_protocol";
	public static final String UMENG="log_umeng";
}
