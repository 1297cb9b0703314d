// Stand-in for lite-http's HttpBody (com.litesuits.http.request.content): the body of a request,
// written out by LiteHttp.
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpBody {

    public abstract String getContentType();

    public abstract void writeTo(OutputStream out) throws IOException;
}
