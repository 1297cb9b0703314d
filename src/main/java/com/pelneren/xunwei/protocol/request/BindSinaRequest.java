/*
 * Sends a request to a URL the caller supplies and turns the JSON reply into a BaseResponse,
 * through a parser that getDataParser creates lazily and keeps for reuse.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.BaseResponse;

/**
 * BindSinaRequest
 */
public class BindSinaRequest extends JsonAbsRequest<BaseResponse> {
	public BindSinaRequest(String requestUrl) {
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
