/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a BaseResponse; the
 * parser is made on the first getDataParser call and cached.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.BaseResponse;

public class BindWeiXinRequest extends JsonAbsRequest<BaseResponse> {
	public BindWeiXinRequest(String requestUrl) {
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
