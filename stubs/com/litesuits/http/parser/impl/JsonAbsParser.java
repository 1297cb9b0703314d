// Stand-in for lite-http's JsonAbsParser (com.litesuits.http.parser.impl): decodes a reply body
// into the request's class with Gson. An empty or unreadable body is an error, never a null result.
package com.litesuits.http.parser.impl;

import com.google.gson.JsonParseException;
import com.litesuits.http.data.Json;
import com.litesuits.http.request.AbstractRequest;

public class JsonAbsParser<T> {
    protected final AbstractRequest<T> request;
    protected final Class<T> claxx;

    public JsonAbsParser(AbstractRequest<T> request, Class<T> claxx) {
        this.request = request;
        this.claxx = claxx;
    }

    public T parse(String body) throws JsonParseException {
        T data = Json.get().toObject(body, claxx);
        if (data == null) {
            throw new JsonParseException("empty reply for " + claxx.getName());
        }
        return data;
    }
}
