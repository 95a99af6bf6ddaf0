/*
 * Immutable support details taken from a server reply. The code is kept as an int next to the
 * contact and FAQ fields, and nothing here checks that the e-mail address or WhatsApp number is
 * well formed.
 */
package com.alsabex.api.model.account;

/**
 * Customer support details: reply code, FAQ category and section, e-mail and WhatsApp number.
 */
public final class SupportDetailsModel {

    public final int code;
    public final String faqCategory;
    public final String faqSection;
    public final String email;
    public final String whatsappNumber;

    public SupportDetailsModel(
            int code,
            String faqCategory,
            String faqSection,
            String email,
            String whatsappNumber) {
        this.code = code;
        this.faqCategory = faqCategory;
        this.faqSection = faqSection;
        this.email = email;
        this.whatsappNumber = whatsappNumber;
    }
}
