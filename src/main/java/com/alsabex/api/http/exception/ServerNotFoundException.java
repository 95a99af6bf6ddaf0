package com.alsabex.api.http.exception;

/**
 * Occurs if the server's host name cannot be resolved.
 */
public final class ServerNotFoundException extends NetworkException {

}
