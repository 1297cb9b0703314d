/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a plain
 * BaseResponse, building the parser lazily and reusing it.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.BaseResponse;

public class CommentRequest extends JsonAbsRequest<BaseResponse> {

	public CommentRequest(final String requestUrl) {
		super(requestUrl);
	}

	/**
	 * Protected, so only subclasses or this package can create the request from a parameter model
	 * instead of a URL.
	 */
	protected CommentRequest(final HttpParamModel param) {
		super(param);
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
