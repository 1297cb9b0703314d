/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a FansList, creating
 * the parser on first use and reusing it.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.FansList;

public class FansListRequest extends JsonAbsRequest<FansList> {

	public FansListRequest(String requestUrl) {
		super(requestUrl);
	}

	/**
	 * Protected constructor that builds the request from a parameter model, open only to
	 * subclasses and this package.
	 */
	protected FansListRequest(final HttpParamModel param) {
		super(param);
	}

	@Override
	public JsonAbsParser<FansList> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<FansList>(this,
					FansList.class) {
			};
		}
		return jsonParser;
	}
}
