/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a plain
 * BaseResponse, with a parser that getDataParser creates once and then caches.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.BaseResponse;

/**
 * NormalRequest
 *
 */
public class NormalRequest extends JsonAbsRequest<BaseResponse> {
	public NormalRequest(String requestUrl) {
		super(requestUrl);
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
