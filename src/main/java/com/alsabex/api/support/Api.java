package com.alsabex.api.support;

/**
 * Marker interface for the object handed to the event bus at start-up; it declares no members.
 */
public interface Api {

}
