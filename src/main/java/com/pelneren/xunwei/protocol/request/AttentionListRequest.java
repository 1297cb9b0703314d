/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into an AttentionList,
 * using a parser that is built on first demand and then reused.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.AttentionList;

public class AttentionListRequest extends JsonAbsRequest<AttentionList> {

	public AttentionListRequest(final String requestUrl) {
		super(requestUrl);
	}

	/**
	 * Protected, so only subclasses or classes in this package can build the request from a
	 * parameter model.
	 */
	protected AttentionListRequest(final HttpParamModel param) {
		super(param);
	}

	@Override
	public JsonAbsParser<AttentionList> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<AttentionList>(this,
					AttentionList.class) {
			};
		}
		return jsonParser;
	}
}
