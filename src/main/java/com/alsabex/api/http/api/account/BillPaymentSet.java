/*
 * Submits a bill payment by POSTing an invoice id and an amount to
 * "account/history/bills/payment/set/". The request serializes both values as parameters. The
 * loader reads the JSON object from the result only to validate it, then returns a response whose
 * only content is an EmptyModel. Callers therefore learn of success from parsing finishing, not
 * from any response field.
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
import com.alsabex.api.model.account.EmptyModel;

public final class BillPaymentSet {
  public static final class BillPaymentSetResponse extends BaseResponse {
    public final EmptyModel wallet = new EmptyModel();

    @Override public final String toString() {
      return "";
    }
  }

  public static final class BillPaymentSetLoader
      extends ResultParser<BillPaymentSetResponse> {
    public BillPaymentSetLoader(JsonHttpResult httpResult) {
      super(httpResult);
    }

    @Override public final BillPaymentSetResponse doParse() throws Exception {
      context.getJsonObject(); // just validating
      return new BillPaymentSetResponse();
    }
  }

  @RequestOptions(
          clearSession = true,
          clearCookies = true,
          method = HttpMethodType.POST,
          useParamsAsBody = true
  )
  public static final class BillPaymentSetRequest extends ApiRequest<BillPaymentSetResponse> {
    private final String invoiceId;
    /**
     * Held as a double and handed to the serializer's put unchanged, with no rounding or
     * formatting here.
     */
    private final double amount;

    public BillPaymentSetRequest(String invoiceId, double amount) {
      this.invoiceId = invoiceId;
      this.amount = amount;
    }

    @Override public final ResultParser<BillPaymentSetResponse> createParser(
            JsonHttpResult httpResult) {
      return new BillPaymentSetLoader(httpResult);
    }

    /**
     * Both parameters are put on every request as given, because neither invoiceId nor amount is
     * checked in this class.
     */
    @Override public final void serializeParams(Serializer<?> serializer) throws SerializeException {
      serializer.put("invoiceId", invoiceId);
      serializer.put("amount", amount);
    }

    @Override public final String getPath() {
      return "account/history/bills/payment/set/";
    }
  }
}
