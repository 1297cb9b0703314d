/*
 * Declares an empty class that RequestParam extends; it adds no fields or methods.
 */
package com.pelneren.xunwei.protocol.request.data;

public class HttpParam {
}
