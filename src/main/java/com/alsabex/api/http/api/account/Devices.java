/*
 * Loads a device list with a GET request and maps each JSON object in the reply's devices array to
 * a device model. Each model carries an optional instalment plan, a large image link and a parsed
 * date. The action gives the path and the loader, and the loader passes the reply's JSON object to
 * the result constructor. That constructor does all the parsing and skips entries that are not
 * objects.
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
import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.api.model.account.IntPriceRange;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Devices {


    /**
     * Used to load the User Devices from the backend.
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class DevicesAction extends ApiRequest<DevicesResult> {

        /**
         * Instantiate a new {@link DevicesAction} to retrieve the device info from the WS.
         */
        public DevicesAction() {
        }

        @Override
        public final ResultParser<DevicesResult> createParser(final JsonHttpResult context) {
            return new DevicesLoader(context);
        }

        @Override
        public final void serializeParams(final Serializer<?> params) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/my/profile/devices/get/";
        }
    }

    public static final class DevicesLoader extends ResultParser {

        /**
         * Instantiate a new {@link DevicesLoader} to translate the result of a {@link DevicesResult}.
         *
         * @param context The {@link JsonHttpResult} returned by the API for a {@link DevicesAction}.
         */
        public DevicesLoader(final JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            final JSONObject body = context.getJsonObject();
            return new DevicesResult(body);
        }
    }

    /**
     * Result of a {@link DevicesAction}.
     */
    public static final class DevicesResult extends BaseResponse {
        /**
         * Never null, since it is an empty list when the reply has no devices array.
         */
        public final List<DeviceModel> devices;

        public DevicesResult(final JSONObject object) {
            final JSONArray jsonArrayDevices = object.optJSONArray("devices");
            // Built locally and assigned once at the end so the final field is set exactly once.
            final List<DeviceModel> devices = new ArrayList<DeviceModel>();
            if (jsonArrayDevices != null) {
                for (int i = 0; i < jsonArrayDevices.length(); i++) {
                    final JSONObject device = jsonArrayDevices.optJSONObject(i);
                    // optJSONObject returns null for non-object entries, so such entries are
                    // skipped without an error.
                    if(device != null) {
                        final String capacity = device.optString("capacity");
                        // optInt and optString fill missing fields with 0 and an empty string, so
                        // a sparse device still produces a model.
                        final int orderID = device.optInt("order_id");
                        final String id = device.optString("id");
                        final String platform = device.optString("platform");
                        final String dateStr = device.optString("date");
                        final String name = device.optString("name");
                        final String colorHex = device.optString("color_hex");

                        // Instalment Plan
                        final JSONObject instalmentPlanJson = device.optJSONObject("instalment_plan");
                        // Stays null when the device has no instalment_plan object.
                        IntPriceRange intPriceRange = null;
                        if (instalmentPlanJson != null) {
                            final int durationMonthsCount = instalmentPlanJson.optInt("duration_months_count");
                            final JSONObject upfrontPaymentJson = instalmentPlanJson.optJSONObject("upfront_payment");
                            final PriceModel upfrontPayment;
                            // The payment object is null when its key is missing, and it is passed
                            // on to ApiModelParser as is.
                            upfrontPayment = ApiModelParser.parsePrice(upfrontPaymentJson);
                            final JSONObject monthlyPaymentJson = instalmentPlanJson.optJSONObject("monthly_payment");
                            final PriceModel monthlyPayment;
                            monthlyPayment = ApiModelParser.parsePrice(monthlyPaymentJson);
                            // Bundles the month count, for example 24, with the upfront and
                            // monthly prices.
                            intPriceRange = new IntPriceRange(durationMonthsCount, upfrontPayment, monthlyPayment);
                        }

                        final JSONObject imageObject = device.optJSONObject("image");
                        // Null without an image object; with one but no large key, optString
                        // yields an empty string instead.
                        final String imageLink = imageObject != null ? imageObject.optString("large") : null;

                        // Uses the same millisecond, literal Z pattern as the bonus banner parser.
                        final Date date = ModelParser.parseDate(dateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        // Argument order matters: capacity, order id, id, plan, platform, date,
                        // image, name, color.
                        final DeviceModel deviceModel = new DeviceModel(capacity, orderID, id, intPriceRange, platform, date, imageLink, name, colorHex);

                        // Entries keep the order of the JSON array.
                        devices.add(deviceModel);
                    }
                }
            }

            this.devices = devices;
        }

        @Override
        public final String toString() {
            return "";
        }
    }

}
