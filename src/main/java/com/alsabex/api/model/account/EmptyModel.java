/*
 * A type with no fields or methods, for places that need a type but carry no data.
 */
package com.alsabex.api.model.account;

public final class EmptyModel {}
