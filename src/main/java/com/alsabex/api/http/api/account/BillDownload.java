/*
 * Fetches one bill file's details with a GET request whose path carries the bill id, and turns the
 * JSON reply into a result with a status code and an optional file model. The action supplies the
 * path and the loader, and the loader passes the reply's JSON object to the result constructor,
 * which does all field extraction. The action keeps no state beyond the id.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.util.ModelParser;

import org.json.JSONObject;

public final class BillDownload {


    /**
     * Used to load the Bill File from the backend.
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class BillDownloadAction extends ApiRequest<BillDownloadResult> {

        /**
         * This is the request's only input, and it reaches the server through the path, not
         * through params.
         */
        private final String billId;

        /**
         * Instantiate a new {@link BillDownloadAction} to retrieve the bill file from the WS.
         */
        public BillDownloadAction(final String billId) {
            this.billId = billId;
        }

        @Override
        public final String getPath() {
            // For billId "B7" this yields account/history/bills/download/B7/, keeping the trailing
            // slash the other endpoint paths here also use.
            return "account/history/bills/download/" + billId + "/";
        }

        @Override
        public final ResultParser<BillDownloadResult> createParser(final JsonHttpResult context) {
            return new BillDownloadLoader(context);
        }

        /**
         * Adds nothing, since the id travels in the path.
         */
        @Override
        public final void serializeParams(final Serializer<?> params) throws SerializeException {
        }

    }

    public static final class BillDownloadLoader extends ResultParser {

        /**
         * Instantiate a new {@link BillDownload.BillDownloadLoader} to translate the result of a {@link BillDownloadResult}.
         *
         * @param context The {@link JsonHttpResult} returned by the API for a {@link BillDownloadAction}.
         */
        public BillDownloadLoader(final JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            final JSONObject object = context.getJsonObject();
            return new BillDownloadResult(object);
        }
    }

    /**
     * Result of a {@link BillDownloadAction}.
     */
    public static final class BillDownloadResult extends BaseResponse {
        /**
         * Left null when the reply lacks a billing_file object.
         */
        public BillFileModel billFile = null;
        public final int statusCode;

        public BillDownloadResult(final JSONObject json) {
            // optInt gives 0 when code is missing or not numeric.
            statusCode = json.optInt("code");

            final JSONObject billingJson = json.optJSONObject("billing_file");
            if (billingJson != null) {
                // Each of the three fields is read with null as the fallback argument.
                final String id = ModelParser.optStringOrDefault(billingJson, "id", null);
                final String format = ModelParser.optStringOrDefault(billingJson, "file_format", null);
                final String link = ModelParser.optStringOrDefault(billingJson, "file", null);
                billFile = new BillFileModel(id, format, link);
            }
        }

        @Override
        public final String toString() {
            return "";
        }

    }

}
