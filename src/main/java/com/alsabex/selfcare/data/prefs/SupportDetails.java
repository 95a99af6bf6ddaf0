/*
 * Keeps support contact details and the last FAQ category and section in the "support_details"
 * store. Replacing the WhatsApp number first copies the previous one into a separate old-number
 * key, so both the current and the prior number stay readable.
 */
package com.alsabex.selfcare.data.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.alsabex.database.common.prefs.LocalPreferences;

public final class SupportDetails extends LocalPreferences {

    private static String whatsappNumberOld = "whatsapp_number_old";
    private static String whatsappNumber = "whatsapp_number";
    private static String email = "email";
    private static String faqCategory = "faq_category";
    private static String faqSection = "faq_section";

    public SupportDetails(Context context) {
        super(context, "support_details");
    }

    public String getWhatsappNumber() {
        return getString(whatsappNumber);
    }

    public void setWhatsappNumber(String whatsappNumber) {
        // Example: stored "111" and new "222" sets the old number to "111"; with nothing stored,
        // or the same number again, the old number is left unchanged. Parameters hide the static
        // keys, so each key is reached through this.
        String oldWhatsappNumber = getString(this.whatsappNumber);
        if (!TextUtils.isEmpty(oldWhatsappNumber) && !oldWhatsappNumber.equals(whatsappNumber)) {
            setWhatsappNumberOld(oldWhatsappNumber);
        }
        putString(this.whatsappNumber, whatsappNumber);
    }

    public String getWhatsappNumberOld() {
        return getString(whatsappNumberOld);
    }

    public void setWhatsappNumberOld(String whatsappNumberOld) {
        putString(this.whatsappNumberOld, whatsappNumberOld);
    }

    public String getEmail() {
        return getString(email);
    }

    public void setEmail(String email) {
        putString(this.email, email);
    }

    public String getFaqCategory() {
        return getString(faqCategory);
    }

    public void setFaqCategory(String faqCategory) {
        putString(this.faqCategory, faqCategory);
    }

    public String getFaqSection() {
        return getString(faqSection);
    }

    public void setFaqSection(String faqSection) {
        putString(this.faqSection, faqSection);
    }
}
