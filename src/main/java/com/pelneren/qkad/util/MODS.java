package com.pelneren.qkad.util;

/**
 * Module tags used to group log output.
 */
public enum MODS {
	LOG, /* 日志 */

	MGR, /* 管理类 */

	UI, /* 用户界面 */

	RECEIVER, /* 消息接收 */

	SERVICE, /* 服务 */

	NET, /* 网络 */

	WORKER, /* 工作 */

	UTIL, /* 工具 */

	ADVIEW, /* 广告展示 */
}
