package com.alsabex.api.http.api;

import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.http.transport.SignatureCache;
import com.alsabex.api.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups several ApiRequests into one POST to "account/batch/" and maps each keyed reply back to
 * the request that produced it.
 */
public class BatchRequest {
    private static final String TAG = "a";

    /**
     * Used to create a params map for {@link BatchRequest}.
     */
    static final class ParamsBuilder extends Serializer<JSONObject> {
        /**
         * Shared by every put call and returned by both build methods, so one builder instance
         * yields one params object.
         */
        private final JSONObject params = new JSONObject();
        private final boolean suppressed;
        private final boolean formEncoded;

        /**
         * Instantiate {@link Serializer} with some extra options.
         *
         * @param suppressed disables all requests to serialize {@link Serializer}
         * @param formEncoded whether the params belong to a form-encoded body.
         */
        public ParamsBuilder(final boolean suppressed, final boolean formEncoded) {
            this.suppressed = suppressed;
            this.formEncoded = formEncoded;
        }

        /**
         * Used to build the params map for a {@link BatchRequest} group.
         *
         * @param request The request which is the source of all the params.
         * @return The json for the params to be passed to the {@link BatchRequest}.
         */
        public final JSONObject buildParams(final ApiRequest request) {
            // Serialization errors are swallowed here, so a failing request contributes whatever
            // params were written before the failure.
            try {
                request.serializeParams(this);
            } catch (final SerializeException ignored) {
            }
            return params;
        }

        /**
         * Used to build the params map for a {@link BatchRequest} group, along with the UUID.
         *
         * @param request The request which is the source of all the params.
         * @return The json for the params to be passed to the {@link BatchRequest}.
         */
        public final JSONObject buildParamsWithUuid(final ApiRequest request) {
            try {
                request.serializeParams(this);
                // The uuid is computed after the params are serialized, so it is added last, and a
                // request that fails to serialize gets no uuid.
                final String uuid = SignatureCache.getInstance().getSignature(request);
                Logger.debug(TAG, "serialize: generate UUID, method=" + request.getPath() + ", uuid=" + uuid);

                // Written straight to params, so it is added even when the builder is suppressed.
                params.put("uuid", uuid);

            } catch (final SerializeException | JSONException ignored) {
            }
            return params;
        }

        private boolean isEnabled() {
            return !suppressed;
        }

        @Override
        public final Serializer put(final String key, final CharSequence value) {
            try {
                // A suppressed builder ignores every put, which is how a POST gets an empty
                // "url_params" object.
                if (isEnabled()) {
                    params.put(key, value);
                }
            } catch (final JSONException ignored) {
            }
            return this;
        }

        @Override
        public final Serializer put(final String key, final int value) {
            try {
                if (isEnabled()) {
                    params.put(key, value);
                }
            } catch (final JSONException ignored) {
            }
            return this;
        }

        @Override
        public final Serializer put(final String key, final float value) {
            try {
                if (isEnabled()) {
                    params.put(key, value);
                }
            } catch (final JSONException ignored) {
            }
            return this;
        }

        @Override
        public final Serializer<JSONObject> put(final String key, final double value) {
            try {
                if (isEnabled()) {
                    params.put(key, value);
                }
            } catch (final JSONException ignored) {
            }
            return this;
        }

        @Override
        public final String toString() {
            return "params=" + params;
        }
    }

    /**
     * The interface that "clients" of the batch API should implement to provide the list of requests to be executed within
     * the batch.
     */
    public interface HasRequests {

        /**
         * Implementing interfaces provide a set of requests to the internal batch request system.
         *
         * @return a set of requests that can be placed as part of a batch.
         */
        Set<ApiRequest> getRequests();
    }

    /**
     * Use this request to batch any {@link ApiRequest}s together, removing the need to send individual http requests.
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, type = HttpType.JSON,
            useParamsAsBody = true)
    public static final class BatchRequestAction extends ApiRequest<BatchResult> implements HasRequests {
        private final JSONArray requests = new JSONArray();
        private final Map<String, ApiRequest> requestMap = new HashMap<>();

        /**
         * Adds a new {@link ApiRequest} group, which contains the request, and the parsed params and body (if required).
         *
         * @param key A unique and identifiable key for the request.
         * @param request The request which is part of the batch.
         * @return Returns the instance of this {@link BatchRequestAction} to allow chaining of the calls.
         * @throws SerializeException when params or body params are not valid, or there are missing annotations.
         */
        public final BatchRequestAction addRequest(final String key, final ApiRequest request) throws
                SerializeException {
            // Each request class must carry RequestOptions; its method and type decide how the
            // entry is encoded.
            final RequestOptions requestOptions = request.getClass().getAnnotation(RequestOptions.class);
            if (requestOptions == null) {
                throw new SerializeException("Request annotation is undefined", new Exception());
            }

            try {
                final JSONObject requestItem = new JSONObject();
                requestItem.put("key", key);
                requestItem.put("url", request.getPath());
                // The "secure" flag mirrors useParamsAsBody from the annotation of the request
                // being added.
                requestItem.put("secure", requestOptions.useParamsAsBody());

                // GET sends its params plus uuid as "url_params"; POST sends an empty "url_params"
                // and puts the data under "params".
                if (HttpMethodType.GET == requestOptions.method()) {
                    requestItem.put("method", "get");
                    request.serializeParams(new ParamsBuilder(true, false));
                    requestItem.put("url_params", new ParamsBuilder(false, false).buildParamsWithUuid(request));

                } else if (HttpMethodType.POST == requestOptions.method()) {
                    requestItem.put("method", "post");
                    // Suppressed builder: serializeParams still runs, but nothing is stored, so
                    // this is always an empty object.
                    requestItem.put("url_params", new ParamsBuilder(true, false).buildParams(request));

                    if (HttpType.URLENCODED == requestOptions.type()) {
                        request.serializeParams(new ParamsBuilder(true, true));
                        requestItem.put("params", new ParamsBuilder(false, true).buildParamsWithUuid(request));

                    } else if (HttpType.JSON == requestOptions.type()) {
                        // JSON-typed POSTs use the request's own JSON body instead of its
                        // serialized params, and no uuid is added.
                        requestItem.put("params", request.getJsonObject());

                    } else {
                        throw new IllegalArgumentException("Http type is not supported");
                    }

                } else {
                    throw new IllegalArgumentException("Method type is not supported");
                }

                // A reused key replaces the mapped request, but the earlier entry stays in the
                // array, so the server can receive both.
                requestMap.put(key, request);
                // Appended only after the entry is fully built, so a throw above leaves both the
                // map and the array unchanged.
                requests.put(requestItem);

            } catch (final JSONException exception) {
                throw new SerializeException(exception.getMessage(), exception);
            }

            return this;
        }

        @Override
        public final Set<ApiRequest> getRequests() {
            // Returns a copy, so callers cannot change the map used to route replies.
            return new HashSet<>(requestMap.values());
        }

        @Override
        public final JSONObject getJsonObject() {
            final JSONObject object = new JSONObject();
            try {
                object.put("requests", requests);
                // The signature covers the whole requests array, so it must be computed after the
                // last addRequest.
                object.put("uuid", SignatureCache.getInstance().getSignedValue(requests, "account/batch/"));
            } catch (final JSONException ignored) {
            }
            return object;
        }

        @Override
        public final ResultParser createParser(final JsonHttpResult result) {
            // The parser shares the live map, so requests added later are still routed when their
            // replies are parsed.
            return new BatchLoader(result, requestMap);
        }

        /**
         * Left empty on purpose: the batch's body comes from getJsonObject, not from params.
         */
        @Override
        public final void serializeParams(final Serializer<?> params) throws SerializeException {

        }

        @Override
        public final String getPath() {
            return "account/batch/";
        }
    }

    public static final class BatchResult extends BaseResponse {
        private final Map<String, BaseResponse> responses;

        private BatchResult(final Map<String, BaseResponse> responses) throws JSONException {
            this.responses = responses;
        }

        /**
         * Retrieve the response, matched by key, if available.
         *
         * @param key Key which was used to identify the response.
         * @param clazz Type of response expected.
         * @param <T> The type of response to be retrieved. Must extend {@link BaseResponse}.
         * @return Will return a {@link BaseResponse} on success, or null upon failure.
         */
        public final <T extends BaseResponse> T getResponse(final String key, final Class<T> clazz) {
            // Requires an exact class match; a subclass of clazz, a wrong type or an absent key
            // all return null.
            if (responses.get(key) != null && responses.get(key).getClass() == clazz) {
                return (T) responses.get(key);
            } else {
                return null;
            }
        }
    }

    public static final class BatchLoader extends ResultParser {
        private final Map<String, ApiRequest> requestMap;

        /**
         * Instantiate a new {@link BatchLoader} as part of a {@link BatchRequest} call.
         *
         * @param context     The {@link JsonHttpResult} returned by the API.
         * @param requestMap     The request map shared by the {@link BatchRequest}.
         */
        public BatchLoader(final JsonHttpResult context, final Map<String, ApiRequest> requestMap) {
            super(context);

            this.requestMap = requestMap;
        }

        @Override
        public final Object doParse() throws Exception {
            final JSONArray responses = context.getJsonObject().getJSONArray("responses");
            final Map<String, BaseResponse> responseMap = new HashMap<>();

            for (int i = 0; i < responses.length(); i++) {
                // Entries that are not objects, and keys the map does not know, are skipped
                // instead of failing the whole batch.
                final JSONObject respObject = responses.optJSONObject(i);
                // getString throws when an entry object has no "key", and that aborts the whole
                // parse.
                final String key = respObject != null ? respObject.getString("key") : null;
                final ApiRequest request = key != null ? requestMap.get(key) : null;

                if (request != null) {
                    // Each inner reply is wrapped as its own JsonHttpResult and run through the
                    // original request's own parser.
                    responseMap.put(key, request.execute(new JsonHttpResult(respObject.optInt("http_status"), respObject.optString("result"))));
                }
            }

            return new BatchResult(responseMap);
        }
    }
}
