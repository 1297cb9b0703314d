/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a FlavorList, using
 * a parser created on first demand and cached.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.FlavorList;

public class FlavorListRequest extends JsonAbsRequest<FlavorList> {

	public FlavorListRequest(String requestUrl) {
		super(requestUrl);
	}

	/**
	 * Protected constructor that builds the request from a parameter model, open only to
	 * subclasses and this package.
	 */
	protected FlavorListRequest(final HttpParamModel param) {
		super(param);
	}

	@Override
	public JsonAbsParser<FlavorList> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<FlavorList>(this,
					FlavorList.class) {
			};
		}
		return jsonParser;
	}
}
