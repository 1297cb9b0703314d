// Stand-in for lite-http's Json helper (com.litesuits.http.data): hands on to Gson.
package com.litesuits.http.data;

import com.google.gson.Gson;

public class Json {
    private static final Json INSTANCE = new Json();
    private final Gson gson = new Gson();

    public static Json get() {
        return INSTANCE;
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T toObject(String json, Class<T> claxx) {
        return gson.fromJson(json, claxx);
    }
}
