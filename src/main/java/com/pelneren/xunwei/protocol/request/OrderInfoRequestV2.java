/*
 * Builds a request whose URL is the V2 flavor-order template filled with the user id, and parses
 * its JSON reply into a ResponseOrderInfoV2.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.ProtocolConstant;
import com.pelneren.xunwei.protocol.response.ResponseOrderInfoV2;

public class OrderInfoRequestV2 extends JsonAbsRequest<ResponseOrderInfoV2> {
	/**
	 * Package-private fields; the protected constructor leaves both at zero.
	 */
	long uid;
	int page;

	public OrderInfoRequestV2(long uid, int page) {
		// Only uid is formatted into the URL; page is kept on the object but does not appear in
		// the URL here.
		super(String.format(ProtocolConstant.URL_GET_FLAVOR_ORDER_V2,uid));
		this.uid = uid;
		this.page = page;
	}

	protected OrderInfoRequestV2(final HttpParamModel param) {
		super(param);
	}

	@Override
	public JsonAbsParser<ResponseOrderInfoV2> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<ResponseOrderInfoV2>(this,
					ResponseOrderInfoV2.class) {
			};
		}
		return jsonParser;
	}
}
