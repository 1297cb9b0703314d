/*
 * Builds a JSON request, from a URL only, whose response is parsed into a ResponseVCode carrying
 * just error and message.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.ResponseVCode;

public class VCodeRequest extends JsonAbsRequest<ResponseVCode> {

    public VCodeRequest(String url) {
        super(url);
    }

    @Override
    public JsonAbsParser<ResponseVCode> getDataParser() {
        // Creates the parser once and caches it in jsonParser for later calls.
        if (jsonParser == null) {
            jsonParser = new JsonAbsParser<ResponseVCode>(this, ResponseVCode.class) {
            };
        }
        return jsonParser;
    }
}
