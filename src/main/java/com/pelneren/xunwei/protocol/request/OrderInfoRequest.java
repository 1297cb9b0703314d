/*
 * Builds a request whose URL is the flavor-order template filled with the user id, and parses its
 * JSON reply into a ResponseOrderInfo.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.ProtocolConstant;
import com.pelneren.xunwei.protocol.response.ResponseOrderInfo;

public class OrderInfoRequest extends JsonAbsRequest<ResponseOrderInfo> {
	/**
	 * Package-private fields; under the protected constructor they keep their default of zero.
	 */
	long uid;
	int page;

	public OrderInfoRequest(long uid, int page) {
		// Only uid goes into the URL; page is stored on the object and does not reach the URL in
		// this constructor.
		super(String.format(ProtocolConstant.URL_GET_FLAVOR_ORDER,uid));
		this.uid = uid;
		this.page = page;
	}

	protected OrderInfoRequest(final HttpParamModel param) {
		super(param);
	}

	@Override
	public JsonAbsParser<ResponseOrderInfo> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<ResponseOrderInfo>(this,
					ResponseOrderInfo.class) {
			};
		}
		return jsonParser;
	}
}
