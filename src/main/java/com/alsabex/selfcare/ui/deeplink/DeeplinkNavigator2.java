/*
 * Turns a link string into either in-app navigation or a browser launch. open first rewrites the
 * link's host to this build's app-link domain: the dev domain when verbose logging is on,
 * otherwise the release domain. If the part before '?' contains that domain, open maps the last
 * path segment through DeeplinkPaths.pathMap and copies the query pairs into a JSONObject.
 * fromJson turns that object into a DeeplinkData, which is passed to DeeplinkNavigator with a 200
 * ms delay; any other link goes to an ACTION_VIEW intent. fromIntent reads back a DeeplinkData
 * stored as a serializable intent extra.
 */
package com.alsabex.selfcare.ui.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsabex.discover.R;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.data.model.DeeplinkData;
import com.alsabex.selfcare.util.GeneralUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeeplinkNavigator2 {

    public static void open(Context context, DeeplinkNavigator.NavigationHost navigationHost, String deeplink) {
        // A blank link ends the call with no navigation and no browser launch.
        if (GeneralUtils.isBlank(deeplink)) {
            return;
        }
        // Only ArrayIndexOutOfBoundsException is caught. A query pair with no '=' raises it at
        // keyValue[1], and the rest of open is then skipped, so neither navigation nor a browser
        // launch happens.
        try {
            // Override the link domain with the one for this build
            String releaseDomain = getBranchDomain(context, false);
            // Each domain is a string resource plus ".app.link", so a scheme resource "abc" gives
            // "abc.app.link".
            String devDomain = getBranchDomain(context, true);
            if (BuildFlags.verboseLogging) {
                // Verbose builds first swap either placeholder host for the dev domain, then turn
                // any release app-link domain into the dev domain, so release links are routed to
                // dev as well.
                deeplink = replaceDomain(deeplink, devDomain);
                deeplink = deeplink.replace(releaseDomain, devDomain);
            } else {
                // Release builds rewrite only the placeholder hosts, so a link already on the dev
                // domain is left unchanged.
                deeplink = replaceDomain(deeplink, releaseDomain);
            }
            deeplink = deeplink.trim();

            // The part before '?' is the link itself
            String[] potentialDeeplink = deeplink.split("\\?");

            if (potentialDeeplink[0].contains(BuildFlags.verboseLogging ? getBranchDomain(context, true) : getBranchDomain(context, false))) {
                // Build a JSON object in the format that fromJson parses
                JSONObject root = new JSONObject();

                try {
                    // The last '/' segment is the lookup key, so ".../help-faq" gives "help/FAQ".
                    // String.split drops trailing empty strings, so ".../help-faq/" maps the same
                    // way, and an unknown segment gives an empty path.
                    String[] paths = potentialDeeplink[0].split("\\/");
                    String fragmentTag = DeeplinkPaths.pathMap.get(paths[paths.length - 1]);
                    root.put("path", fragmentTag == null ? "" : fragmentTag);

                    // Each query pair becomes a top-level string field that fromJson may read,
                    // e.g. "category=x". A "path" key overwrites the mapped path because it is put
                    // later. Values are not URL-decoded, and "a=b=c" keeps only "b".
                    if (1 < potentialDeeplink.length) {
                        String[] metaData = potentialDeeplink[1].split("\\&");
                        for (String pair : metaData) {
                            String[] keyValue = pair.split("=");
                            root.put(keyValue[0], keyValue[1]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With no navigation host the link is still parsed, but nothing is navigated.
                if (null != navigationHost) {
                    DeeplinkData deeplinkData = DeeplinkNavigator2.fromJson(root);
                    // navigate after a short delay
                    DeeplinkNavigator.getInstance().navigate(deeplinkData, navigationHost, 200L);
                }
            } else {
                // Open other links in a browser
                Uri webPage = Uri.parse(deeplink);
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                // resolveActivity is null when no installed app handles the URI; in that case
                // startActivity is skipped and a toast is shown instead.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.circles_webpage_no_browser_installed, Toast.LENGTH_LONG).show();
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one placeholder kind is replaced per call: the release host is checked before the
     * develop host, and every occurrence of the matched one is swapped.
     */
    private static String replaceDomain(String deeplink, String domain) {
        if ("discover".equalsIgnoreCase("discover")) {
            if (deeplink.contains("deeplinks-release.example")) {
                deeplink = deeplink.replace("deeplinks-release.example", domain);
            } else if(deeplink.contains("deeplinks-develop.example")) {
                deeplink = deeplink.replace("deeplinks-develop.example", domain);
            }
        }
        return deeplink;
    }

    private static String getBranchDomain(Context context, boolean isDebug) {
        return (isDebug ? context.getString(R.string.branch_scheme_dev) : context.getString(R.string.branch_scheme_release)) + ".app.link";
    }

    /**
     * The opt getters return "" for a missing string, 0 for a missing long and false for a missing
     * boolean. They also parse numeric or "true" strings, so query values from open can fill ~id
     * and the boolean fields.
     */
    public static DeeplinkData fromJson(JSONObject deeplinkData) {
        if(null == deeplinkData) {
            return null;
        }
        String rawDeepLink = deeplinkData.optString("~referring_link");
        String slug = deeplinkData.optString("$marketing_title");
        String path = deeplinkData.optString("path");
        long id = deeplinkData.optLong("~id");
        String category = deeplinkData.optString("category");
        String section = deeplinkData.optString("section");
        String article = deeplinkData.optString("article");
        String addon = deeplinkData.optString("addon");
        String ref_ccode = deeplinkData.optString("code");
        boolean clickBranchLink = deeplinkData.optBoolean("+clicked_branch_link");
        String campaign = deeplinkData.optString("~feature");

        boolean isEvent = deeplinkData.optBoolean("~marketing");
        String promo_id = deeplinkData.optString("promo_id");
        String feed_article_id = deeplinkData.optString("feed_article_id");
        String feed_filter_category = deeplinkData.optString("feed_filter_category");
        String feed_filter_id = deeplinkData.optString("feed_filter_id");
        return new DeeplinkData(id, rawDeepLink, isEvent, slug, campaign, category, section, article, addon, path, ref_ccode, promo_id, feed_article_id, feed_filter_category, feed_filter_id, clickBranchLink);
    }

    /**
     * Returns null unless the extra exists and both path and referringLink are non-empty. An extra
     * of another Serializable type makes the cast throw ClassCastException.
     */
    public static DeeplinkData fromIntent(Intent intent) {
        if(null == intent) {
            return null;
        }
        Serializable serializable = intent.getSerializableExtra("deeplink_data_key");
        if(null == serializable) {
            return null;
        }
        DeeplinkData deeplinkData = (DeeplinkData)serializable;
        if(TextUtils.isEmpty(deeplinkData.path) || TextUtils.isEmpty(deeplinkData.referringLink)) {
            return null;
        }
        return deeplinkData;
    }

}
