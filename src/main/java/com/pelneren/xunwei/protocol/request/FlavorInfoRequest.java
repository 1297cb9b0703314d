/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a
 * ResponseFlavorInfo, creating the parser only when getDataParser is first called.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.ResponseFlavorInfo;

/**
 * FlavorInfoRequest
 * 
 */
public class FlavorInfoRequest extends JsonAbsRequest<ResponseFlavorInfo> {

	public FlavorInfoRequest(String requestUrl) {
		super(requestUrl);
	}

	/**
	 * Protected constructor that builds the request from a parameter model; only subclasses and
	 * this package can call it.
	 */
	protected FlavorInfoRequest(final HttpParamModel param) {
		super(param);
	}

	@Override
	public JsonAbsParser<ResponseFlavorInfo> getDataParser() {
		// Later calls skip this branch and return the cached parser.
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<ResponseFlavorInfo>(this,
					ResponseFlavorInfo.class) {
			};
		}
		return jsonParser;
	}
}
