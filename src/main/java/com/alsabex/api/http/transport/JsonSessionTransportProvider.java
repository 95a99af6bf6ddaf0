/*
 * Sends API requests as HTTP calls and keeps their session usable. A request is turned into an
 * HttpMethod from settings through FormSerializer, sent through JsonTransport, checked by status
 * and then handed back to the request to build its response. Transport failures are retried after
 * a short pause and a 401 triggers a session-key refresh and a retry, both within one attempt
 * limit; a 403 tells listeners the session is invalid. settings must be assigned before the first
 * request, and each send holds the read lock.
 */
package com.alsabex.api.http.transport;

import android.os.SystemClock;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.ParamSerializer;
import com.alsabex.api.http.api.lib.builder.RestApiMethodBuilder;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.FormSerializer;
import com.alsabex.api.http.api.registration.RefreshApi;
import com.alsabex.api.http.exception.BaseApiException;
import com.alsabex.api.http.exception.HttpStatusDetailedException;
import com.alsabex.api.http.exception.HttpStatusException;
import com.alsabex.api.http.exception.InvalidSessionException;
import com.alsabex.api.http.exception.InvalidUrlException;
import com.alsabex.api.http.exception.InvalidUserException;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.http.exception.ServerReturnErrorException;
import com.alsabex.api.http.exception.TransportLevelException;
import com.alsabex.api.util.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

public final class JsonSessionTransportProvider {
    public static final String TAG = "c";
    public final JsonTransport transport;
    /**
     * Held for reading around each build and send, so many requests can proceed in parallel.
     */
    private final ReadWriteLock sessionLock = new ReentrantReadWriteLock();
    /**
     * Ids only label the log lines of one request and its retries; the first id is 1.
     */
    private final AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Read on every build and refresh; sending throws IllegalStateException while this is null.
     */
    public RestApiMethodBuilder.RequestConfig settings;
    public final Set<SessionListener> listeners = new HashSet<SessionListener>();

    private JsonSessionTransportProvider() {
        Logger.debug(TAG, "init...");
        transport = JsonTransport.getInstance();
        Logger.debug(TAG, "init: initialization of JsonSessionTransportProvider done.");
    }

    public static JsonSessionTransportProvider getInstance() {
        return TransportProviderHolder.instance;
    }
    /**
     * Builds the URI for a method name from the current settings with the base path applied;
     * nothing is sent.
     */
    public final URI buildUrl(String method) throws URIException {
        RestApiMethodBuilder builder = new RestApiMethodBuilder(settings);
        builder.useBasePath = true;
        return builder.setRelativeUrl(true, method).getTargetUri();
    }

    /*
     * Gets HTTP/HTTPS target URL of request.
     */
    public final URI getRequestUrl(ApiRequest request) throws BaseApiException {
        try {
            // Serializes the request just as a send would, but only the URI is used.
            return buildHttpMethod(request).getURI();
        } catch (URIException ex) {
            Logger.error(TAG, "getRequestUrl[error]: InvalidUrlException, e=" + ex.getMessage() + "  request: " + request.getPath(), ex);
            throw new InvalidUrlException();
        } catch (SerializeException ex) {
            Logger.error(TAG, "getRequestUrl[error]: SerializeException, e=" + ex.getMessage() + "  request: " + request.getPath(), ex);
        }

        // Reached only after a SerializeException, which is logged and turned into a null result.
        return null;
    }

    /*
     * Executes API method.
     *
     * Synchronously returns result of execution of this request.
     */
    public final <T extends BaseResponse> T execute(ApiRequest<T> request)
            throws BaseApiException {
        // The request turns the checked JsonHttpResult into its own response type T.
        return request.execute(executeRequest(request));
    }

    /*
     * Executes API request.
     */
    private JsonHttpResult executeRequest(ApiRequest request) throws BaseApiException {
        final int requestId = requestCounter.incrementAndGet();

        Logger.debug(TAG, "execJsonHttpMethod[request]: requestId=" + requestId + ", method=" + request.getPath() + ", params=" + new ParamSerializer().serializeRequest(request));

        try {
            // Starts at attempt 0; request.retryCount is the attempt limit, with 0 or less meaning
            // 3.
            return executeWithRetry(requestId, request, 0, request.retryCount, null);
        } catch (InvalidUserException ex) {
            Logger.error(TAG, "execJsonHttpMethod[error]: InvalidUserException, requestId=" + requestId + ", "
                    + "InvalidTokenException: e=" + ex.getMessage() + ", request: " + request.getPath());
            // A 403 from any attempt ends the request: listeners get onSessionInvalid before the
            // exception is rethrown.
            notifySessionInvalid();
            throw ex;
        } catch (ServerReturnErrorException ex) {
            Logger.error(TAG, "execJsonHttpMethod[error]: requestId=" + requestId + ", ServerReturnErrorException, e=" + ex.getMessage() + ",  request: " + request.getPath(), ex);
            throw ex;
        } catch (InvalidUrlException ex) {
            Logger.error(TAG, "execJsonHttpMethod[error]: requestId=" + requestId + ", InvalidUrlException, e=" + ex.getMessage() + "  request: " + request.getPath(), ex);
            throw ex;
        }
    }

    /*
     * Executes API request with retrying when request fails or session key is invalid.
     */
    private JsonHttpResult executeWithRetry(int requestId, ApiRequest request, int executionCount, int maxExecutionCount,
                                            BaseApiException lastError) throws BaseApiException {
        // The settings must be assigned before any request is sent. It is checked again on each
        // retry.
        if (this.settings == null) throw new IllegalStateException("transport is not initialized");
        // Example: retryCount 0 becomes 3, so attempts 0, 1 and 2 are made and the call with count
        // 3 throws the last error.
        if (maxExecutionCount <= 0) maxExecutionCount = 3;

        JsonHttpResult result = null;

        if (executionCount >= maxExecutionCount) {
            Logger.error(TAG, "execJsonHttpMethod[request]: requestId=" + requestId + ", count=" + executionCount + ", reached max attempts limit, throwing exception");
            if (lastError != null) throw lastError;
            return result;
        }

        try {
            sessionLock.readLock().lock();
            try {
                // Built anew from the current settings on each attempt.
                final HttpMethod httpMethod = buildHttpMethod(request);
                Logger.debug(TAG, "execJsonHttpMethod[request]: requestId=" + requestId + ", count=" + executionCount + ", url=" + httpMethod.getURI());
                result = transport.execute(httpMethod);

                // Status rules: 200 needs a non-null body, 201 and 204 pass even without one, 401
                // means the session key is stale, 403 that the user is rejected, and any other
                // status fails, with the server's error detail when result.error has one.
                if (result.status == 200 && result.body == null) {
                    throw new HttpStatusException(result.status, "Unexpected empty response body");
                } else if (result.status == 401) {
                    throw new InvalidSessionException();
                } else if (result.status == 403) {
                    throw new InvalidUserException();
                } else if (result.status != 200 && result.status != 201 && result.status != 204) {
                    if (result.error != null) {
                        throw new HttpStatusDetailedException(result.status, "Unexpected HTTP(S) result: " + result.toString(), result.error);
                    }
                    throw new HttpStatusException(result.status, "Unexpected HTTP(S) result: " + result.toString());
                }

                // Only after an accepted status: the request's cached signature and id are
                // dropped, so the next equal request gets a new id.
                SignatureCache.getInstance().invalidate(request);
            } finally {
                // Released before the catch blocks run, so the session refresh and the retries
                // below happen without this lock held.
                sessionLock.readLock().unlock();
            }

        } catch (InvalidSessionException e) {
            Logger.warn(TAG, "execJsonHttpMethod[error]: invalid session key, request: " + request.getPath());
            // The refresh request goes through execute itself, so it also retries. A 401 on the
            // refresh request itself is passed on and does not trigger another refresh.
            if (request instanceof RefreshApi.RefreshRequest) throw e;
            // A refresh failure leaves from here and ends the original request with no further
            // attempt.
            refreshSessionKey();
            // The retry after a refresh counts against the same limit and carries the 401 as the
            // error to throw if attempts run out.
            result = executeWithRetry(requestId, request, executionCount + 1, maxExecutionCount, e);
        } catch (TransportLevelException e) {
            Logger.warn(TAG, "execJsonHttpMethod[error]: request failed, requestId=" + requestId + ", count=" + executionCount + ", ex=" + e);
            // Blocks the calling thread. Example with the default limit: three failed sends give
            // three 500 ms pauses, about 1.5 s, before the last error is thrown.
            SystemClock.sleep(500);
            result = executeWithRetry(requestId, request, executionCount + 1, maxExecutionCount, e);
        } catch (URIException e) {
            Logger.warn(TAG, "execJsonHttpMethod[error]: request failed, ex=" + e.getMessage());
            // A malformed URI is not retried; it fails at once as InvalidUrlException.
            InvalidUrlException ex = new InvalidUrlException();
            throw ex;
        } finally {
            // Runs at every recursion level, also when an exception passes through, so one request
            // can log several finish lines.
            Logger.debug(TAG, "execJsonHttpMethod[result]: finished, requestId=" + requestId + ", count=" + executionCount + ", result=" + result);
        }

        return result;
    }

    /*
     * Refreshes session key, notifies listeners if new session key is obtained.
     */
    public final void refreshSessionKey() throws BaseApiException {
        // The new key only reaches listeners. The settings field here is not changed in this
        // method.
        final RefreshApi.RefreshResponse data = execute(new RefreshApi.RefreshRequest(settings.getAppKey()));
        Logger.debug(TAG, "execJsonHttpMethod: updateSessionKey, new session key received");
        // Listeners are called on this thread, inside whichever request received the 401.
        notifySessionKeyChanged(data.sessionKey);
    }

    /*
     * Creates HTTP request for specified API request.
     */
    private HttpMethod buildHttpMethod(ApiRequest request)
            throws SerializeException, URIException {
        // A new builder per call, reading settings as they are at that moment.
        final RestApiMethodBuilder builder = new RestApiMethodBuilder(settings);

        final FormSerializer serializer = new FormSerializer(builder);
        // The serializer turns the request into the HttpMethod that gets sent.
        return serializer.serialize(request);
    }

    /*
     * Notifies listeners when session is expired and cannot be refreshed.
     */
    private void notifySessionInvalid() {
        final Set<SessionListener> listenersCopy;
        synchronized (listeners) {
            // Copying under the set's lock lets listeners add or remove themselves during a
            // callback without disturbing the loop, and keeps the lock free while they run.
            listenersCopy = new HashSet<SessionListener>(listeners);
        }
        for (SessionListener listener : listenersCopy) {
            listener.onSessionInvalid();
        }
    }

    /*
     * Notifies listeners when new session key is received.
     */
    private void notifySessionKeyChanged(String newSessionKey) {
        final Set<SessionListener> listenersCopy;
        synchronized (listeners) {
            // Same copy-then-call pattern as notifySessionInvalid.
            listenersCopy = new HashSet<SessionListener>(listeners);
        }
        for (SessionListener listener : listenersCopy) {
            listener.onSessionKeyChanged(newSessionKey);
        }
    }

    /*
     * Session listener.
     */
    public interface SessionListener {
        /*
         * When new session key is received.
         */
        void onSessionKeyChanged(String newSessionKey);

        /*
         * When the server rejects the user and the session cannot be restored.
         */
        void onSessionInvalid();
    }

    static final class TransportProviderHolder {
        private static JsonSessionTransportProvider instance = new JsonSessionTransportProvider();
    }
}
