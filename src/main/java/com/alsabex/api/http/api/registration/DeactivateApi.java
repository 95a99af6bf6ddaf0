/*
 * Posts an empty request to registration/deactivate/ and returns a DeactivateResponse with no
 * fields once the reply has been parsed. The request writes no parameters and asks for session and
 * cookie clearing. DeactivateParser reads the context's JSON object and then builds the empty
 * response without using that object.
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

public final class DeactivateApi {
    @RequestOptions(
        method = HttpMethodType.POST,
        clearSession = true,
        clearCookies = true
    )
    public static final class DeactivateRequest extends ApiRequest<DeactivateResponse> {

        @Override
        public final String getPath () {
            return "registration/deactivate/";
        }

        @Override
        public final void serializeParams (final Serializer<?> serializer) throws
                SerializeException {
        }

        @Override
        public final ResultParser<DeactivateResponse> createParser(final JsonHttpResult result) {
            return new DeactivateParser(result);
        }
    }

    public static final class DeactivateParser extends ResultParser {
        public DeactivateParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            // The returned object is discarded. Any exception the call throws still leaves
            // doParse, so no response is returned for a reply it cannot read.
            this.context.getJsonObject();
            return new DeactivateResponse();
        }
    }

    public static final class DeactivateResponse extends BaseResponse {}
}
