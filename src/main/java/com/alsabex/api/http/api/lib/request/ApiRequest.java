/*
 * Base for API calls: a subclass gives the path and parameters and builds a parser, and execute
 * turns a received HTTP result into the typed response by creating a new parser for that result
 * and running it.
 */
package com.alsabex.api.http.api.lib.request;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.ResultParsingException;
import com.alsabex.api.http.exception.SerializeException;

import java.io.File;

import org.json.JSONObject;

/**
 *  base Api Request object
 */
public abstract class ApiRequest<T extends BaseResponse> {

    public int retryCount = 0;

    public final T execute(JsonHttpResult context) throws ResultParsingException {
        ResultParser<T> parser = createParser(context);
        return parser.parse();
    }

    protected abstract ResultParser<T> createParser(JsonHttpResult context);

    /**
     * Receives a serializer and writes the request's params into it through its put methods.
     */
    public abstract void serializeParams(Serializer<?> s) throws SerializeException;

    public abstract String getPath();

    /**
     * Optional hooks; each throws IllegalStateException unless a subclass overrides it.
     */
    public String getCustomTargetUrl() {

        throw new IllegalStateException("customTargetUrl is not defined");
    }

    public File getFileUri() {
        throw new IllegalStateException("getFileUri is not implemented");
    }

    public JSONObject getJsonObject() {
        throw new IllegalStateException("getJSONObject is not implemented");
    }

}
