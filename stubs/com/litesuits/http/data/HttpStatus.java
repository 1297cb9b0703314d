// Stand-in for lite-http's HttpStatus (com.litesuits.http.data): the status line of a reply.
// Code 0 means that no reply came.
package com.litesuits.http.data;

public class HttpStatus {
    private final int code;
    private final String description;

    public HttpStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return "HttpStatus{code=" + code + ", description=" + description + "}";
    }
}
