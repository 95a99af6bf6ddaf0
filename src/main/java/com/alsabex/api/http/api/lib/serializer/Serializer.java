/*
 * Typed key-value sink that requests write their parameters into; each put returns the serializer
 * so calls can be chained.
 */
package com.alsabex.api.http.api.lib.serializer;

public abstract class Serializer<T> {

    public abstract Serializer<T> put(String key, CharSequence value);

    public abstract Serializer<T> put(String key, float value);

    public abstract Serializer<T> put(String key, double value);

    public abstract Serializer<T> put(String key, int value);

}
