/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a GradingList,
 * through a parser created on the first getDataParser call and then reused.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.GradingList;

public class GradingListRequest extends JsonAbsRequest<GradingList> {

	public GradingListRequest(String requestUrl) {
		super(requestUrl);
	}

	@Override
	public JsonAbsParser<GradingList> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<GradingList>(this,
					GradingList.class) {
			};
		}
		return jsonParser;
	}
}
