// Stand-in for lite-http's JsonAbsRequest (com.litesuits.http.request): a request whose reply is
// JSON, decoded by the JsonAbsParser that each subclass makes in getDataParser().
package com.litesuits.http.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.param.HttpParamModel;

public abstract class JsonAbsRequest<T> extends AbstractRequest<T> {
    protected JsonAbsParser<T> jsonParser;
    protected HttpParamModel paramModel;

    public JsonAbsRequest(String url) {
        super(url);
    }

    protected JsonAbsRequest(HttpParamModel model) {
        super(null);
        this.paramModel = model;
    }
}
