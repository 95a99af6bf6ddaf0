/*
 * Runs a subclass's doParse and turns any failure into a ResultParsingException after logging the
 * raw body.
 */
package com.alsabex.api.http.api.lib.parser;

import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.exception.ResultParsingException;
import com.alsabex.api.util.Logger;

public abstract class ResultParser<T> extends ParserBase<T> {
    private static final String TAG = ResultParser.class.toString();

    public ResultParser(JsonHttpResult context) {
        super(context);
    }

    public final T parse() throws ResultParsingException {
        try {
            T result = doParse();
            return result;

        } catch (Exception e) {
            // getSuperclass is the parser's parent, so a RewardsParser failure is logged as
            // ResultParser.
            Logger.error(TAG, "parse: unable to parse JSON result=" + context.body + ", parser=" + getClass().getSuperclass().getSimpleName());
            throw new ResultParsingException(e);
        }
    }

    /**
     * Subclasses may throw anything; parse wraps it.
     */
    protected abstract T doParse() throws Exception;


}
