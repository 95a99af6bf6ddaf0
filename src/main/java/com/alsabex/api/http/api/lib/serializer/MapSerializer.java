/*
 * Collects request parameters into a plain string map instead of an HTTP request, storing numbers
 * through String.valueOf, so 1.5f becomes "1.5". Any parameter named uuid is dropped, and a later
 * put with the same key overwrites the earlier value.
 */
package com.alsabex.api.http.api.lib.serializer;

import java.util.HashMap;
import java.util.Map;

/**
 * NOTE: Instance of this class should be accessed from only one thread.
 */
public final class MapSerializer extends Serializer<String> {

    /**
     * Backed by a HashMap, so iteration order need not match insertion order.
     */
    public final Map<String, String> params = new HashMap<>();

    @Override
    public Serializer<String> put(String key, CharSequence value) {
        if (!"uuid".equals(key)) params.put(key, value.toString());
        return this;
    }

    @Override
    public Serializer<String> put(String key, float value) {
        if (!"uuid".equals(key)) params.put(key, String.valueOf(value));
        return this;
    }

    @Override
    public Serializer<String> put(String key, double value) {
        if (!"uuid".equals(key)) params.put(key, String.valueOf(value));
        return this;
    }

    @Override
    public Serializer<String> put(String key, int value) {
        if (!"uuid".equals(key)) params.put(key, String.valueOf(value));
        return this;
    }

    public final class MapSerializeSettings {
        public boolean clearSession = true;
        public boolean clearCookies = false;
        public HttpMethodType method = HttpMethodType.GET;
        public HttpType type = HttpType.URLENCODED;
    }
}
