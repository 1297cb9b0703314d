/*
 * Builds a JSON request whose response is parsed into an Update, which holds attention and fans
 * counts. The parser is made once and then reused.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.http.parser.impl.JsonAbsParser;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.param.HttpParamModel;
import com.pelneren.xunwei.protocol.response.Update;

public class UpdateRequest extends JsonAbsRequest<Update> {


    public UpdateRequest(String url) {
        super(url);
    }

    protected UpdateRequest(HttpParamModel paramModel) {
        super(paramModel);
    }

    @Override
    public JsonAbsParser<Update> getDataParser() {
        // Only the first call allocates; later calls return the cached parser tied to this request
        // and to Update.class.
        if (jsonParser == null) {
            jsonParser = new JsonAbsParser<Update>(this, Update.class) {
            };
        }
        return jsonParser;
    }
}
