/*
 * Uploads a profile image with a POST of type FILE to profile/image/set/ and reads the file_id
 * from the reply. The request supplies the file through getFileUri and adds no other parameters.
 * createParser passes the reply to ProfileImageSetCall, whose doParse builds a
 * ProfileImageSetResult from the reply's JSON object.
 */
package com.alsabex.api.http.api.profile;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.util.Logger;

import java.io.File;

import org.json.JSONObject;

public final class ProfileImageSetApi {

    @RequestOptions(method = HttpMethodType.POST, type = HttpType.FILE, clearSession = true, clearCookies = true)
    public static final class ProfileImageSetRequest extends ApiRequest<ProfileImageSetResult> {
        /**
         * The file to upload, set once in the constructor and handed out by getFileUri.
         */
        private final File file;

        public ProfileImageSetRequest(File file) {
            this.file = file;
        }

        @Override
        public final ResultParser<ProfileImageSetResult> createParser(JsonHttpResult context) {
            return new ProfileImageSetCall(context);
        }

        @Override
        public final File getFileUri() {
            return file;
        }

        @Override
        public final void serializeParams(Serializer<?> ser) throws SerializeException {
        }


        @Override
        public final String getPath() {
            return "profile/image/set/";
        }
    }

    public static final class ProfileImageSetCall extends ResultParser {

        public ProfileImageSetCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject jsonObject = context.getJsonObject();
            ProfileImageSetResult profileImageSetResult = new ProfileImageSetResult(jsonObject);
            return profileImageSetResult;
        }
    }

    public static final class ProfileImageSetResult extends BaseResponse {
        public final String fileId;

        public ProfileImageSetResult(JSONObject data) {
            // optString yields an empty string if file_id is absent. The value is then passed to
            // Logger.debug under the tag ProfileImageSetApi.
            this.fileId = data.optString("file_id");
            Logger.debug("ProfileImageSetApi", "fileId : "+this.fileId);
        }

        @Override
        public final String toString() {
            // Prints only fileId, in the form Result{fileId='...'}.
            return "Result{" +
                    "fileId='" + fileId + '\'' +
                    '}';
        }
    }
}
