package com.pelneren.dianping.data;

/**
 * One deal of a DianPing deal search; the field names match the response keys for gson.
 */
public class DealResult {
	private String deal_id;
	private String title;
	private String description;
	private String image_url;
	private String deal_url;
	private String deal_h5_url;

	public String getImage_url() {
		return image_url;
	}

	/**
	 * The deal's page for phones, opened in the web view.
	 */
	public String getDeal_h5_url() {
		return deal_h5_url;
	}
}
