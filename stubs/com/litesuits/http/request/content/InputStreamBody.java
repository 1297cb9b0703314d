// Stand-in for lite-http's InputStreamBody (com.litesuits.http.request.content): raw bytes read
// from a stream (a null stream sends an empty body).
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamBody extends HttpBody {
    private final InputStream inputStream;

    public InputStreamBody(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (inputStream == null) {
            return;
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = inputStream.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            inputStream.close();
        }
    }
}
