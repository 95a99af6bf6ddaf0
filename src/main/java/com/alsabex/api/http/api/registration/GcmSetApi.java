/*
 * Posts a GCM id and email to registration/gcm/set/ and returns an empty GcmSetResponse once the
 * reply is parsed. GcmSetRequest keeps both strings from construction and writes them as gcm_id
 * and gcm_email. GcmSetParser reads the context's JSON object and discards it. Unlike the promo
 * requests, its options ask for cookie clearing but not session clearing.
 */
package com.alsabex.api.http.api.registration;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

public final class GcmSetApi {
    @RequestOptions(
        method = HttpMethodType.POST,
        clearCookies = true,
        useParamsAsBody = true
    )
    public static final class GcmSetRequest extends ApiRequest<GcmSetResponse> {
        private final String gcmId;
        private final String gcmEmail;

        public GcmSetRequest (final String gcmId, final String gcmEmail) {
            super();
            this.gcmId = gcmId;
            this.gcmEmail = gcmEmail;
        }

        @Override
        public final String getPath () {
            return "registration/gcm/set/";
        }

        @Override
        public final void serializeParams (final Serializer<?> serializer) throws
                SerializeException {
            // Null is sent as an empty string, so both keys are always present: new
            // GcmSetRequest(null, "x") sends gcm_id as "" and gcm_email as "x".
            serializer.put("gcm_id", this.gcmId == null ? "" : this.gcmId);
            serializer.put("gcm_email", this.gcmEmail == null ? "" : this.gcmEmail);
        }

        @Override
        public final ResultParser<GcmSetResponse> createParser (final JsonHttpResult result) {
            return new GcmSetParser(result);
        }
    }

    public static final class GcmSetResponse extends BaseResponse {
    }

    public static final class GcmSetParser extends ResultParser {
        public GcmSetParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse () throws Exception {
            // Called only for any exception it raises; the object itself is not used.
            this.context.getJsonObject();
            return new GcmSetResponse();
        }
    }
}
