package com.pelneren.qkmedia.data;

/**
 * A deal listed with a business in the DianPing business search; the names match the response
 * keys for gson.
 */
public class Deals {
	private String id;
	private String description;
	private String url;
	private String h5_url;
}
