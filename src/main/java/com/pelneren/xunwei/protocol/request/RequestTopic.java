/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a ResponseTopicInfo,
 * with a parser created on first demand and reused afterwards.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.ResponseTopicInfo;

public class RequestTopic extends JsonAbsRequest<ResponseTopicInfo> {

	public RequestTopic(final String requestUrl) {
		super(requestUrl);
	}

	@Override
	public JsonAbsParser<ResponseTopicInfo> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<ResponseTopicInfo>(this,
					ResponseTopicInfo.class) {
			};
		}
		return jsonParser;
	}
}
