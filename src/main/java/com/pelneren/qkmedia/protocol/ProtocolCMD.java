/*
 * Numeric command and sub-command codes for the binary protocol; ProtocolHead.createProtocolHead
 * writes each one as a single byte (value & 0xff), so every code here must stay within 0..255.
 * Commands are grouped by their CMD_ constant, and each group's SUBCMD_ values follow it.
 * Sub-command numbers only need to be distinct within one command, so the same value, for example
 * 1, appears under several commands.
 */
package com.pelneren.qkmedia.protocol;

public class ProtocolCMD {
	static final String TAG = ProtocolCMD.class.getSimpleName();

	public static final int CMD_INITIAL = 0x00000001;

	public static final int SUBCMD_INITIAL_GET_SERVER_ADDR = 0x01;

	public static final int SUBCMD_INITIAL_SERVER_HANDSHAKE = 0x03;

	public static final int SUBCMD_INITIAL_SERVER_WILL_CLOSE = 0x05;

	public static final int SUBCMD_INITIAL_LINE = 0x06;

	public static final int SUBCMD_INITIAL_SIGNAL = 0x07;

	/**
	 * Account sub-commands start at 0 with the heartbeat, and logout uses 0x63 (99), well apart
	 * from the other account codes.
	 */
	public static final int CMD_ACCOUNT = 0x0000000a;

	public static final int SUBCMD_ACCOUNT_HEART_BEAT = 0;

	public static final int SUBCMD_ACCOUNT_GET_VCODE = 1;

	public static final int SUBCMD_ACCOUNT_LOGIN_VCODE = 2;

	public static final int SUBCMD_ACCOUNT_LOGIN_NO_ACCOUNT = 3;

	public static final int SUBCMD_ACCOUNT_LOGIN_SESSION = 4;

	public static final int SUBCMD_ACCOUNT_GET_INFO = 5;

	public static final int SUBCMD_ACCOUNT_OFFLINE = 6;

	public static final int SUBCMD_ACCOUNT_LOGOUT = 0x63;

	public static final int CMD_POINT = 0x0000000b;

	public static final int SUBCMD_POINT_CHECK_IN = 1;

	public static final int SUBCMD_POINT_SHARE = 2;

	public static final int SUBCMD_POINT_VIDEO = 3;

	public static final int SUBCMD_POINT_GET_APP_STATE = 4;

	public static final int SUBCMD_POINT_MODIFY_APP_STATE = 5;

	public static final int CMD_PUSH_AD = 0x00000065;

	public static final int SUBCMD_PUSH_AD = 1;
	
	public static final int CMD_COUPON = 0x0000000e;

	public static final int SUBCMD_COUPON_MY = 1;
	
	public static final int SUBCMD_COUPON_QUERY_INFO = 2;

	public static final int SUBCMD_COUPON_GET = 3;
	
	/**
	 * Written in decimal: 12 is 0x0C, which sits between CMD_POINT (0x0B) and CMD_BUY (0x0D).
	 */
	public static final int CMD_LOTTERY = 12;
	
	public static final int SUBCMD_LOTTERY_GET_LEAST_HISTORY = 1;
	
	public static final int SUBCMD_LOTTERY = 2;
	
	public static final int SUBCMD_LOTTERY_GET_MY_HISTORY = 3;
	
	public static final int CMD_NET = 0x00000007;
	
	public static final int SUBCMD_NET_PERMISSION = 1;
	
	public static final int SUBCMD_NET_REQUEST = 2;
	
	public static final int SUBCMD_NET_SYNC = 3;
	/******************购买协议**************************/
    public static final int CMD_BUY = 0x0D;
	
	public static final int SUBCMD_BUY = 0x01;
	
	public static final int SUBCMD_BUY_NOTIFY = 0x02;
	
	public static final int SUBCMD_BUY_INQUIRY = 0x03;
    /**************** PORTAL *********************/
    public static final int SUBCMD_PORAL_ACCOUNT = 0x08;
    /************创网速协议*************************/
    public static final int SUBCMD_NET_SPEED_UP = 0x02;
}
