/*
 * Builds every server address the client calls, once, when the class is first loaded. Hosts and
 * ports are read from ClientManager and joined as host:port, and that prefix is put before each
 * REST path. Paths containing %d or %s are String.format templates, to be filled with ids, tokens
 * or timestamps. Because the reads happen during class initialization, the first use of any
 * constant here also creates the ClientManager instance, and later config changes are not seen. A
 * static block chooses the address of the client version check from the online flag.
 */
package com.pelneren.xunwei.protocol;

import com.pelneren.xunwei.manager.ClientManager;

public class ProtocolConstant {
	public static final String EVENT_TAG_LOGIN_VCODE = "login_vcode";
	public static final String EVENT_TAG_LOGIN = "login";
	
	public static final String EVENT_TAG_LOGOUT = "logout";
	public static final String EVENT_TAG_GET_USER_INFO = "usrinfo";
	public static final String EVENT_TAG_LOGIN_COMPLETE = "login_complete";
	
	public static final String EVENT_TAG_VCODE = "vocde";
	/********************* host *********************/
	public static final String HOST = ClientManager.getInstance().getHost();
	/**
	 * Each call reaches the same ClientManager instance, so every host and port comes from the one
	 * config read at its construction.
	 */
	public static final String USER_HOST = ClientManager.getInstance().getUserHost();
	
	public static final String PORT = ClientManager.getInstance().getXwHostPort();
	public static final String USER_PORT = ClientManager.getInstance().getUserHostPort();
	
	public static final String XW_RES_HOST = ClientManager.getInstance().getResHost();
	
	/**
	 * These joins depend on fields declared above them; a qualified reference to a field declared
	 * later would read null during initialization. For example, HOST "h" and PORT "80" give
	 * "h:80".
	 */
	public static final String HOST_PORT = ProtocolConstant.HOST+":"+ProtocolConstant.PORT;
	/**
	 * Login, binding, token and user photo paths use this separate user host and port.
	 */
	public static final String USER_HOST_PORT = ProtocolConstant.USER_HOST+":"+ProtocolConstant.USER_PORT;
	
	/*********************** User ************************/
	public static final String URL_GET_VCODE = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/vcode";
	public static final String URL_LOGIN_BY_PHONE = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/token/phone";
	public static final String URL_LOGIN_BY_SINA = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/token/sinawb";
	public static final String URL_LOGIN_BY_WX = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/token/wx";
	public static final String URL_LOGIN_BY_QQ = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/token/qq";
	/**
	 * %d takes the user id; user 7 gives USER_HOST_PORT + "/xunwei/v1/c/user/7/bind/phone".
	 */
	public static final String URL_BIND_PHONE = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/%d/bind/phone";
	public static final String URL_BIND_SINA = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/%d/bind/sinawb";
	public static final String URL_BIND_WX = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/%d/bind/wx";
	public static final String URL_BIND_QQ = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/%d/bind/qq";
	/**
	 * Fill it with the user id for %d, then with a text value for the %s segment after /token/.
	 */
	public static final String URL_RENEWAL_TOKEN = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/%d/token/%s";
	public static final String URL_UPLOAD_PHOTO = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/%d/photo";
	public static final String URL_USERINFO = ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/%d";
	
	/*********************** Flavor *********************/
	// 首页
	public static final String URL_HOMEPAGE = ProtocolConstant.HOST_PORT+"/xunwei/v1/homepage";
	// 美食详情
	public static final String URL_FLAVOR_INFO = ProtocolConstant.HOST_PORT+"/xunwei/v1/flavor/%d";
	// 美食 - 分类
	public static final String URL_FLAVOR_BY_CAT_ID = ProtocolConstant.HOST_PORT+"/xunwei/v1/flavor/cat/%d";
	// 面核详情
	public static final String URL_GET_TOPIC = ProtocolConstant.HOST_PORT+"/xunwei/v1/topic/%d";
	// 面核详情列表
	public static final String URL_GET_TOPIC_LIST = ProtocolConstant.HOST_PORT+"/xunwei/v1/topic";
	// 美食 - 面核
	public static final String URL_FLAVOR_BY_TOPIC_ID = ProtocolConstant.HOST_PORT+"/xunwei/v1/flavor/topic/%d";
	// 美食 - 评论
	public static final String URL_FLAVOR_COMMNET = ProtocolConstant.HOST_PORT+"/xunwei/v1/flavor/%d/comment";
	// 获取美食评分数据
	public static final String URL_FLAVOR_GRADINGLIST = ProtocolConstant.HOST_PORT+"/xunwei/v1/flavor/%d/grading";
	// 美食 - 评分
	public static final String URL_FLAVOR_GRADING = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/order/%s/grading";
	// 美食 - 收藏
	public static final String URL_FLAVOR_FAVORITE = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/favorite/%d";
	// 获取美食收藏列表
	public static final String URL_GET_FLAVOR_FAVORITE = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/favorite";
	// 获取美食列表
	public static final String URL_GET_FLAVOR_LIST_BY_UID = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/flavor";
	// 美食赞赏
	public static final String URL_FLAVOR_APPROVE = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/approve/%d";
	// 美食 - 足迹
	public static final String URL_FLAVOR_BROWSE = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/browse/%d";
	//获取美食足迹列表
	public static final String URL_GET_FLAVOR_BROWSE = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/browse";
	// 美食 - 订阅
	public static final String URL_FLAVOR_ORDER = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/order/%d";
	// 美食 - 订阅
	public static final String URL_FLAVOR_ORDER_V2 = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/order/flavor/%d/buy/%d";
	// 获取美食订阅列表
	public static final String URL_GET_FLAVOR_ORDER = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/order";
	// 获取美食订阅列表
	public static final String URL_GET_FLAVOR_ORDER_V2 = ProtocolConstant.HOST_PORT+"/xunwei/v2/user/%d/order";
	
	/* wap */
	public static final String URL_FLAVOR_DETAIL_URL = ProtocolConstant.HOST+"/xw/flavor.html?fid=%d";
	/* wap end */
	
	// 关注、取消关注某人
	public static final String URL_ATTENTION = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/attention/%d";
	// 获取某人关注列表
	public static final String URL_GET_USER_ATTENTION = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/attention";
	// 获取某人粉丝列表
	public static final String URL_GET_MY_FANS = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/fans";
	// 查看用户信息
	public static final String URL_GET_USERINFO_BY_ID = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d";
	// 获取用户信息
	public static final String URL_GET_MYINFO = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/self";
	// 完善用户信息
	public static final String URL_GET_UPDATE = ProtocolConstant.HOST_PORT+"/xunwei/v1/user/%d/update";
	
	
	/**************** Photo ****************/
	// 当前用户头像
	public static final String URL_USER_PHOTO =  ProtocolConstant.USER_HOST_PORT+"/xunwei/v1/c/user/%d/photo?ts=%d";
	// 分类图标
	public static final String URL_CATEGORY_ICON = ProtocolConstant.HOST_PORT+"/xunwei/category/%d/icon";
	// 面核图片
	public static final String URL_TOPIC_IMAGE = ProtocolConstant.HOST_PORT+"/xunwei/topic/%d/image";
	// 美食图片
	public static final String URL_FLAVOR_IMAGE = ProtocolConstant.HOST_PORT+"/xunwei/flavor/%d/image/%s";
	
	/**************** Check Client Version ****************/
	public static String URL_CHECK_CLIENT_VERSION;
	static {
		// Runs after all the fields above, during the same class initialization. Online builds
		// read the version file from the difi resource host, and other builds read it from the
		// main host without a port.
		if (ClientManager.getInstance().isOnline()) {
			URL_CHECK_CLIENT_VERSION = ClientManager.getInstance().getDifiResHost() + "/qkmedia/client/ver.txt";
		} else {
			URL_CHECK_CLIENT_VERSION = ClientManager.getInstance().getHost() + "/xwres/client/ver.txt";
		}
	};
}
