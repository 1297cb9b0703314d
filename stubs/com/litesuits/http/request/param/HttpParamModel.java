// Stand-in for lite-http's HttpParamModel (com.litesuits.http.request.param): a marker for objects
// whose fields make up a request's parameters (named as a type only in this project).
package com.litesuits.http.request.param;

public interface HttpParamModel {
}
