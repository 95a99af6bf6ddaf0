/*
 * Uploads a document file with a POST of type FILE to a path that includes a document type given
 * by the caller, then reads back the file_id in the reply. The request supplies the file through
 * getFileUri and sends no other parameters. createParser passes the reply to ProfileDocSetCall,
 * whose doParse builds a ProfileDocSetResult from the JSON object.
 */
package com.alsabex.api.http.api.profile;

import android.util.Log;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import java.io.File;

import org.json.JSONObject;

public final class ProfileDocSetApi {

    @RequestOptions(method = HttpMethodType.POST, type = HttpType.FILE, clearSession = true, clearCookies = true)
    public static final class ProfileDocSetRequest extends ApiRequest<ProfileDocSetResult> {
        private final File file;
        /**
         * Fixed in the constructor and returned by getPath.
         */
        private String requestPath;

        public ProfileDocSetRequest(File file, String type) {
            this.file = file;
            // The type is inserted as given, with no escaping. For example, type "front" gives
            // profile/doc/front/set/, and a null type gives profile/doc/null/set/.
            requestPath = "profile/doc/" + type + "/set/";
        }

        @Override
        public final String getPath() {
            return requestPath;
        }

        @Override
        public final ResultParser<ProfileDocSetResult> createParser(JsonHttpResult context) {
            return new ProfileDocSetCall(context);
        }

        @Override
        public final File getFileUri() {
            return file;
        }

        @Override
        public final void serializeParams(Serializer<?> ser) throws SerializeException {
        }
    }

    public static final class ProfileDocSetCall extends ResultParser {

        public ProfileDocSetCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject jsonObject = context.getJsonObject();
            ProfileDocSetResult profileDocSetResult = new ProfileDocSetResult(jsonObject);
            return profileDocSetResult;
        }
    }

    public static final class ProfileDocSetResult extends BaseResponse {
        public final String fileId;

        public ProfileDocSetResult(JSONObject data) {
            // optString gives an empty string when file_id is missing, and the value is then
            // written to the Android debug log.
            this.fileId = data.optString("file_id");
            Log.d("ProfileDocSetApi", "fileId : "+this.fileId);
        }

        @Override
        public final String toString() {
            // Only fileId appears, so a result prints as Result{fileId='...'}.
            return "Result{" +
                    "fileId='" + fileId + '\'' +
                    '}';
        }
    }
}
