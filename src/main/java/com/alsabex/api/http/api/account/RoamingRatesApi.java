/*
 * Fetches roaming rates for one plan near a location and splits the reply into data, minute and
 * SMS rate containers. The plan id goes into the URL path, while latitude and longitude go out as
 * parameters. The response constructor passes the "roaming" object to
 * ApiModelParser.parseRateContainer three times, each with a different key matcher. It then
 * collects the data rates that name a preferred network and puts all four results into one
 * RoamingRatesModel.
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
import com.alsabex.api.model.account.RateContainerModel;
import com.alsabex.api.model.account.RateItemModel;
import com.alsabex.api.model.account.RateModel;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class RoamingRatesApi {
	
	/*
	 endpoint:
	 * 	plan/get/rates/{plan_id}/
	 * method:
	 * 	GET
	 * params:
	 * 	lat, long
	 */
	@RequestOptions(clearCookies = true, clearSession = true, method = HttpMethodType.GET, useParamsAsBody = true)
	public final static class RoamingRatesRequest extends ApiRequest<RoamingRatesResponse> {
		private final String planId;
		private final double latitude;
		private final double longitude;
		
		public RoamingRatesRequest(final String planId, final double latitude, final double longitude) {
			this.planId = planId;
			this.latitude = latitude;
			this.longitude = longitude;
		}
		
		@Override
		public final String getPath() {
			// planId is concatenated as is, so a plan id "A1" gives "plan/get/rates/A1/", and a
			// null id becomes the text "null" in the path.
			return "plan/get/rates/" + this.planId + "/";
		}
		
		@Override
		public final ResultParser<RoamingRatesResponse> createParser(JsonHttpResult result) {
			return new RoamingRatesLoader(result);
		}
		
		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
			// The double coordinates are narrowed to float, which keeps roughly seven significant
			// digits. A value such as 1.3520833 can therefore lose its last digit.
			serializer.put("lat", (float) this.latitude);
			serializer.put("long", (float) this.longitude);
		}
	}
	
	public final static class RoamingRatesResponse extends BaseResponse {
		public final RoamingRatesModel rates;
		
		public RoamingRatesResponse(JSONObject jsonObject) {
			// A null reply, or one without a "roaming" object, leaves all three containers null
			// and the partner list empty.
			final JSONObject roaming = jsonObject != null ? jsonObject.optJSONObject("roaming") : null;
			final RateContainerModel roamingDataRates;
			final RateContainerModel roamingMinRates;
			final RateContainerModel roamingSmsRates;
			
			if (roaming != null) {
				// Accepts every non-empty key except the minute and SMS names, compared ignoring
				// case. A key such as "4G" counts as data, while "SMS" or "Mins" does not.
				roamingDataRates = ApiModelParser.parseRateContainer(roaming, new ModelParser.StringMatcher() {
					@Override
					public final boolean matches(final String key) {
						return !TextUtils.isEmpty(key)
								&& !key.equalsIgnoreCase("min")
								&& !key.equalsIgnoreCase("sms")
								&& !key.equalsIgnoreCase("mins")
								&& !key.equalsIgnoreCase("minute")
								&& !key.equalsIgnoreCase("minutes");
					}
				});
				// Accepts exactly min, mins, minute and minutes in any case. With the other two
				// matchers, each non-empty key matches exactly one of the three groups.
				roamingMinRates = ApiModelParser.parseRateContainer(roaming, new ModelParser.StringMatcher() {
					@Override
					public final boolean matches(final String key) {
						return !TextUtils.isEmpty(key) && 
								(key.equalsIgnoreCase("min") ||
								key.equalsIgnoreCase("mins") ||
								key.equalsIgnoreCase("minute") ||
								key.equalsIgnoreCase("minutes"));
					}
				});
				// Accepts only "sms", in any case.
				roamingSmsRates = ApiModelParser.parseRateContainer(roaming, new ModelParser.StringMatcher() {
					@Override
					public final boolean matches(final String key) {
						return !TextUtils.isEmpty(key) && 
								key.equalsIgnoreCase("sms");
					}
				});
			} else {
				roamingDataRates = null;
				roamingMinRates = null;
				roamingSmsRates = null;
			}
			
			// Only data rates feed this list. A rate is kept when its preferredNetwork is
			// non-empty, in item and rate order, and null item or rate lists are passed over.
			final List<RateModel> availablePartnerRates = new ArrayList<RateModel>();
			if (roamingDataRates != null) {
				if (roamingDataRates.rateItemModelList != null) {
					for (final RateItemModel rateItem : roamingDataRates.rateItemModelList) {
						if (rateItem.rateModelList != null) {
							for (final RateModel rateModel : rateItem.rateModelList) {
								if (!TextUtils.isEmpty(rateModel.preferredNetwork)) {
									availablePartnerRates.add(rateModel);
								}
							}
						}
					}
				}
			}
			
			this.rates = new RoamingRatesModel(
					roamingDataRates,
					roamingMinRates,
					roamingSmsRates,
					availablePartnerRates);
		}
		
		@Override
		public final String toString() {
			// Returns an empty string rather than describing the rates.
			return "";
		}
	}
	
	public final static class RoamingRatesLoader extends ResultParser {
		public RoamingRatesLoader(final JsonHttpResult httpResult) {
			super(httpResult);
		}

		@Override
		public final Object doParse() throws Exception {
			JSONObject jsonObject = context.getJsonObject();
			return new RoamingRatesResponse(jsonObject);
		}
		
	}
	
}
