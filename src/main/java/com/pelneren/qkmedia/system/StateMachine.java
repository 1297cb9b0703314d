package com.pelneren.qkmedia.system;

/**
 * Connection steps in order, from wifi off through search and connect to authentication.
 */
public enum StateMachine {
	//初始状态：关闭
	WIFI_OFF,
	//初始状态：正在开启
	WIFI_OPENING,
	//初始状态：已开启
	WIFI_OPENED,
	//正在搜索Difi
	SEARCHING_DIFI,
	//未搜索到Difi设备
	UNFIND_DIFI, 
	//已搜到Difi
	FIND_DIFI, 
	//正在发起连接difi;
	DIFI_CONNECTING,
	//已连接difi;
	DIFI_CONNECTED, 
	//正在认证
	AUTHING,
	//认证成功
	AUTHED,
	//认证失败
	AUTH_FAILED;
	
	/**
	 * One field shared by every use of a constant, since each enum constant exists only once.
	 */
	public StateErrorCode errorCode;
	
	
	public enum StateErrorCode{
		unknown,
		//未注册
		unRegister,
		//达到并发用户数
		auth_failed_using,
		//当前时间内不能建立会话
		auth_failed_notime,
		//获取个人信息失败
		getuserinfo_error,
		//服务器错误
		auth_failed_server_error,
		//会话失败
		auth_failed_session_error,
		//无权
		noPermission
	}
}
