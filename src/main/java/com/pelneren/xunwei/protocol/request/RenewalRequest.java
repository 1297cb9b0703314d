/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a ResponseLogin, the
 * same reply type the login requests use, with a parser created lazily and kept.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.ResponseLogin;

/**
 * RenewalRequest
 *
 */
public class RenewalRequest extends JsonAbsRequest<ResponseLogin> {

	public RenewalRequest(String requestUrl) {
		super(requestUrl);
	}

	@Override
	public JsonAbsParser<ResponseLogin> getDataParser() {
		if (jsonParser == null) {
			jsonParser = new JsonAbsParser<ResponseLogin>(this,
					ResponseLogin.class) {
			};
		}
		return jsonParser;
	}
}
