/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a FlavorList, the
 * same reply type FlavorListRequest uses; the parser is built lazily.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.FlavorList;

public class FavoriteListRequest extends JsonAbsRequest<FlavorList> {

	public FavoriteListRequest(String requestUrl) {
		super(requestUrl);
	}

	/**
	 * Protected constructor that takes a parameter model, usable only from subclasses and this
	 * package.
	 */
	protected FavoriteListRequest(final HttpParamModel param) {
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
