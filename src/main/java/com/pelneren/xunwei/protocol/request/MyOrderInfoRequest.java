/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a
 * ResponseOrderInfoV2, the same reply type OrderInfoRequestV2 uses; the parser is built lazily.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.ResponseOrderInfoV2;

public class MyOrderInfoRequest extends JsonAbsRequest<ResponseOrderInfoV2> {

	public MyOrderInfoRequest(String requestUrl) {
		super(requestUrl);

	}

	/**
	 * Protected constructor that builds the request from a parameter model, open only to
	 * subclasses and this package.
	 */
	protected MyOrderInfoRequest(final HttpParamModel param) {
		super(param);
	}

	@Override
	public JsonAbsParser<ResponseOrderInfoV2> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<ResponseOrderInfoV2>(this,
					ResponseOrderInfoV2.class) {
			};
		}
		return jsonParser;
	}
}
