/*
 * Claims one bonus by POSTing its id as "bonus_id" to "account/addon/bonus/available/use/", and
 * exposes the integer "code" field of the JSON reply. The loader hands the decoded object to the
 * response constructor, which reads only that field.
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

public final class BonusUse {
  public static final class BonusUseResponse extends BaseResponse {
    public final int code;

    public BonusUseResponse(JSONObject digest) {
      // optInt returns 0 when "code" is missing or not numeric, so a reply without it cannot be
      // told apart from one that carries 0.
      code = digest.optInt("code");
    }
  }

  public static final class BonusUseLoader
      extends ResultParser<BonusUseResponse> {
    public BonusUseLoader(JsonHttpResult httpResult) {
      super(httpResult);
    }

    @Override public final BonusUseResponse doParse() throws Exception {
      JSONObject rawJson = context.getJsonObject();
      return new BonusUseResponse(rawJson);
    }
  }

  @RequestOptions(
          clearSession = true,
          clearCookies = true,
          method = HttpMethodType.POST,
          useParamsAsBody = true
  )
  public static final class BonusUseRequest extends ApiRequest<BonusUseResponse> {
    private final String bonusId;

    public BonusUseRequest(String bonusId) {
      this.bonusId = bonusId;
    }

    @Override public final ResultParser<BonusUseResponse> createParser(
            JsonHttpResult httpResult) {
      return new BonusUseLoader(httpResult);
    }

    @Override public final void serializeParams(Serializer<?> serializer) throws SerializeException {
      // The id is sent exactly as passed to the constructor, and this class does not check it for
      // null or emptiness.
      serializer.put("bonus_id", bonusId);
    }

    @Override public final String getPath() {
      return "account/addon/bonus/available/use/";
    }
  }
}
