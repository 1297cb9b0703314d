/*
 * Builds a request whose URL is the attention template filled with one user id, and parses its
 * JSON reply into a BaseResponse.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.ProtocolConstant;
import com.pelneren.xunwei.protocol.response.BaseResponse;

public class AttentionRequest extends JsonAbsRequest<BaseResponse> {
	public long uid;

	public AttentionRequest(long uid) {
		super(String.format(ProtocolConstant.URL_ATTENTION, uid));
		// The id is already in the URL; this field keeps it readable on the request object.
		this.uid = uid;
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
