/*
 * Sends a day, month and year to "account/my/profile/dob/verify/get/" and exposes the boolean
 * "dob_valid" from the reply. The request's createParser wraps the JSON HTTP result in a loader.
 * The loader passes the decoded object to the response constructor, which reads only that flag.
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

import org.json.JSONObject;

public final class DobVerify {
  public static final class DobVerifyResponse extends BaseResponse {
    public final boolean dobValid;

    public DobVerifyResponse(JSONObject digest) {
      // optBoolean yields false when "dob_valid" is missing or not a boolean, so an incomplete
      // reply reads as invalid rather than failing.
      dobValid = digest.optBoolean("dob_valid");
    }

    @Override public final String toString() {
      return "";
    }
  }

  public static final class DobVerifyLoader
      extends ResultParser<DobVerifyResponse> {
    public DobVerifyLoader(JsonHttpResult httpResult) {
      super(httpResult);
    }

    @Override public final DobVerifyResponse doParse() throws Exception {
      JSONObject rawJson = context.getJsonObject();
      return new DobVerifyResponse(rawJson);
    }
  }

  @RequestOptions(
          clearSession = true,
          clearCookies = true,
          method = HttpMethodType.GET,
          useParamsAsBody = true
  )
  public static final class DobVerifyRequest extends ApiRequest<DobVerifyResponse> {
    private final int day;
    private final int month;
    private final int year;

    /**
     * Values are stored as given with no range check, and day and month are not checked against
     * each other. For example, day 31 with month 2 is sent unchanged.
     */
    public DobVerifyRequest(int day, int month, int year) {
      this.day = day;
      this.month = month;
      this.year = year;
    }

    @Override public final ResultParser<DobVerifyResponse> createParser(
            JsonHttpResult httpResult) {
      return new DobVerifyLoader(httpResult);
    }

    @Override public final void serializeParams(Serializer<?> serializer)
        throws SerializeException {
      // Each part is converted with String.valueOf, so a day of 5 goes out as "5" with no leading
      // zero, and the year keeps whatever digits were passed.
      serializer.put("day_of_birth", String.valueOf(day));
      serializer.put("month_of_birth", String.valueOf(month));
      serializer.put("year_of_birth", String.valueOf(year));
    }

    @Override public final String getPath() {
      return "account/my/profile/dob/verify/get/";
    }
  }
}
