/*
 * Retrieves the bonuses that can be claimed through a GET to "account/addon/bonus/available/get/"
 * with no parameters of its own, and splits them into birthday and surprise lists. The loader
 * hands the decoded JSON object to the response constructor. The constructor reads the "list"
 * array under each of "birthday" and "surprise" through the same parseBonuses and parseBonus
 * helpers. Both lists are non-null in every case, so callers can iterate them without checks.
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
import com.alsabex.api.model.account.AvailableBonusModel;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AvailableBonuses {
  public static class AvailableBonusesResponse extends BaseResponse {
    public final List<AvailableBonusModel> birthdayBonuses;
    public final List<AvailableBonusModel> surpriseBonuses;

    public AvailableBonusesResponse(JSONObject digest) {
      JSONObject birthday = digest.optJSONObject("birthday");
      // A missing "birthday" object and a missing "list" inside it both become null here, which
      // parseBonuses turns into an empty list.
      JSONArray birthdayJson = birthday != null ? birthday.optJSONArray("list") : null;
      birthdayBonuses = parseBonuses(birthdayJson);

      JSONObject surprise = digest.optJSONObject("surprise");
      JSONArray surpriseJson = surprise != null ? surprise.optJSONArray("list") : null;
      surpriseBonuses = parseBonuses(surpriseJson);
    }

    /**
     * Returns a new, possibly empty list. Array entries that are not JSON objects are skipped,
     * because optJSONObject gives null for them and parseBonus then returns null. For example, an
     * array of an object, a number and an object yields two models.
     */
    private static List<AvailableBonusModel> parseBonuses(JSONArray bonuses) {
      List<AvailableBonusModel> models = new ArrayList<AvailableBonusModel>();
      if (bonuses != null) {
        for (int i = 0; i < bonuses.length(); i++) {
          JSONObject bonus = bonuses.optJSONObject(i);
          AvailableBonusModel model = parseBonus(bonus);
          if (model != null) {
            models.add(model);
          }
        }
      }
      return models;
    }

    /**
     * Returns null only for a null input. Otherwise every field falls back to an org.json default,
     * so an object with no keys still produces a model with empty strings and a size of 0
     * kilobytes.
     */
    private static AvailableBonusModel parseBonus(JSONObject digest) {
      AvailableBonusModel model = null;

      if (digest != null) {
        String bonusId = digest.optString("id");
        String productId = digest.optString("product_id");
        String productName = digest.optString("product_name");
        // Both dates use the same pattern with milliseconds and a literal Z. The result for an
        // empty or malformed string is whatever ModelParser.parseDate returns.
        Date validUntil = ModelParser.parseDate(digest.optString("valid_until"),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date addedDate = ModelParser.parseDate(digest.optString("added_date"),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        int bonusSize = digest.optInt("product_kb");
        BasicDataModel size = new BasicDataModel(bonusSize, UnitType.kilobyte);

        model =
            new AvailableBonusModel(bonusId, productId, productName, validUntil, size, addedDate);
      }

      return model;
    }

    @Override public String toString() {
      return "";
    }
  }

  public static final class AvailableBonusesLoader
      extends ResultParser<AvailableBonusesResponse> {
    public AvailableBonusesLoader(JsonHttpResult httpResult) {
      super(httpResult);
    }

    @Override public final AvailableBonusesResponse doParse() throws Exception {
      JSONObject rawJson = context.getJsonObject();
      return new AvailableBonusesResponse(rawJson);
    }
  }

  @RequestOptions(
          clearSession = true,
          clearCookies = true,
          method = HttpMethodType.GET,
          useParamsAsBody = true
  )
  public static final class AvailableBonusesRequest extends ApiRequest<AvailableBonusesResponse> {

    @Override public final ResultParser<AvailableBonusesResponse> createParser(
            JsonHttpResult httpResult) {
      return new AvailableBonusesLoader(httpResult);
    }

    @Override public final void serializeParams(Serializer<?> serializer) throws SerializeException {

    }

    @Override public final String getPath() {
      return "account/addon/bonus/available/get/";
    }
  }
}
