/*
 * Reads the account's active port-in request with a GET to account/my/portin/request/active/,
 * sending no parameters. PortInStateCall passes the reply to PortInStateResponse. That constructor
 * unpacks the nested result object into one PortInState. The state holds the status, number,
 * chosen donor network, start date, reason, country code, authorisation form URL and scheduled
 * flag. It also holds the available activation date and the lists of offered donor networks and
 * start dates. The private parseDonorNetwork helper turns both the single donor network and each
 * list entry into a DonorNetwork.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.PortInState;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PortInStateApi {

    @RequestOptions(method = HttpMethodType.GET, useParamsAsBody = true, clearCookies = true, clearSession = true)
    public static final class PortInStateRequest extends ApiRequest<PortInStateResponse> {
        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/my/portin/request/active/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<PortInStateResponse> createParser(JsonHttpResult result) {
            return new PortInStateCall(result);
        }
    }

    public static final class PortInStateResponse extends BaseResponse {
        public final PortInState portInState;

        public PortInStateResponse(JSONObject json) {
            // Every field is read from the nested result object, not from the top level of the
            // reply.
            JSONObject result = json.optJSONObject("result");
            String authorisationFormUrl = result.optString("auth_form_url");
            // Both lists start empty, so a reply that lacks donor_networks or start_dates gives
            // empty lists rather than null.
            List<PortInState.DonorNetwork> donorNetworks = new ArrayList<>();
            List<java.util.Date> startDates = new ArrayList<>();
            JSONArray donorNetworksJsonArray2 = result.optJSONArray("donor_networks");
            if (donorNetworksJsonArray2 != null) {
                // For an element that is not a JSON object, optJSONObject returns null and
                // parseDonorNetwork returns null too. Such elements are skipped, so the list can
                // be shorter than the array.
                for (int n = 0; n < donorNetworksJsonArray2.length(); n++) {
                    PortInState.DonorNetwork donorNetwork = parseDonorNetwork(donorNetworksJsonArray2.optJSONObject(n));
                    if (donorNetwork != null) {
                        donorNetworks.add(donorNetwork);
                    }
                }
            }
            JSONArray startDatesJsonArray = result.optJSONArray("start_dates");
            if (startDatesJsonArray != null) {
                for (int n2 = 0; n2 < startDatesJsonArray.length(); n2++) {
                    // Each start date is an object whose date string is parsed with the
                    // millisecond pattern. When parseDate yields null for an entry, that entry is
                    // left out of the list.
                    java.util.Date startDate = ModelParser.parseDate(startDatesJsonArray.optJSONObject(n2).optString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    if (startDate != null) {
                        startDates.add(startDate);
                    }
                }
            }
            String status = result.optString("status");
            String portingNumber = result.optString("porting_number");
            // The chosen start date comes from a plain string key, unlike the list entries, which
            // are objects holding a date key.
            java.util.Date startDate2 = ModelParser.parseDate(result.optString("start_date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            String countryCode = result.optString("country_code");
            String reason = result.optString("reason");
            // When donor_network is absent or not an object, the chosen network passed to
            // PortInState is null.
            PortInState.DonorNetwork donorNetwork2 = parseDonorNetwork(result.optJSONObject("donor_network"));
            // The scheduled flag is read through ApiModelParser.readFlag rather than optBoolean.
            boolean scheduled = ApiModelParser.readFlag(result, "scheduled");
            // The argument order here differs from the order in which the values were read. It has
            // to match the PortInState constructor, so a reordering there must be mirrored here.
            this.portInState = new PortInState(status, portingNumber, donorNetwork2, startDate2, reason, donorNetworks, startDates, countryCode, authorisationFormUrl, scheduled, ModelParser.parseDate(result.optString("available_activation_date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        }

        /**
         * Returns null for null input. Otherwise it builds a network from code and name, and each
         * of them is "" when missing.
         */
        private static PortInState.DonorNetwork parseDonorNetwork(JSONObject json) {
            if (json != null) {
                String donorNetworkCode = json.optString("code");
                String donorNetworkName = json.optString("name");
                return new PortInState.DonorNetwork(donorNetworkCode, donorNetworkName);
            }
            return null;
        }
    }

    public static final class PortInStateCall extends ResultParser<PortInStateResponse> {
        public PortInStateCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final PortInStateResponse doParse() throws Exception {
            return new PortInStateResponse(this.context.getJsonObject());
        }
    }
}
