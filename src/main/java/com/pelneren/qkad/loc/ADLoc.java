/*
 * Defines the fixed set of ad placements. Each placement carries a short code, the most ads it
 * shows, its media type ("image" or "video"), the view class used to show it (null for three
 * entries), a DisplayType, and flags for waiting on an ad and depending on host data. maxWaitTime
 * is not set by the constructor, so it starts at 0.
 */
package com.pelneren.qkad.loc;

import com.pelneren.qkad.adview.mix.ADViewVhvVhp;
import com.pelneren.qkad.adview.picture.ADPictrueView;
import com.pelneren.qkad.adview.video.AdVideoView;

public enum ADLoc {

	LOC_APP_START("ast", 1, "image", ADPictrueView.class,
			DisplayType.TYPE_PIC_WITH_TIMER, false, false),

	LOC_SPEED_UP("sup", 1, "video", AdVideoView.class,
			DisplayType.TYPE_VIDEO_ORDER, true, true),

	LOC_VIDEO_HOMEPAGE_VIDEO("vhv", 1, "video", ADViewVhvVhp.class,
			DisplayType.TYPE_VIDEO_CYCLE, true, true),

	/**
	 * The only placement allowing three ads; it has no view class.
	 */
	LOC_VIDEO_HOMEPAGE_PICTURE("vhp", 3, "image", null,
			DisplayType.TYPE_PIC_NO_CANCLE, true, true),

	LOC_VIDEO_BEFORE_PLAY("vbp", 1, "video", AdVideoView.class,
			DisplayType.TYPE_VIDEO_ORDER, true, true),

	LOC_VIDEO_PAUSE("vpe", 1, "image", ADPictrueView.class,
			DisplayType.TYPE_PIC_WITH_CANCLE, true, false),

	LOC_VIDEO_AFTER_PLAY("vap", 1, "video", AdVideoView.class,
			DisplayType.TYPE_VIDEO_ORDER, true, true),

	LOC_APP_RESUME("are", 1, "image", null,
			DisplayType.TYPE_PIC_WITH_TIMER, true, false),

	LOC_APP_QUIT("aqt", 1, "image", null,
			DisplayType.TYPE_PIC_NO_CANCLE, true, false);

	public boolean isNeedWaitAd;
	public boolean isDepend; // 是否依赖宿主提供的数据
	public DisplayType displayType;
	public String shortName;
	public int maxCounts;
	public String type;
	public Class<?> showClass;
	public long maxWaitTime;

	/**
	 * The argument order matches every entry above: short code, max count, media type, view class,
	 * display type, wait flag, host-dependency flag.
	 */
	private ADLoc(String shortName, int maxCounts, String type,
			Class<?> showClass, DisplayType displayType, boolean isNeedWaitAd, boolean isDepend) {
		this.shortName = shortName;
		this.maxCounts = maxCounts;
		this.type = type;
		this.showClass = showClass;
		this.displayType = displayType;
		this.isNeedWaitAd = isNeedWaitAd;
		this.isDepend = isDepend;
	}

}
