/*
 * Immutable data for a location promo dialog, built once from twelve values. It holds the promo,
 * profile and provider ids, the redeem code and code length, and the texts and image id shown for
 * the promo, including the message for after it is redeemed.
 */
package com.alsabex.api.model.promo;

/**
 * Promotion dialog of a location promo: code length, id, redeem code, provider, texts and image.
 */
public final class PromoDialog {

    /**
     * codeLength is stored separately from redeemCode, and nothing here checks that the two agree.
     */
    public final int codeLength;
    public final int promoId;
    public final String redeemCode;
    public final String providerName;
    public final String title;
    public final String message;
    public final int generation;
    public final int profileId;
    public final String imageId;
    public final int providerId;
    public final String instruction;
    public final String redeemedMessage;

    public PromoDialog(
            int codeLength,
            int promoId,
            String redeemCode,
            String providerName,
            String title,
            String message,
            int generation,
            int profileId,
            String imageId,
            int providerId,
            String instruction,
            String redeemedMessage) {
        this.codeLength = codeLength;
        this.promoId = promoId;
        this.redeemCode = redeemCode;
        this.providerName = providerName;
        this.title = title;
        this.message = message;
        this.generation = generation;
        this.profileId = profileId;
        this.imageId = imageId;
        this.providerId = providerId;
        this.instruction = instruction;
        this.redeemedMessage = redeemedMessage;
    }
}
