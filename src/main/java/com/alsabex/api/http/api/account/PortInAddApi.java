/*
 * Submits a request to port a phone number in by posting to account/my/portin/request/add/. The
 * body carries the number, the donor network code and a formatted start date. It also carries any
 * extra key-value pairs and whichever registered-owner details are non-empty. createParser hands
 * the reply to PortInAddCall, which reduces it to a single integer code in PortInAddResponse. All
 * inputs are fixed at construction and only read again when serializeParams runs.
 */
package com.alsabex.api.http.api.account;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.util.ModelParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PortInAddApi {

    @RequestOptions(method = HttpMethodType.POST, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class PortInAddRequest extends ApiRequest<PortInAddResponse> {
        private final String donorNetworkCode;
        /**
         * Free-form extra body parameters, written after the three fixed ones. This field may be
         * null, in which case nothing extra is sent.
         */
        private final HashMap<String, String> extraParams;
        private final String portingNumber;
        private final String registeredOwnerIdNumber;
        private final String registeredOwnerIdType;
        private final String registeredOwnerName;
        private final String startDate;

        public PortInAddRequest(String portingNumber, String donorNetworkCode, Date startDate, HashMap<String, String> extraParams, String registeredOwnerName, String registeredOwnerIdType, String registeredOwnerIdNumber) {
            this.portingNumber = portingNumber;
            this.donorNetworkCode = donorNetworkCode;
            // The start date is formatted once here, with the same pattern and literal Z suffix
            // used for other dates in this package. serializeParams then only sends the stored
            // text.
            this.startDate = ModelParser.formatDate(startDate, true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            this.extraParams = extraParams;
            this.registeredOwnerName = registeredOwnerName;
            this.registeredOwnerIdType = registeredOwnerIdType;
            this.registeredOwnerIdNumber = registeredOwnerIdNumber;
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<PortInAddResponse> createParser(JsonHttpResult context) {
            return new PortInAddCall(context);
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // These three keys are written on every call, whatever their values. The optional ones
            // are handled below.
            serializer.put("porting_number", this.portingNumber);
            serializer.put("donor_network_code", this.donorNetworkCode);
            serializer.put("start_date", this.startDate);
            // Extra entries are written in the HashMap's iteration order, which is not defined. A
            // key equal to one of the fixed names, such as start_date, is put a second time after
            // the fixed value. The outcome of that then depends on the Serializer.
            if (this.extraParams != null) {
                for (Map.Entry<String, String> entry : this.extraParams.entrySet()) {
                    serializer.put(entry.getKey(), entry.getValue());
                }
            }
            // Each owner field is written only when TextUtils.isEmpty is false, that is, when it
            // is neither null nor "". An empty owner name therefore sends no registered_owner_name
            // key at all, rather than an empty value.
            if (!TextUtils.isEmpty(this.registeredOwnerName)) {
                serializer.put("registered_owner_name", this.registeredOwnerName);
            }
            if (!TextUtils.isEmpty(this.registeredOwnerIdType)) {
                serializer.put("registered_owner_id_type", this.registeredOwnerIdType);
            }
            if (!TextUtils.isEmpty(this.registeredOwnerIdNumber)) {
                serializer.put("registered_owner_id_number", this.registeredOwnerIdNumber);
            }
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/my/portin/request/add/";
        }
    }

    public static final class PortInAddResponse extends BaseResponse {
        public final int code;

        public PortInAddResponse(JSONObject json) {
            // A reply without code gives 0 through optInt.
            this.code = json.optInt("code");
        }
    }

    public static final class PortInAddCall extends ResultParser<PortInAddResponse> {
        public PortInAddCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final PortInAddResponse doParse() throws Exception {
            return new PortInAddResponse(this.context.getJsonObject());
        }
    }
}
