/*
 * Turns an ApiRequest into an HttpMethod by driving a RequestBuilder. serialize reads the request
 * class's RequestOptions annotation into a SerializeSettings. It then has the request push its
 * parameters through the put overloads, each adding one typed parameter to the builder. Next it
 * applies the settings: optional builder steps, a uuid for POST, the URL, method and HTTP type,
 * and a JSON body or file for those types. Finally build produces the result.
 */
package com.alsabex.api.http.api.lib.serializer;

import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.builder.RequestBuilder;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.http.transport.SignatureCache;
import com.alsabex.api.util.Logger;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Serializes an API request into an HTTP method through the request builder.
 */
public final class FormSerializer extends Serializer<HttpMethod> {
    private static final String TAG = "b";

    /**
     * Every put and serialize call on this instance writes into this one builder.
     */
    private RequestBuilder builder;

    public FormSerializer(RequestBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Serializer<HttpMethod> put(String key, float value) {
        builder.addFloatParam(key, value);
        return this;
    }

    @Override
    public Serializer<HttpMethod> put(String key, double value) {
        builder.addDoubleParam(key, value);
        return this;
    }

    @Override
    public Serializer put(String key, int value) {
        builder.addIntParam(key, value);
        return this;
    }

    @Override
    public Serializer put(String key, CharSequence value) {
        // Null values are skipped, so no parameter is added for that key and optional fields need
        // no check.
        if (value == null) {
            return this;
        }
        builder.addStringParam(key, value.toString());
        return this;
    }

    public HttpMethod serialize(ApiRequest request) throws SerializeException, URIException {
        final SerializeSettings settings = new SerializeSettings();

        // Fill default values from the request's class declaration
        final RequestOptions options = request.getClass().getAnnotation(RequestOptions.class);
        // Without the annotation the SerializeSettings defaults apply: GET, URL-encoded, only
        // withBasePath among the optional steps, and a relative URL with defaults.
        if (options != null) {
            settings.clearCookies = options.clearSession();
            settings.clearSession = options.clearCookies();
            settings.method = options.method();
            settings.type = options.type();
            settings.includeAuth = options.includeUuid();
            settings.includeDefaults = options.useParamsAsBody();
            settings.useParamsAsBody = options.encodeJson();
        }

        // Request parameters go in first, so the uuid added below for POST follows them.
        request.serializeParams(this);

        if (settings.clearCookies) {
            builder.withSign();
        }
        if (settings.clearSession) {
            builder.withUserKey();
        }
        if (settings.includeAuth) {
            builder.withBasePath();
        }
        if (settings.method == HttpMethodType.POST) {
            // Only POST requests get a uuid parameter, taken from SignatureCache for this request
            // and logged with the request path.
            final String uuid = SignatureCache.getInstance().getSignature(request);
            Logger.debug(TAG, "serialize: generate UUID, method=" + request.getPath() + ", uuid=" + uuid);
            builder.addStringParam("uuid", uuid);
        }
        // Either the request's full custom URL is used, or its path is resolved as relative, with
        // includeDefaults passed through to the builder.
        if (settings.useParamsAsBody) {
            builder.setUrl(request.getCustomTargetUrl());
        } else {
            builder.setRelativeUrl(settings.includeDefaults, request.getPath());
        }
        builder.setMethodType(settings.method);
        builder.setHttpType(settings.type);
        builder.enableLogging();
        // JSON requests get the request's JSON object as body and FILE requests its file URI;
        // URL-encoded requests send only the parameters added above.
        if (settings.type == HttpType.JSON) {
            builder.setJsonBody(request.getJsonObject());
        }
        if (settings.type == HttpType.FILE) {
            builder.setFile(request.getFileUri());
        }
        return builder.build();
    }

    final class SerializeSettings {
        boolean clearSession = false;
        boolean clearCookies = false;
        boolean includeAuth = true;
        boolean includeDefaults = true;
        boolean useParamsAsBody = false;
        HttpMethodType method = HttpMethodType.GET;
        HttpType type = HttpType.URLENCODED;
    }
}
