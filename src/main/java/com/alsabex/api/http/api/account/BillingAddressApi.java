/*
 * Posts the five billing-address fields of an AddressModel and reads back a status code. The
 * request keeps the model and copies its fields into parameters only when serializeParams runs, so
 * the values sent are the ones the model holds at that moment. createParser supplies
 * BillingAddressLoader, which turns the reply object into BillingAddressResponse.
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
import com.alsabex.api.model.account.AddressModel;

import org.json.JSONObject;

public final class BillingAddressApi {
	
	/*
	 endpoint:
	 * 	account/my/profile/address/billing/set/
	 * method:
	 * 	POST
	 * params:
	 * 	hse_blk_tower, street_building_name, floor_no, unit_no, zip_code
	 * success response:
	 * 	{ "status": ... }
	 */
	@RequestOptions(clearCookies = true, clearSession = true, method = HttpMethodType.POST, useParamsAsBody = true)
	public final static class BillingAddressRequest extends ApiRequest<BillingAddressResponse> {
		/**
		 * Kept by reference, so the fields are read at serialization time, not at construction.
		 */
		private final AddressModel address;
		
		public BillingAddressRequest(final AddressModel address) {
			this.address = address;
		}

		@Override
		public final String getPath() {
			return "account/my/profile/address/billing/set/";
		}
		
		@Override
		public final ResultParser<BillingAddressResponse> createParser(JsonHttpResult result) {
			return new BillingAddressLoader(result);
		}
		
		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
			// The parameter names follow the server's naming rather than the model's:
			// blockTowerNumber goes out as hse_blk_tower and postalCode as zip_code, and the floor
			// and unit fields are mapped the same way.
			serializer.put("hse_blk_tower", this.address.blockTowerNumber);
			serializer.put("street_building_name", this.address.streetBuildingName);
			serializer.put("floor_no", this.address.floorNumber);
			serializer.put("unit_no", this.address.unitNumber);
			serializer.put("zip_code", this.address.postalCode);
		}
	}
	
	public final static class BillingAddressResponse extends BaseResponse {
		public final int status;
		
		public BillingAddressResponse(JSONObject jsonObject) {
			// A missing or non-numeric "status" becomes 0.
			this.status = jsonObject.optInt("status");
		}
	}
	
	public final static class BillingAddressLoader extends ResultParser {
		public BillingAddressLoader(final JsonHttpResult httpResult) {
			super(httpResult);
		}

		@Override
		public final Object doParse() throws Exception {
			// Reads the reply through the inherited context as a JSON object, not an array.
			JSONObject jsonObject = context.getJsonObject();
			return new BillingAddressResponse(jsonObject);
		}
		
	}
}
