/*
 * Fetches itemised usage for one category and add-on type up to an end date, and parses the reply
 * array into UsageDetail entries. The constructor formats the end date once into a string with a
 * fixed pattern. serializeParams sends that string together with the two type values as text. The
 * response parses each entry's date with the same pattern, so requests and replies share one date
 * format.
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
import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.api.model.account.UsageDetail;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UsageDetailsApi {
	
	/*
     endpoint:
     * 	account/usage/details/get/
     * method:
     * 	GET
     * params:
     * 	category, type, end_date
     * success response:
     * 	array of entries with "unit", "duration", "recipient_number", "price", "iso_code" and "date"
     */
	@RequestOptions(clearCookies = true, clearSession = true, method = HttpMethodType.GET, useParamsAsBody = true)
	public final static class UsageDetailsRequest extends ApiRequest<UsageDetailsResponse> {
		private final UsageCategoryType category;
		private final AddonType addonType;
		/**
		 * Holds the already formatted string, so later changes to the Date passed in do not affect
		 * the request.
		 */
		private final String endDate;
		
		public UsageDetailsRequest(UsageCategoryType category, AddonType addonType, Date endDate) {
			this.category = category;
			this.addonType = addonType;
			// The pattern writes 'T' and 'Z' as literal characters, not as a time-zone field, and
			// includes milliseconds.
			this.endDate = ModelParser.formatDate(endDate, true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		}

		@Override
		public final String getPath() {
			return "account/usage/details/get/";
		}
		
		@Override
		public final ResultParser<UsageDetailsResponse> createParser(JsonHttpResult result) {
			return new UsageDetailsLoader(result);
		}
		
		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
			// The category and add-on type go out as whatever toString returns for each value.
			serializer.put("category", this.category.toString());
			serializer.put("type", this.addonType.toString());
			serializer.put("end_date", this.endDate);
		}
	}
	
	public final static class UsageDetailsResponse extends BaseResponse {
		public final List<UsageDetail> details = new ArrayList<UsageDetail>();

		public UsageDetailsResponse(JSONArray jsonArray) {
			// A null array leaves details empty. Elements that are not JSON objects are skipped.
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonDetail = jsonArray.optJSONObject(i);
					UsageDetail detail = null;
					if (jsonDetail != null) {
						String unit = jsonDetail.optString("unit");
						// Absent fields fall back to opt defaults: duration 0 and empty strings
						// for the text fields. A missing price passes null to parsePrice.
						int duration = jsonDetail.optInt("duration");
						String recipient_number = jsonDetail.optString("recipient_number");
						PriceModel price = ApiModelParser.parsePrice(jsonDetail.optJSONObject("price"));
						String iso_code = jsonDetail.optString("iso_code");
						String date = jsonDetail.optString("date");
						
						// The unit and date strings are converted through ModelParser. The date
						// uses the same pattern that formats end_date.
						detail = new UsageDetail(ModelParser.parseUnitType(unit),
								duration,
								recipient_number,
								price,
								iso_code,
								ModelParser.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
					}

					if (detail != null) {
						this.details.add(detail);
					}
				}
			}
		}

		@Override
		public final String toString() {
			// Returns an empty string rather than listing the details.
			return "";
		}

	}

	public final static class UsageDetailsLoader extends ResultParser {
		public UsageDetailsLoader(final JsonHttpResult httpResult) {
			super(httpResult);
		}

		@Override
		public final Object doParse() throws Exception {
			// The reply is read as a JSON array.
			JSONArray jsonArray = context.getJsonArray();
			return new UsageDetailsResponse(jsonArray);
		}

	}
	
}
