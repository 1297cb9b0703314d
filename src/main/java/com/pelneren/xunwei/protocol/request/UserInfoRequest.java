/*
 * Builds a JSON request whose body becomes a ResponseUserInfo. It can start from a URL or from an
 * HttpParamModel, and its parser is made lazily and cached.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;

public class UserInfoRequest extends JsonAbsRequest<ResponseUserInfo> {


    public UserInfoRequest(String url) {
        super(url);
    }

    /**
     * Protected, so only subclasses and classes in this package can build the request from a
     * parameter model.
     */
    protected UserInfoRequest(HttpParamModel paramModel) {
        super(paramModel);
    }

    @Override
    public JsonAbsParser<ResponseUserInfo> getDataParser() {
        // The first call creates the parser for ResponseUserInfo.class; later calls reuse it.
        if (jsonParser == null) {
            jsonParser = new JsonAbsParser<ResponseUserInfo>(this, ResponseUserInfo.class) {
            };
        }
        return jsonParser;
    }
}
