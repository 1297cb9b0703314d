/*
 * Ad presentation modes: ordered or looping video, and three picture variants.
 */
package com.pelneren.qkad.loc;

public enum DisplayType {

	TYPE_VIDEO_ORDER,// 顺序插播
	TYPE_VIDEO_CYCLE, // 循环播放

	TYPE_PIC_WITH_CANCLE,

	TYPE_PIC_NO_CANCLE,

	TYPE_PIC_WITH_TIMER,
}
