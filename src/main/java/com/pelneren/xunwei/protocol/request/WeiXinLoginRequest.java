/*
 * Builds a JSON request, from a URL only, whose response is parsed into a ResponseLogin with
 * token, user_id and expired.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.pelneren.xunwei.protocol.response.ResponseLogin;

public class WeiXinLoginRequest extends JsonAbsRequest<ResponseLogin> {

    public WeiXinLoginRequest(String url) {
        super(url);
    }

    @Override
    public JsonAbsParser<ResponseLogin> getDataParser() {
        // Lazily creates and caches the parser, so each call after the first returns the same one.
        if (jsonParser == null) {
            jsonParser = new JsonAbsParser<ResponseLogin>(this, ResponseLogin.class) {
            };
        }
        return jsonParser;
    }
}
