/*
 * Asks for the profile image to be deleted with a POST to profile/image/del/ that carries no
 * parameters. createParser passes the reply to ProfileImageDeleteCall, whose doParse returns a
 * new, empty ProfileImageDeleteResult whatever the reply holds.
 */
package com.alsabex.api.http.api.profile;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

public final class ProfileImageDeleteApi {

    //    POST request
    @RequestOptions(method = HttpMethodType.POST, clearSession = true, clearCookies = true)
    public static final class ProfileImageDeleteRequest extends ApiRequest<ProfileImageDeleteResult> {

        @Override
        public final ResultParser<ProfileImageDeleteResult> createParser(JsonHttpResult context) {
            return new ProfileImageDeleteCall(context);
        }

        @Override
        public final void serializeParams(Serializer<?> ser) throws SerializeException {
        }


        @Override
        public final String getPath() {
            return "profile/image/del/";
        }
    }

    public static final class ProfileImageDeleteCall extends ResultParser {

        public ProfileImageDeleteCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            // The JSON object is fetched but left unread; since the result has no fields, callers
            // learn only that parsing finished.
            context.getJsonObject();
            ProfileImageDeleteResult profileImageDeleteCall = new ProfileImageDeleteResult();
            return profileImageDeleteCall;
        }
    }

    public static final class ProfileImageDeleteResult extends BaseResponse {
    }
}
