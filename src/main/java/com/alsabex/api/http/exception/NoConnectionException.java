package com.alsabex.api.http.exception;

// Occurs if there is no Internet connection
public final class NoConnectionException extends NetworkException {

}
