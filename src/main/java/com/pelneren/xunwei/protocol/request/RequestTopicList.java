/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a
 * ResponseTopicInfoList, the list form of RequestTopic's reply; the parser is built once and
 * cached.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.ResponseTopicInfoList;

public class RequestTopicList extends JsonAbsRequest<ResponseTopicInfoList> {

	public RequestTopicList(final String requestUrl) {
		super(requestUrl);
	}

	@Override
	public JsonAbsParser<ResponseTopicInfoList> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<ResponseTopicInfoList>(this,
					ResponseTopicInfoList.class) {
			};
		}
		return jsonParser;
	}
}
