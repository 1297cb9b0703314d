// Stand-in for lite-http's HttpConfig (com.litesuits.http), written from this project's call sites:
// the connect and read time-outs and the context that a client is made with.
package com.litesuits.http;

import android.content.Context;

public class HttpConfig {
    Context context;
    int connectTimeout = 10000;
    int socketTimeout = 20000;
    int maxRetryTimes = 0;

    public HttpConfig(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTimeOut(int connectTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }

    public void setDefaultMaxRetryTimes(int times) {
        this.maxRetryTimes = times;
    }
}
