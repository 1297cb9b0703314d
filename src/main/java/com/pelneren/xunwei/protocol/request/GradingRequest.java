/*
 * Sends a request to a URL the caller supplies, keeps an order number on the object, and parses
 * the JSON reply into a BaseResponse.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.BaseResponse;

public class GradingRequest extends JsonAbsRequest<BaseResponse> {
	public String orderNum;

	/**
	 * The order number is only stored here; the URL is passed to the superclass exactly as given.
	 */
	public GradingRequest(String url, String orderNum) {
		super(url);
		this.orderNum = orderNum;
	}

	@Override
	public JsonAbsParser<BaseResponse> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<BaseResponse>(this,
					BaseResponse.class) {
			};
		}
		return jsonParser;
	}
}
