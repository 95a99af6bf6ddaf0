/*
 * Fetches the billing history from "account/history/bills/get/" with a GET that adds no
 * parameters, and turns the JSON into one BillSummary. The loader hands the decoded object to the
 * response constructor. The constructor reads each optional section in turn: credit cap, waiver
 * paid with credits, overpayment, instant charges, one-time charges, refunds, the pending bill,
 * past bills and the current billing info. Any section absent from the JSON becomes a null field
 * in the summary, except the bill list, which is created in every case. Instant and one-time
 * charge items share the ChargeItem type but read their price from different keys.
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
import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.ChargeItem;
import com.alsabex.api.model.account.CreditCap;
import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.api.model.account.PaymentDetails;
import com.alsabex.api.model.account.PaymentDetails.AddonSet;
import com.alsabex.api.model.account.PaymentDetails.DateRange;
import com.alsabex.api.model.account.PaymentDetails.PriceHolder;
import com.alsabex.api.model.account.PriceGroup;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.PricedLabel;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BillHistory {
  public static class BillHistoryResponse extends BaseResponse {
    public final BillSummary billsDetails;

    public BillHistoryResponse(JSONObject digest) {
      // Holds the pending bill first, if there is one, followed by past bills in array order. The
      // list is never null, only empty.
      List<BillHistoryModel> pastAndPendingBills = new ArrayList<BillHistoryModel>();

      // credit cap
      CreditCap cappedAmountLimit = null;
      // This section and its fields use camelCase keys, while most other sections use snake_case.
      // A key spelled the other way silently reads as absent.
      JSONObject creditCap = digest.optJSONObject("creditCap");
      if (creditCap != null) {
        // optBoolean defaults to false, so a cap object without "paymentRequired" reads as no
        // payment required.
        boolean paymentRequired = creditCap.optBoolean("paymentRequired");
        PriceModel outstanding =
            ApiModelParser.parsePrice(creditCap.optJSONObject("outstandingAmount"));
        PriceModel payment = ApiModelParser.parsePrice(creditCap.optJSONObject("paymentAmount"));
        PriceModel paid = ApiModelParser.parsePrice(creditCap.optJSONObject("paidAmount"));
        cappedAmountLimit = new CreditCap(paymentRequired, outstanding, payment, paid);
      }

      // waive with credit
      PriceModel waiverWithCredits = null;
      JSONObject waiver = digest.optJSONObject("waivers");
      if (waiver != null) {
        // Only the "paid" amount inside "waivers" is used. Without it, the waiver stays null and
        // parsePrice is not called.
        JSONObject withCredits = waiver.optJSONObject("paid");
        waiverWithCredits = withCredits != null ? ApiModelParser.parsePrice(withCredits) : null;
      }

      // overpayment
      PriceModel overpayment = ApiModelParser.parsePrice(digest.optJSONObject("overpayment"));

      // instant charges
      PriceGroup instant = null;
      JSONObject instantCharges = digest.optJSONObject("instant_charges");
      // Both charge groups have the same shape: a "paid" total, a "label" and a "list" of items.
      // Their item parsers differ only in the key that supplies each item's price.
      if (instantCharges != null) {
        PriceModel totalInstantPayment =
            ApiModelParser.parsePrice(instantCharges.optJSONObject("paid"));
        String instantLabel = instantCharges.optString("label");
        List<ChargeItem> instantItems = parseInstantCharges(instantCharges.optJSONArray("list"));
        instant = new PriceGroup(totalInstantPayment, instantLabel, instantItems);
      }

      // one time charges
      PriceGroup oneTime = null;
      JSONObject oneTimeCharges = digest.optJSONObject("one_time_charges");
      if (oneTimeCharges != null) {
        PriceModel totalOneTimePayment =
            ApiModelParser.parsePrice(oneTimeCharges.optJSONObject("paid"));
        String oneTimeLabel = oneTimeCharges.optString("label");
        List<ChargeItem> oneTimeItems =
            parseOneTimeCharges(oneTimeCharges.optJSONArray("list"));
        oneTime = new PriceGroup(totalOneTimePayment, oneTimeLabel, oneTimeItems);
      }

      // refunds
      PricedLabel refund = null;
      JSONObject refunds = digest.optJSONObject("refunds");
      if (refunds != null) {
        PriceModel totalRefund = ApiModelParser.parsePrice(refunds.optJSONObject("paid"));
        String refundLabel = refunds.optString("label");
        refund = new PricedLabel(totalRefund, refundLabel);
      }

      // pending
      BillHistoryModel pending =
          ApiModelParser.parseBillHistory(digest.optJSONObject("pending"));
      // A null result from parseBillHistory is not added. Together with the same check in the loop
      // below, this keeps null entries out of the list.
      if (pending != null) {
        pastAndPendingBills.add(pending);
      }

      // bills
      JSONArray billHistoryJson = digest.optJSONArray("bills");
      if (billHistoryJson != null) {
        // Non-object entries reach parseBillHistory as null. Any null result is skipped, so the
        // remaining bills keep their relative order.
        for (int i = 0; i < billHistoryJson.length(); i++) {
          BillHistoryModel bill =
              ApiModelParser.parseBillHistory(billHistoryJson.optJSONObject(i));
          if (bill != null) {
            pastAndPendingBills.add(bill);
          }
        }
      }

      // bill info
      PaymentDetails billsInfo = null;
      JSONObject paymentInfo = digest.optJSONObject("bills_info");
      if (paymentInfo != null) {
        // the billing period is always created, with null dates when missing
        Date periodStart = null;
        Date periodEnd = null;
        JSONObject period = paymentInfo.optJSONObject("current_billing_cycle");
        if (period != null) {
          periodStart =
              ModelParser.parseDate(period.optString("start_date"),
                  "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
          periodEnd =
              ModelParser.parseDate(period.optString("end_date"),
                  "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        DateRange billingPeriod = new DateRange(periodStart, periodEnd);

        // The basic price stays null unless "current_basic_bill" exists, yet the PriceHolder
        // wrapping it is created in every case, like the billing period.
        PriceModel basic = null;
        JSONObject basicBill = paymentInfo.optJSONObject("current_basic_bill");
        if (basicBill != null) {
          basic = ApiModelParser.parsePrice(basicBill.optJSONObject("price"));
        }
        PriceHolder pricing = new PriceHolder(basic);

        // The add-on set is created only when "current_extra" exists. Inside it, calls, data and
        // SMS each stay null when their own sub-object is missing, so a set can be partly filled.
        AddonSet extra = null;
        JSONObject extras = paymentInfo.optJSONObject("current_extra");
        if (extras != null) {
          ExtraAddonModel call = null;
          JSONObject calls = extras.optJSONObject("calls");
          if (calls != null) {
            call = ApiModelParser.parseExtraAddon(calls);
          }

          ExtraAddonModel data = null;
          JSONObject dataPacks = extras.optJSONObject("data");
          if (dataPacks != null) {
            data = ApiModelParser.parseExtraAddon(dataPacks);
          }

          ExtraAddonModel sms = null;
          JSONObject smss = extras.optJSONObject("sms");
          if (smss != null) {
            sms = ApiModelParser.parseExtraAddon(smss);
          }

          extra = new AddonSet(call, data, sms);
        }

        Date start = ModelParser.parseDate(paymentInfo.optString("activated_date"),
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // optInt gives 0 when "bill_processing_duration" is missing or not numeric.
        int duration = paymentInfo.optInt("bill_processing_duration");
        Date _new = ModelParser.parseDate(paymentInfo.optString("current_date"),
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        boolean firstBill = paymentInfo.optBoolean("first_bill");
        // optString returns "" rather than null for a missing key, so the note and the disclaimer
        // are non-null strings.
        String note = paymentInfo.optString("bills_info_description");
        String disclaimer = paymentInfo.optString("disclaimer_text");

        billsInfo =
            new PaymentDetails(billingPeriod, pricing, start, duration, _new,
                firstBill, note, disclaimer, extra);
      }

      // Arguments follow the BillSummary constructor's order, not the order the sections were
      // parsed in. Swapping instant and oneTime, both PriceGroup values, would still compile.
      billsDetails =
          new BillSummary(overpayment, instant, pastAndPendingBills, refund,
              cappedAmountLimit, billsInfo, oneTime, waiverWithCredits);
    }

    /**
     * Returns a new list, empty for a null array. Each item's price comes from its "price" object,
     * and non-object entries are skipped.
     */
    private static List<ChargeItem> parseOneTimeCharges(JSONArray array) {
      List<ChargeItem> items = new ArrayList<ChargeItem>();

      if (array != null) {
        for (int i = 0; i < array.length(); i++) {
          JSONObject current = array.optJSONObject(i);
          if (current != null) {
            String id = current.optString("id");
            String label = current.optString("label");
            String dateStr = current.optString("date");
            PriceModel price = ApiModelParser.parsePrice(current.optJSONObject("price"));
            Date date = ModelParser.parseDate(dateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            items.add(new ChargeItem(id, label, price, date));
          }
        }
      }

      return items;
    }

    /**
     * Mirrors parseOneTimeCharges except that the price is read from the item's "paid" object.
     * Moving an item shape from one parser to the other therefore changes which key supplies its
     * amount.
     */
    private static List<ChargeItem> parseInstantCharges(JSONArray array) {
      List<ChargeItem> items = new ArrayList<ChargeItem>();

      if (array != null) {
        for (int i = 0; i < array.length(); i++) {
          JSONObject current = array.optJSONObject(i);
          if (current != null) {
            String id = current.optString("id");
            String label = current.optString("label");
            String dateStr = current.optString("date");
            PriceModel price = ApiModelParser.parsePrice(current.optJSONObject("paid"));
            Date date = ModelParser.parseDate(dateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            items.add(new ChargeItem(id, label, price, date));
          }
        }
      }

      return items;
    }

    @Override public String toString() {
      return "";
    }
  }

  public static final class BillHistoryLoader
      extends ResultParser<BillHistoryResponse> {
    public BillHistoryLoader(JsonHttpResult httpResult) {
      super(httpResult);
    }

    @Override public final BillHistoryResponse doParse() throws Exception {
      JSONObject rawJson = context.getJsonObject();
      return new BillHistoryResponse(rawJson);
    }
  }

  @RequestOptions(
          clearSession = true,
          clearCookies = true,
          method = HttpMethodType.GET,
          useParamsAsBody = true
  )
  public static final class BillHistoryRequest extends ApiRequest<BillHistoryResponse> {

    @Override public final ResultParser<BillHistoryResponse> createParser(
            JsonHttpResult httpResult) {
      return new BillHistoryLoader(httpResult);
    }

    @Override public final void serializeParams(Serializer<?> serializer) throws SerializeException {

    }

    @Override public final String getPath() {
      return "account/history/bills/get/";
    }
  }
}
