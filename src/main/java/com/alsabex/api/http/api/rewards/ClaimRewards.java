/*
 * Claims a single reward: ClaimRequest is a POST whose only input, the claim id, goes into the
 * path, and ClaimParser reads the response body as a JSON object before returning an empty
 * ClaimResult, so success means the body read without throwing.
 */
package com.alsabex.api.http.api.rewards;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

public final class ClaimRewards {
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final class ClaimRequest extends ApiRequest<ClaimResult> {
        /**
         * Set once in the constructor and used only to build the path.
         */
        private final String claimId;

        public ClaimRequest(String claimId) {
            this.claimId = claimId;
        }

        @Override
        public final String getPath() {
            // For claimId "42" the path is "account/rewards/claim/42/"; the id is inserted as
            // given.
            return "account/rewards/claim/" + claimId + "/";
        }

        @Override
        public final ResultParser<ClaimResult> createParser(JsonHttpResult context) {
            return new ClaimParser(context);
        }

        /**
         * No body parameters; the id travels in the path.
         */
        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {
        }
    }


    /**
     * Carries no fields, so callers learn only that the claim response parsed.
     */
    public static final class ClaimResult extends BaseResponse {

        public ClaimResult() {

        }

    }

    public static final class ClaimParser extends ResultParser<ClaimResult> {
        public ClaimParser(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final ClaimResult doParse() throws Exception {
            // the body is read as a JSON object only to make sure it is valid
            context.getJsonObject();

            return new ClaimResult();
        }
    }
}
