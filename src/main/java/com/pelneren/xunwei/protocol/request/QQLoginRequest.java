/*
 * Sends a request to a URL the caller supplies and decodes the JSON reply as a ResponseLogin;
 * getDataParser builds the parser once and returns the cached one after that.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.ResponseLogin;

public class QQLoginRequest extends JsonAbsRequest<ResponseLogin> {

	public QQLoginRequest(String requestUrl) {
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
