/*
 * Holds four shared request parameter key names as static string fields.
 */
package com.alsabex.api.http.api.account;

public final class RequestKeys {
    public static String idsKey = "ids";

    public static String startKey = "start";

    public static String endKey = "end";

    public static String colorKey = "color";
}
