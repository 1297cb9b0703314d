/*
 * Builds a request whose URL is the flavor-favorite template filled with the user id and then the
 * flavor id, and parses its JSON reply into a BaseResponse.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.ProtocolConstant;
import com.pelneren.xunwei.protocol.response.BaseResponse;

/**
 * FavoriteRequest
 * 
 */
public class FavoriteRequest extends JsonAbsRequest<BaseResponse> {
	public long uid;
	public long flavorId;

	/**
	 * Both ids go into the URL through String.format; the fields below copy them onto the object
	 * as well.
	 */
	public FavoriteRequest(long uid, long flavorId) {
		super(String.format(ProtocolConstant.URL_FLAVOR_FAVORITE, uid, flavorId));
		this.uid = uid;
		this.flavorId = flavorId;
	}

	@Override
	public JsonAbsParser<BaseResponse> getDataParser() {
		// The parser is created once and reused.
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<BaseResponse>(this,
					BaseResponse.class) {
			};
		}
		return jsonParser;
	}
}
