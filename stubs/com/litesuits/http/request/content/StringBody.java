// Stand-in for lite-http's StringBody (com.litesuits.http.request.content): a text body in UTF-8.
// This project only sends JSON text with it, so that is its content type.
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringBody extends HttpBody {
    private final String string;

    public StringBody(String string) {
        this.string = string;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (string != null) {
            out.write(string.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public String toString() {
        return string;
    }
}
