/*
 * Sends a request to a URL the caller supplies and parses the JSON reply into a ResponseHomePage,
 * creating the parser lazily on the first getDataParser call and returning it from then on.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.ResponseHomePage;

/**
 * HomePageRequest
 *
 */
public class HomePageRequest extends JsonAbsRequest<ResponseHomePage> {
	public HomePageRequest(String requestUrl) {
		super(requestUrl);
	}


	@Override
	public JsonAbsParser<ResponseHomePage> getDataParser() {
		if(jsonParser==null){
			jsonParser = new JsonAbsParser<ResponseHomePage>(this, ResponseHomePage.class){};
		}
		return jsonParser;
	}
}
