/*
 * Wraps one HTTP response: its status, body text, start and end times and, when the body parses as
 * a JSON object, a structured ErrorBody. The constructor settles everything up front. A 204 swaps
 * the body for a small placeholder JSON object and skips error parsing. Any other status keeps the
 * body and tries ErrorBody, falling back to null. ErrorBody builds ErrorData from the nested data
 * object and one ErrorAction per element of the actions array.
 */
package com.alsabex.api.http.api.lib.result;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult {

    public int status;
    public String body;
    /**
     * Null for 204 responses and for bodies that are not a JSON object; any JSON object body
     * yields a value, even a successful one with no error keys.
     */
    public ErrorBody error;
    public long startTime;
    public long endTime;

    public HttpResult(int status, String response, long startTime, long endTime) {
        // A 204 carries no body, so a fixed JSON object is stored instead and parsing body as an
        // object still succeeds.
        if (status == HttpURLConnection.HTTP_NO_CONTENT) {
            this.status = status;
            this.body = "{\"temp_response\":\"ok\"}";
        } else {
            this.status = status;
            this.body = response;
            try {
                // Tried for every non-204 status, 2xx included; a non-JSON or array body throws
                // JSONException and leaves error null.
                this.error = new ErrorBody(response);
            } catch (JSONException e) {
                this.error = null;
            }
        }
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Bodies longer than 1001 characters are cut to their first 1000 plus five dots: a
        // 1500-character body prints 1000 characters then '.....', while one of exactly 1001
        // prints whole.
        return "HttpResult[status=" + status
                + " response=\""
                + (body != null && body.length() > 1001
                ? body.substring(0, 1000) + "....."
                : body)
                + "\"]";
    }

    public static final class ErrorBody {
        public final int code;
        public final long updateForbiddenCountdown;
        public final String errorTitle;

        public final String errorMessage;

        public final String errorDetails;
        public final String errorImg;
        public final long blockUntil;
        public final ErrorData data;

        public final List<ErrorAction> actions;

        /**
         * Missing keys never fail: optInt and optLong give 0 and optString an empty string, so a
         * payload of {} yields code 0, blockUntil 0 and empty texts. Only a body that is not a
         * JSON object throws.
         */
        public ErrorBody(String error) throws JSONException {
            final JSONObject object = new JSONObject(error);

            this.code = object.optInt("code");
            this.updateForbiddenCountdown = object.optLong("monkey");
            this.errorTitle = object.optString("title");
            this.errorMessage = object.optString("description");
            this.errorDetails = object.optString("details");
            this.errorImg = object.optString("img");
            this.blockUntil = object.optLong("block_until");

            // data stays null when the key is absent or its value is not a JSON object.
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                this.data = new ErrorData(dataObject);
            } else {
                this.data = null;
            }
            // actions is null when the key is absent, an empty list for [], and otherwise keeps
            // the array's order.
            JSONArray actionsArrayObject = object.optJSONArray("actions");
            if (actionsArrayObject != null) {
                this.actions = new ArrayList<>();
                for (int i = 0; i < actionsArrayObject.length(); i++) {
                    actions.add(new ErrorAction(actionsArrayObject.optJSONObject(i)));
                }
            } else {
                this.actions = null;
            }
        }

        @Override
        public final String toString() {
            return "Error{" +
                    "code=" + code +
                    ", updateForbiddenCountdown=" + updateForbiddenCountdown +
                    ", errorTitle='" + errorTitle + '\'' +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", errorDetails='" + errorDetails + '\'' +
                    ", errorImg='" + errorImg + '\'' +
                    ", blockUntil=" + blockUntil +
                    ", data=" + data +
                    ", actions=" + actions +
                    '}';
        }

        public static final class ErrorAction {
            public final String type;

            public final String text;

            public final String link;

            public ErrorAction(JSONObject object) {
                this.type = object.optString("type");
                this.text = object.optString("text");
                this.link = object.optString("link");
            }

            @Override
            public final String toString() {
                return "Actions{" +
                        "type='" + type + '\'' +
                        ", text='" + text + '\'' +
                        ", link='" + link + '\'' +
                        '}';
            }
        }

        /**
         * A missing string key becomes an empty string and a missing active flag reads as false.
         */
        public static final class ErrorData {
            public final String inputType;
            public final String portinNumber;
            public final String tempNumber;
            public final boolean active;

            public ErrorData(JSONObject object) {
                this.inputType = object.optString("inputType");
                this.portinNumber = object.optString("portinNumber");
                this.tempNumber = object.optString("tempNumber");
                this.active = object.optBoolean("active");
            }

            @Override
            public final String toString() {
                return "Data{" +
                        "inputType='" + inputType + '\'' +
                        ", portinNumber='" + portinNumber + '\'' +
                        ", tempNumber='" + tempNumber + '\'' +
                        ", active=" + active +
                        '}';
            }
        }
    }
}
