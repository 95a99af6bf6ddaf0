/*
 * Fetches a usage summary from "account/usage/apps/gentwo/get/" with a GET request that adds no
 * parameters of its own. The request's createParser wraps the JSON HTTP result in a loader. The
 * loader's doParse passes the decoded JSON object to the response constructor, which folds an
 * installed flag, an optional credit summary and optional add-on lists into one AddonBundle. Each
 * response is built once from its JSON and kept in a final field, so nothing is shared between
 * calls.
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
import com.alsabex.api.model.account.AddonBundle;
import com.alsabex.api.model.account.BillingCycle;
import com.alsabex.api.model.account.BillingSummary;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppsGenTwoUsage {
  public static class AppsGenTwoUsageResponse extends BaseResponse {
    public final AddonBundle addonsSubscription;

    public AppsGenTwoUsageResponse(JSONObject response) {
      // optBoolean yields false when "installed" is missing or not a boolean, so an absent key
      // reads as not installed.
      boolean installed = response.optBoolean("installed");

      // Stays null when the response has no "credits" object, and the bundle then carries a null
      // credit summary.
      BillingSummary credit = null;
      JSONObject creditJson = response.optJSONObject("credits");
      if (creditJson != null) {
        // The billing cycle is read from the "credits" object itself, while the used and left
        // amounts come from its nested "used" and "left" objects.
        BillingCycle cycle = ApiModelParser.parseBillingCycle(creditJson);
        PriceModel usedCredit = ApiModelParser.parsePrice(creditJson.optJSONObject("used"));
        PriceModel leftCredit = ApiModelParser.parsePrice(creditJson.optJSONObject("left"));
        credit = new BillingSummary(cycle, usedCredit, leftCredit);
      }

      // Both lists stay null unless "addons_subscribed" is present. When it is, each list is
      // whatever the parser returns for its array, and optJSONArray hands that parser null if the
      // array key is missing.
      List<GeneralAddonModel> activeAddons = null;
      List<BoostAddonModel> addonHistory = null;
      JSONObject activeAddonsInfo = response.optJSONObject("addons_subscribed");
      if (activeAddonsInfo != null) {
        JSONArray generalAddons = activeAddonsInfo.optJSONArray("general");
        activeAddons = ApiModelParser.parseGeneralAddons(generalAddons, false);

        JSONArray addonsHist = activeAddonsInfo.optJSONArray("history");
        addonHistory = ApiModelParser.parseBoostAddons(addonsHist);
      }

      addonsSubscription = new AddonBundle(installed, credit, activeAddons, addonHistory);
    }

    @Override public String toString() {
      return "";
    }
  }

  public static final class AppsGenTwoUsageLoader extends ResultParser<AppsGenTwoUsageResponse> {
    public AppsGenTwoUsageLoader(JsonHttpResult httpResult) {
      super(httpResult);
    }

    @Override public final AppsGenTwoUsageResponse doParse() throws Exception {
      JSONObject rawJson = context.getJsonObject();
      return new AppsGenTwoUsageResponse(rawJson);
    }
  }

  @RequestOptions(
          clearSession = true,
          clearCookies = true,
          method = HttpMethodType.GET,
          useParamsAsBody = true
  )
  public static final class AppsGenTwoUsageRequest extends ApiRequest<AppsGenTwoUsageResponse> {

    @Override public final ResultParser<AppsGenTwoUsageResponse> createParser(
            JsonHttpResult httpResult) {
      return new AppsGenTwoUsageLoader(httpResult);
    }

    @Override public final void serializeParams(Serializer<?> serializer) throws SerializeException {

    }

    @Override public final String getPath() {
      return "account/usage/apps/gentwo/get/";
    }
  }
}
