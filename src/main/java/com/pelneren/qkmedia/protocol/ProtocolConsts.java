/*
 * Shared protocol settings: the CDN host and ports, buffer length limits, log tags, broadcast
 * action names and the session length.
 */
package com.pelneren.qkmedia.protocol;

public class ProtocolConsts {

	// test and distribute hosts for cdn service
	public static String CDN_HOST_NAME = RequestHelper.isTestUrl ? "test.cdn-host.example" : "dist.cdn-host.example";

	public static final int CDN_SERVER_PORT = 8500;
	
	public static final int  CDN_SERVER_PORTAL_PORT = 8200;
	
	/**
	 * ProtocolHead's readers and createProtocolHead reject any buffer shorter than this.
	 */
	public static final int PROTOCOL_DATA_MIN_LEN = 5;

	public static final int PROTOCOL_DATA_MAX_LEN = 512;

	public static final int PROTOCOL_LOC_PORT = 0;
	
	public static final int CDN_LOC_PORT = 0;

	public static final String LOG_PROTOCOL = "log_protocol";

	public static final String LOG_UDP = "log_udp";

	public static final String LOG_APP_TASK = "log_app_task";

	public static final String BROADCAST_ACTION_SERVER_WILL_CLOSE = "server_will_close";

	public static final String BROADCAST_ACTION_USER_OFFLINE = "user_offline";

	public static final int SESSION_LENGTH = 16;
}
