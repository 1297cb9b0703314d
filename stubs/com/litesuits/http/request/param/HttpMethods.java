// Stand-in for lite-http's HttpMethods (com.litesuits.http.request.param): the request methods
// this project sends.
package com.litesuits.http.request.param;

public enum HttpMethods {
    Get("GET"), Post("POST"), Delete("DELETE");

    private final String methodName;

    HttpMethods(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
