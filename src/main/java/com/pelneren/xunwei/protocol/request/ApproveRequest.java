/*
 * Builds a request whose URL is the flavor-approve template filled with the user id and the flavor
 * id, in that order, and whose JSON reply is parsed into a BaseResponse.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.ProtocolConstant;
import com.pelneren.xunwei.protocol.response.BaseResponse;

public class ApproveRequest extends JsonAbsRequest<BaseResponse> {
	public long uid;
	public long flavorId;

	public ApproveRequest(long uid, long flavorId) {
		super(String.format(String.format(ProtocolConstant.URL_FLAVOR_APPROVE, uid, flavorId)));
		this.uid = uid;
		this.flavorId = flavorId;
		
	}

	@Override
	public JsonAbsParser<BaseResponse> getDataParser() {
		// The parser is created on the first call and the same instance is returned on every later
		// call.
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<BaseResponse>(this,
					BaseResponse.class) {
			};
		}
		return jsonParser;
	}
}
