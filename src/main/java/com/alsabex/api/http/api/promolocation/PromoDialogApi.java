/*
 * Fetches with a GET from account/promotions/location/promo/dialog/get/ the dialog for one promo
 * id, and maps the reply's "dialog" object into a PromoDialog. DialogRequest sends only promoId.
 * DialogParser takes the context's JSON object, and DialogResponse does the field mapping. When
 * the reply has no "dialog" object, the response carries a null dialog, so callers must check it
 * before use.
 */
package com.alsabex.api.http.api.promolocation;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.promo.PromoDialog;
import com.alsabex.api.util.ModelParser;

import org.json.JSONObject;

public final class PromoDialogApi {
    @RequestOptions(
        method = HttpMethodType.GET,
        clearSession = true,
        clearCookies = true,
        useParamsAsBody = true
    )
    public static final class DialogRequest extends ApiRequest<DialogResponse> {
        private String promoId;

        public DialogRequest (String promoId) {
            this.promoId = promoId;
        }

        @Override
        public final String getPath () {
            return "account/promotions/location/promo/dialog/get/";
        }

        @Override
        public final void serializeParams (Serializer<?> serializer) throws
                SerializeException {
            // promoId from arguments of constructor.
            serializer.put("promoId", promoId);
        }

        @Override
        public final ResultParser<DialogResponse> createParser (JsonHttpResult result) {
            return new DialogParser(result);
        }
    }

    public static final class DialogResponse extends BaseResponse {
        public final PromoDialog dialog;

        public DialogResponse (JSONObject response) {
            // optJSONObject returns null both when the key is absent and when its value is not an
            // object, such as a string or an array.
            JSONObject dialogObj = response.optJSONObject("dialog");
            if (dialogObj != null) {
                // Integer fields default to 0 and text fields default to an empty string when
                // their key is missing.
                int codeLength = dialogObj.optInt("codeLength");
                int promoId = dialogObj.optInt("id");
                // Passes null as the fallback for redeemCode, unlike the other text fields, which
                // optString turns into an empty string when absent.
                String code = ModelParser.optStringOrDefault(dialogObj, "redeemCode",
                        null);
                String providerName = dialogObj.optString("providerName");
                String title = dialogObj.optString("title");
                String message = dialogObj.optString("message");
                int generation = dialogObj.optInt("generation");
                int profileId = dialogObj.optInt("profileId");
                String imageId = dialogObj.optString("imageId");
                int providerId = dialogObj.optInt("providerId");
                String instruction = dialogObj.optString("instruction");
                String redeemedMessage = dialogObj.optString("redeemedMessage");

                // The arguments are positional and several share a type, so swapping two int or
                // two String arguments would compile and silently misplace values.
                this.dialog = new PromoDialog(codeLength, promoId, code,
                        providerName, title, message, generation, profileId, imageId, providerId,
                        instruction, redeemedMessage);
            } else {
                this.dialog = null;
            }
        }
    }

    public static final class DialogParser extends ResultParser {
        public DialogParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse () throws Exception {
            final JSONObject json = this.context.getJsonObject();
            return new DialogResponse(json);
        }
    }
}
