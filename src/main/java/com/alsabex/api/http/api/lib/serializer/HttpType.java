package com.alsabex.api.http.api.lib.serializer;

/**
 * Kind of request body, set through {@link RequestOptions#type()}: form or query parameters, a JSON
 * body or a multipart file.
 */
public enum HttpType {
    URLENCODED,
    JSON,
    FILE
}
