/*
 * Builds a JSON request whose response body is parsed into a TopicList. getDataParser makes the
 * parser on its first call and returns that same instance on later calls.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.TopicList;

public class TopicListRequest extends JsonAbsRequest<TopicList> {


    public TopicListRequest(String url) {
        super(url);
    }

    protected TopicListRequest(HttpParamModel paramModel) {
        super(paramModel);
    }

    @Override
    public JsonAbsParser<TopicList> getDataParser() {
        // The parser is cached in the inherited jsonParser field, so each call after the first
        // returns the one parser bound to this request.
        if (jsonParser == null) {
            jsonParser = new JsonAbsParser<TopicList>(this, TopicList.class) {
            };
        }
        return jsonParser;
    }
}
