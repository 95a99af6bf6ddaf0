package com.alsabex.api.http.api.lib.serializer;

/**
 * HTTP method of a request, set through {@link RequestOptions#method()}.
 */
public enum HttpMethodType {
    GET,
    POST
}
