/*
 * Sets one settings option: SetOptionRequest records the option id, app type and a value, sorts
 * the value by its runtime type into a typed field, and sends it as a POST with a value_type tag;
 * SetOptionParser returns an empty SetOptionResult without reading the body.
 */
package com.alsabex.api.http.api.settings;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONException;

/**
 * Api call of Set Setting Option
 */
public final class SetOption {
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final class SetOptionRequest extends ApiRequest<SetOptionResult> {
        private final String optionId;
        /**
         * Stays null unless value is a Boolean, String or Integer; it selects which typed field
         * serializeParams sends.
         */
        private String valueType;
        private boolean boolValue;
        private String stringValue;
        private Integer intValue;
        private final Object value;
        private final String appType;

        public SetOptionRequest(String optionId, Object value, String appType) {
            this.optionId = optionId;
            this.value = value;
            this.appType = appType;

            // A null or other-typed value, such as a Long, leaves valueType null, so only
            // option_id and app_type are sent.
            if (value != null) {
                if (value instanceof Boolean) {
                    this.boolValue = (Boolean) value;
                    this.valueType = "Boolean";
                } else if (value instanceof String) {
                    this.stringValue = (String) value;
                    this.valueType = "String";
                } else if (value instanceof Integer) {
                    this.intValue = (Integer) value;
                    this.valueType = "Integer";
                }
            }

        }

        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {
            s.put("option_id", optionId);
            s.put("app_type", appType);

            if (valueType != null) {
                if ("Boolean".equals(valueType)) {
                    // Booleans are sent as text, so true becomes "1" and false "0".
                    s.put("value", boolValue ? "1" : "0");
                    s.put("value_type", valueType);
                } else if ("String".equals(valueType)) {
                    s.put("value", stringValue);
                    s.put("value_type", valueType);
                } else if ("Integer".equals(valueType)) {
                    // intValue is non-null here because valueType is "Integer" only when the
                    // constructor stored an Integer.
                    s.put("value", intValue.intValue());
                    s.put("value_type", valueType);
                }

            }
        }

        @Override
        public final String getPath() {
            return "settings/option/set/";
        }

        @Override
        public final ResultParser createParser(JsonHttpResult context) {
            return new SetOptionParser(context);
        }
    }

    public static final class SetOptionResult extends BaseResponse {

        /**
         * Reads nothing, so the declared JSONException never comes from this body.
         */
        public SetOptionResult() throws JSONException {

        }

        @Override
        public final String toString() {
            return "Result{" +
                    "} " + super.toString();
        }
    }

    public static final class SetOptionParser extends ResultParser<SetOptionResult> {
        public SetOptionParser(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final SetOptionResult doParse() throws Exception {
            return new SetOptionResult();
        }
    }

}
