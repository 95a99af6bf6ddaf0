/*
 * Per-request settings read at runtime by FormSerializer through getAnnotation on the request's
 * class, hence RUNTIME retention and a type target; an unannotated request uses FormSerializer's
 * own defaults.
 */
package com.alsabex.api.http.api.lib.serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Defines the specific options for a given request in its class declaration.
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestOptions {

	boolean clearSession() default false;

	boolean clearCookies() default false;

	HttpMethodType method() default HttpMethodType.GET;

	HttpType type() default HttpType.URLENCODED;

	boolean useParamsAsBody() default true;

	boolean includeUuid() default true;

	boolean encodeJson() default false;
}
