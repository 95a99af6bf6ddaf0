/*
 * Fetches the account's usage history with no parameters and parses the reply array into
 * UsageEntry objects. For each usage, parseUsage turns its "containers" array into UsageRecord
 * values. It pairs them with the order_id and with the usage type that ModelParser parses from
 * "usage_type". Unlike the other response classes in this package, UsageHistoryResponse is not
 * final, and its toString is not final either.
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
import com.alsabex.api.model.account.UsageEntry;
import com.alsabex.api.model.account.UsageRecord;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UsageHistoryApi {
	
	/*
     endpoint:
     * 	account/history/usage/get/
     * method:
     * 	GET
     * success response:
     * 	array of usages, each with "containers", "order_id" and "usage_type"
     */
	@RequestOptions(clearCookies = true, clearSession = true, method = HttpMethodType.GET, useParamsAsBody = true)
	public final static class UsageHistoryRequest extends ApiRequest<UsageHistoryResponse> {
		@Override
		public final String getPath() {
			return "account/history/usage/get/";
		}
		
		@Override
		public final ResultParser<UsageHistoryResponse> createParser(JsonHttpResult result) {
			return new UsageHistoryLoader(result);
		}
		
		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
			// no params needed
		}
	}
	
	public static class UsageHistoryResponse extends BaseResponse {
		public final List<UsageEntry> usages = new ArrayList<UsageEntry>();
		
		public UsageHistoryResponse(JSONArray jsonArray) {
			// A null array leaves usages empty. Elements that are not JSON objects are skipped
			// before parseUsage is called.
			if (jsonArray != null) {
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject jsonUsage = jsonArray.optJSONObject(i);
					if (jsonUsage != null) {
						UsageEntry usage = parseUsage(jsonUsage);
						if (usage != null) {
							this.usages.add(usage);
						}
					}
				}
			}
		}
		
		/**
		 * Returns null only for a null input, which the constructor already filters out, so each
		 * object element produces one entry. An entry without a "containers" array still gets an
		 * empty record list.
		 */
		private static UsageEntry parseUsage(JSONObject jsonUsage) {
			UsageEntry result = null;
			if (jsonUsage != null) {
				List<UsageRecord> records = new ArrayList<UsageRecord>();
				JSONArray jsonContainers = jsonUsage.optJSONArray("containers");
				if (jsonContainers != null) {
					for (int i=0; i<jsonContainers.length(); i++) {
						JSONObject jsonContainer = jsonContainers.optJSONObject(i);
						UsageRecord record = null;
						// Container elements that are not objects are skipped; the rest keep their
						// array order.
						if (jsonContainer != null) {
							String prefix = jsonContainer.optString("prefix");
							String postfix = jsonContainer.optString("postfix");
							// optDouble gives NaN, not 0, when "value" is absent or not numeric.
							// Code that sums or compares these values will see NaN for such
							// records.
							double value = jsonContainer.optDouble("value");
							String unitType = jsonContainer.optString("unit_type");
							String date = jsonContainer.optString("date");
							
							// The constructor takes the value first, then prefix and postfix, then
							// unit type and date, which is a different order from the JSON reads
							// above.
							record = new UsageRecord(value,
									prefix,
									postfix,
									ModelParser.parseUnitType(unitType),
									ModelParser.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
						}
						
						if (record != null) {
							records.add(record);
						}
					}
				}
				// A missing order_id reads as 0. The usage_type string is passed to parseUsageType
				// even when it is empty.
				int orderId = jsonUsage.optInt("order_id");
				UsageType usageType = ModelParser.parseUsageType(jsonUsage.optString("usage_type"));
				result = new UsageEntry(usageType, orderId, records);
			}
			return result;
		}

		@Override
		public String toString() {
			// Returns an empty string rather than describing the usages.
			return "";
		}
		
	}
	
	public final static class UsageHistoryLoader extends ResultParser {
		public UsageHistoryLoader(final JsonHttpResult httpResult) {
			super(httpResult);
		}

		@Override
		public final Object doParse() throws Exception {
			// The reply is read as a JSON array.
			JSONArray jsonArray = context.getJsonArray();
			return new UsageHistoryResponse(jsonArray);
		}
		
	}
}
