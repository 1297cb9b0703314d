/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a CommentList;
 * getDataParser builds that parser once and reuses it.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.CommentList;

public class GetCommentRequest extends JsonAbsRequest<CommentList> {

	public GetCommentRequest(final String requestUrl) {
		super(requestUrl);
	}

	/**
	 * Protected constructor that builds the request from a parameter model rather than a URL,
	 * reachable only from subclasses or this package.
	 */
	protected GetCommentRequest(final HttpParamModel param) {
		super(param);
	}

	@Override
	public JsonAbsParser<CommentList> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<CommentList>(this,
					CommentList.class) {
			};
		}
		return jsonParser;
	}
}
