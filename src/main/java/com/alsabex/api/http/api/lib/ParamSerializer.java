/*
 * Renders a request's parameters as text: serializeRequest opens a brace group, lets the request
 * call the put methods, which append to one shared builder, then closes the group; toString
 * returns the text.
 */
package com.alsabex.api.http.api.lib;

import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

/**
 * Writes a request's parameters out as text
 */
public final class ParamSerializer extends Serializer {
    private StringBuilder builder = new StringBuilder();

    public final Serializer serializeRequest(ApiRequest<?> request) {
        // Each put prepends a comma, so params a=1 and b=x give " { , a=1, b=x } ".
        builder.append(" { ");

        try {
            request.serializeParams(this);
        } catch (SerializeException e) {
            // A failure ends the params with its message; the group is still closed.
            builder.append("error=" + e.getMessage());
        }
        builder.append(" } ");

        return this;
    }

    @Override
    public final Serializer put(String name, CharSequence value) {
        builder.append(", " + name + "=" + value);
        return this;
    }

    @Override
    public final Serializer put(String name, int value) {
        builder.append(", " + name + "=" + value);
        return this;
    }

    @Override
    public final Serializer put(String name, float value) {
        builder.append(", " + name + "=" + value);
        return this;
    }

    @Override
    public final Serializer put(String name, double value) {
        builder.append(", " + name + "=" + value);
        return this;
    }

    @Override
    public final String toString() {
        return builder.toString();
    }
}
