/*
 * Immutable set of deep link values: id, referring link, marketing flag and title, feature,
 * section, category, promo code and id, add-on id, path, article ids, feed filters and a click
 * flag.
 */
package com.alsabex.selfcare.data.model;

import java.io.Serializable;

public class DeeplinkData implements Serializable {
    public final long id;
    public final String referringLink;

    public final boolean marketing;
    public final String marketingTitle;
    public final String section;
    public final String category;
    public final String code;
    public final String promoId;
    public final String addonId;

    public final String feature;
    public final String path;
    public final String articleId;

    public final String feedArticleId;
    public final String feedFilterCategory;
    public final String feedFilterId;
    public final boolean clickBranchLink;

    /**
     * The parameter order differs from the field order, and several names differ too. deeplink
     * fills feature, cat comes before sectn, and promoCode follows path and fills code, so check
     * positions carefully when adding or moving a parameter.
     */
    public DeeplinkData(long dataId,
                        String referralLink,
                        boolean isMarketing,
                        String mktTitle,
                        String deeplink,
                        String cat,
                        String sectn,
                        String articleId,
                        String addOnId,
                        String path,
                        String promoCode,
                        String promoId,
                        String feedArticleId,
                        String feedFilterCategory,
                        String feedFilterId,
                        boolean clickBranchLink) {
        this.id = dataId;
        this.referringLink = referralLink;
        this.marketing = isMarketing;
        this.marketingTitle = mktTitle;
        this.feature = deeplink;
        this.category = cat;
        this.section = sectn;
        this.code = promoCode;
        this.path = path;
        this.articleId = articleId;
        this.addonId = addOnId;
        this.promoId = promoId;

        this.feedArticleId = feedArticleId;
        this.feedFilterCategory = feedFilterCategory;
        this.feedFilterId = feedFilterId;

        this.clickBranchLink = clickBranchLink;
    }
}
