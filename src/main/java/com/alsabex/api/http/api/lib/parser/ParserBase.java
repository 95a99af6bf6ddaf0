/*
 * Stores the HTTP result that subclasses read when they build a T.
 */
package com.alsabex.api.http.api.lib.parser;

import com.alsabex.api.http.api.lib.result.JsonHttpResult;

public abstract class ParserBase<T> {

    protected JsonHttpResult context;

    public ParserBase(JsonHttpResult context) {
        this.context = context;
    }
}
