/*
 * Runs Apache HttpClient methods on one shared, lazily created client and turns the response into
 * an HttpResult of status, body and start and finish times. Each call first checks connectivity,
 * then adds any default headers, sends the method and reads the body, and releases the connection
 * whether or not that succeeded. Library failures are logged and rethrown as the API's own
 * transport exceptions: unknown hosts as ServerNotFoundException, other I/O or protocol errors as
 * NetworkException.
 */
package com.alsabex.api.http.transport;

import android.content.Context;

import com.alsabex.api.http.api.lib.result.HttpResult;
import com.alsabex.api.http.exception.NetworkException;
import com.alsabex.api.http.exception.NoConnectionException;
import com.alsabex.api.http.exception.ServerNotFoundException;
import com.alsabex.api.http.exception.TransportLevelException;
import com.alsabex.api.util.Logger;
import com.alsabex.api.util.NetworkChecker;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/*
 * HTTP(S) transport over the Apache HttpClient library.
 */
public class HttpExecutor {
    private static final String logTag = "a";
    private HttpClient client = new HttpClient();
    public Context context;
    public Header[] defaultHeaders;

    private HttpExecutor() {
        // The multi-threaded manager lets the single shared client serve several threads at once.
        client.setHttpConnectionManager(new MultiThreadedHttpConnectionManager());
        // Connect timeout 3 s and read timeout 12 s, both in milliseconds.
        client.getHttpConnectionManager().getParams().setIntParameter("http.connection.timeout", 3000);
        client.getHttpConnectionManager().getParams().setIntParameter("http.socket.timeout", 12000);
    }

    /*
     * Gets singleton instance of HttpExecutor class.
     */
    public static HttpExecutor getInstance() {
        return HttpExecutorHolder.instance;
    }

    /*
     * Executes HTTP(S) method and returns its status and body with timing.
     */
    public final HttpResult execute(Context context, HttpMethod method) throws TransportLevelException {

        // With no connection this fails fast with NoConnectionException, before the method is
        // touched.
        if (!NetworkChecker.isNetworkConnected(context)) throw new NoConnectionException();

        try {
            long started = System.currentTimeMillis();
            // Default headers are appended on every call, after any headers the caller already
            // set.
            if (defaultHeaders != null) {
                for (Header header : defaultHeaders) {
                    method.addRequestHeader(header);
                }
            }

            this.client.executeMethod(method);

            final int status = method.getStatusCode();
            // The finish time is taken before the body is read, so body download is not part of
            // the timing.
            long finished = System.currentTimeMillis();
            final String body = method.getResponseBodyAsString();

            return new HttpResult(status, body, started, finished);
        } catch (HttpException e) {
            Logger.error(logTag, "execHttpMethod failed " + e.getMessage());
            throw new NetworkException(e);
        } catch (UnknownHostException e) {
            Logger.error(logTag, "execHttpMethod failed " + e.getMessage());
            throw new ServerNotFoundException();
        } catch (IOException e) {
            Logger.error(logTag, "execHttpMethod failed " + e.getMessage());
            throw new NetworkException(e);
        } finally {
            // Runs after the body was read into a string, returning the connection to the manager
            // on success and on failure.
            method.releaseConnection();
        }
    }

    static final class HttpExecutorHolder {
        private static final HttpExecutor instance = new HttpExecutor();
    }
}
