/*
 * Gives API requests and other values a random id tied to their content, so equal requests share
 * one id until invalidated. A request's signature is an MD5 of its annotation options, path and
 * sorted parameters, cached per request object; each signature maps to the decimal form of a
 * random UUID's high 64 bits. The transport provider invalidates a request after an accepted
 * response, so the next equal request gets a new id.
 */
package com.alsabex.api.http.transport;

import com.alsabex.api.http.api.BatchRequest;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.MapSerializer;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.util.Logger;
import com.alsabex.api.util.Md5Hasher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SignatureCache {
    private static final String logTag = "b";

    /**
     * Signature to id; the id for a signature stays the same until invalidate removes it.
     */
    private final Map<String, String> uuidByKey = new HashMap<String, String>();
    /**
     * Keyed by the request's own equals and hashCode; holds a null signature for requests that
     * failed to serialize.
     */
    private final Map<ApiRequest, String> signatureCache = new HashMap<ApiRequest, String>();

    private SignatureCache() {
        Logger.debug(logTag, "init...");
    }

    public static SignatureCache getInstance() {
        return SignatureCacheHolder.instance;
    }

    /*
     * Gets a cache key for API request: a random id bound to the request's signature.
     */
    public final String getSignature(ApiRequest request) {
        return getOrCreateId(computeSignature(request));
    }

    /*
     * Gets a cache key for any value combined with the specified path.
     */
    public final String getSignedValue(Object value, String inPath) {
        return getOrCreateId(computeSignature(value, inPath));
    }

    /*
     * Removes API request (and requests batched in it) from cache.
     */
    public final void invalidate(ApiRequest request) {
        // The signature is needed to find the id entry, so it is computed, or read from the cache,
        // before both entries are removed.
        String cacheKey = computeSignature(request);

        uuidByKey.remove(cacheKey);
        signatureCache.remove(request);

        // A request that carries others also drops each inner request's signature and id, one
        // level deep.
        if (request instanceof BatchRequest.HasRequests) {
            for (ApiRequest batchedRequest : ((BatchRequest.HasRequests) request).getRequests()) {
                String batchedKey = computeSignature(batchedRequest);
                uuidByKey.remove(batchedKey);
                signatureCache.remove(batchedRequest);
            }
        }
    }

    /*
     * Gets or creates UUID for specified signature.
     */
    private String getOrCreateId(String signature) {
        if (!uuidByKey.containsKey(signature)) {
            // A new id is stored only when the signature has none, so repeated calls with one
            // signature return the same id.
            uuidByKey.put(signature, String.valueOf(UUID.randomUUID().getMostSignificantBits()));
        }
        return uuidByKey.get(signature);
    }

    /*
     * Computes signature for specified object:
     *  - if object is an API request, signature is the hash of its method options, path and sorted parameters
     *    (cached per request);
     *  - for other objects, signature is the hash of their string form without backslashes plus specified path.
     */
    private String computeSignature(Object object, String... path) {
        if (object == null) return null;

        if (object instanceof ApiRequest) {
            ApiRequest request = (ApiRequest)object;
            // A cached value, even null, is returned without serializing again.
            if (signatureCache.containsKey(request)) {
                return signatureCache.get(request);
            }

            String signature = null;
            try {
                MapSerializer serializer = new MapSerializer();
                request.serializeParams(serializer);

                List<String> keys = new ArrayList<String>(serializer.params.keySet());
                // Sorting makes the signature independent of parameter order: {b=2, a=1} and {a=1,
                // b=2} both add "a=1;b=2;".
                Collections.sort(keys);

                final MapSerializer.MapSerializeSettings settings;
                if (request == null) {
                    settings = null;
                } else {
                    settings = serializer.new MapSerializeSettings();
                    final RequestOptions opts = request.getClass().getAnnotation(RequestOptions.class);
                    // Without the RequestOptions annotation the settings keep their default
                    // values.
                    if(opts != null){
                        settings.method = opts.method();
                        settings.type = opts.type();
                        settings.clearSession = opts.useParamsAsBody();
                        settings.clearCookies = opts.encodeJson();
                    }
                }
                StringBuilder builder = new StringBuilder();
                // With encodeJson set, only the custom target URL names the target; otherwise the
                // useParamsAsBody flag and the path do.
                if (settings.clearCookies) {
                    builder.append("methodPath=").append(request.getCustomTargetUrl()).append(';');
                } else {
                    builder.append("methodHttpSecure=").append(String.valueOf(settings.clearSession)).append(';');
                    builder.append("methodPath=").append(request.getPath()).append(';');

                }
                
                builder.append("methodType=").append(String.valueOf(settings.method)).append(';');
                builder.append("methodHttpType=").append(String.valueOf(settings.type)).append(';');
                for (String key : keys) {
                    builder.append(key).append("=").append(serializer.params.get(key)).append(';');
                }

                signature = Md5Hasher.md5Hex(builder.toString());
            } catch (Exception e) {
                // signature stays null
            }

            // Failures are cached too, as a null signature.
            signatureCache.put(request, signature);

            return signature;
        }

        // Other values: backslashes are stripped from toString(), then the path array text, such
        // as "[a]", is appended before hashing; with no path nothing is added.
        String json = object.toString().replace("\\", "");
        return Md5Hasher.md5Hex(json + (path.length > 0 ? Arrays.toString(path) : ""));
    }

    static final class SignatureCacheHolder {
        private static SignatureCache instance = new SignatureCache();
    }
}
