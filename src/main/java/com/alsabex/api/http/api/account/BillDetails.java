/*
 * Loads the detailed breakdown of one bill from "account/history/bills/details/" and assembles it
 * into a PlanDetails. BillDetailsRequest formats the given end date once, in its constructor, and
 * sends it as "end_date" only when the formatted text is non-empty. The loader passes the decoded
 * JSON to the response constructor. That constructor reads the basic plan, the bonus usage lines,
 * the "plus" credit summary, the optional pay-as-use breakdown and the boost summary, then
 * combines them into one object.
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
import com.alsabex.api.model.account.BasicPlanModel;
import com.alsabex.api.model.account.ItemsWithPrice;
import com.alsabex.api.model.account.PlanDetails;
import com.alsabex.api.model.account.PlanPriceSet;
import com.alsabex.api.model.account.PriceCatalog;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageValue;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BillDetails {
  public static final class BillDetailsResponse extends BaseResponse {
    public PlanDetails plan;

    /**
     * Sub-objects are read with optJSONObject, so a missing key passes null to the ApiModelParser
     * helper that receives it.
     */
    public BillDetailsResponse(JSONObject digest) {
      // basic
      BasicPlanModel basic = ApiModelParser.parseBasicPlan(digest.optJSONObject("basic"));

      // bonus
      JSONArray bonusArr = digest.optJSONArray("bonus");
      // The bonus list is never null. A missing "bonus" array leaves it empty, and entries that
      // are not objects are skipped.
      List<UsageValue> bonus = new ArrayList<UsageValue>();
      if (bonusArr != null) {
        for (int i = 0; i < bonusArr.length(); i++) {
          JSONObject obj = bonusArr.optJSONObject(i);
          if (obj != null) {
            String title = obj.optString("title");
            // optDouble yields NaN, not 0, when "value" is missing or not numeric, so a bonus line
            // without a value carries NaN.
            double value = obj.optDouble("value");
            String unitType = obj.optString("unit");
            UnitType unit = ModelParser.parseUnitType(unitType);
            bonus.add(new UsageValue(title, value, unit));
          }
        }
      }

      // credit summary
      JSONObject credit = digest.optJSONObject("plus");
      PriceCatalog creditSummary = ApiModelParser.parseCreditsSummary(credit);

      // pay_as_use
      JSONObject payAsUse = digest.optJSONObject("pay_as_use");
      // Stays null unless "pay_as_use" is present. When it is, the local, roaming and "idd" plans
      // and the total price are each parsed from their own sub-objects.
      PlanPriceSet use = null;
      if (payAsUse != null) {
        BasicPlanModel localUse = ApiModelParser.parseBasicPlan(payAsUse.optJSONObject("local"));
        BasicPlanModel roamingUse =
            ApiModelParser.parseBasicPlan(payAsUse.optJSONObject("roaming"));
        BasicPlanModel idd = ApiModelParser.parseBasicPlan(payAsUse.optJSONObject("idd"));
        PriceModel total = ApiModelParser.parsePrice(payAsUse.optJSONObject("total_price"));
        use = new PlanPriceSet(localUse, roamingUse, idd, total);
      }

      // boost
      JSONObject boost = digest.optJSONObject("boost");
      ItemsWithPrice boostSummary = ApiModelParser.parseBoostSummary(boost);

      plan = new PlanDetails(basic, use, bonus, creditSummary, boostSummary);
    }

    @Override public final String toString() {
      return "";
    }
  }

  public static final class BillDetailsLoader
      extends ResultParser<BillDetailsResponse> {
    public BillDetailsLoader(JsonHttpResult httpResult) {
      super(httpResult);
    }

    @Override public final BillDetailsResponse doParse() throws Exception {
      JSONObject rawJson = context.getJsonObject();
      return new BillDetailsResponse(rawJson);
    }
  }

  @RequestOptions(
          clearSession = true,
          clearCookies = true,
          method = HttpMethodType.GET,
          useParamsAsBody = true
  )
  public static final class BillDetailsRequest extends ApiRequest<BillDetailsResponse> {
    private final String endDate;

    /**
     * Formatting happens here rather than in serializeParams, so the text is fixed when the
     * request is built. The true flag is passed to formatDate unchanged.
     */
    public BillDetailsRequest(Date endDate) {
      this.endDate = ModelParser.formatDate(endDate, true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    @Override public final ResultParser<BillDetailsResponse> createParser(
            JsonHttpResult httpResult) {
      return new BillDetailsLoader(httpResult);
    }

    @Override public final void serializeParams(Serializer<?> serializer) throws SerializeException {
      // TextUtils.isEmpty treats both null and "" as empty, so "end_date" is left out whenever
      // formatDate produced no text.
      if (!TextUtils.isEmpty(endDate)) {
        serializer.put("end_date", endDate);
      }
    }

    @Override public final String getPath() {
      return "account/history/bills/details/";
    }
  }
}
