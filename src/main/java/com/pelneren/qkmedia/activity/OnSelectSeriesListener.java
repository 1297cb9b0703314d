package com.pelneren.qkmedia.activity;

/**
 * Lets an episode picker read and change the current series id.
 */
public interface OnSelectSeriesListener {

	/**
	 * 获取当前剧集Id
	 * @return  剧集Id
	 */
	public int getCurSeries();
	/**
	 * 点击剧集
	 * @param id 剧集ID
	 */
	public void onSelectSeries(int id);
}
