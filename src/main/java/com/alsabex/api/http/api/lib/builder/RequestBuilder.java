package com.alsabex.api.http.api.lib.builder;

import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;

import java.io.File;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.json.JSONObject;

public interface RequestBuilder {
    /** Appends the user key to the target URL. */
    RequestBuilder withUserKey(); 

    /** Appends the request sign to the target URL; requires {@link #withUserKey()}. */
    RequestBuilder withSign(); 

    /** Use core webservice path first, then use {@linkplain #setRelativeUrl(boolean, String)}. */
    RequestBuilder withBasePath(); 

    /** @throws URIException on bad URL. */
    RequestBuilder setUrl(String url) throws URIException;

    /**
     * Builder options should be set before calling this.
     * @throws URIException on bad URL */
    RequestBuilder setRelativeUrl(boolean https, String path) throws URIException;

    RequestBuilder addStringParam(String name, String value);
    RequestBuilder addIntParam(String name, int value);
    RequestBuilder addFloatParam(String name, float value);
    RequestBuilder addDoubleParam(String name, double value);

    RequestBuilder setJsonBody(JSONObject jsonBody);

    RequestBuilder setFile(File file);

    RequestBuilder setMethodType(HttpMethodType postOrGet);

    RequestBuilder setHttpType(HttpType type);

    RequestBuilder enableLogging();

    /** @throws URIException on bad URL. */
    HttpMethod build() throws URIException;

    URI getTargetUri();
}
