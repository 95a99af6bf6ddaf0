/*
 * Empty common supertype that the parsed API result classes extend.
 */
package com.alsabex.api.http.api;

public class BaseResponse {

    public BaseResponse() {
    }
}
