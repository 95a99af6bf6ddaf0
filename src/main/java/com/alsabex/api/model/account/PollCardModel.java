/*
 * Serializable poll card holding a game id, title, several labels, a validity date, a background
 * URL, the choice list and a PollState. It also has result fields for the winner and the win or
 * loss labels; these are public and mutable, and the constructor leaves them at their defaults.
 * The constructor stamps serverResponseTimestamp with the device clock at construction time.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PollCardModel implements Serializable {
    public String gameID;
    public String title;
    public String label1;
    public String label2;
    public String label3;
    public String successLabel;
    public Date validity;
    public String bgUrl;
    public List<PollChoiceModel> itemList;
    public PollState state;
    public final String faqSectionId;
    /**
     * Set from Calendar.getInstance().getTime(), the local time when the object was built, not
     * from any argument.
     */
    public final Date serverResponseTimestamp;
    public final int userSelection;

    /**
     * The constructor does not set this, so it starts at 0 and the label strings below start at
     * null until assigned.
     */
    public int winner;
    public String winningLabel;
    public String winningLabel2;
    public String losingLabel;
    public String losingLabel2;
    public String resultBannerTitle;

    public PollCardModel(final String gameID,
                         final String title,
                         final String label1,
                         final String label2,
                         final String label3,
                         final String successLabel,
                         final Date validity,
                         final String bgUrl,
                         final List<PollChoiceModel> itemList,
                         final PollState state,
                         final String faqSectionId,
                         final int userSelection) {
        this.gameID = gameID;
        this.title = title;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.successLabel = successLabel;
        this.validity = validity;
        this.bgUrl = bgUrl;
        this.itemList = itemList;
        this.state = state;
        this.faqSectionId = faqSectionId;
        this.serverResponseTimestamp = Calendar.getInstance().getTime();
        this.userSelection = userSelection;
    }

    // -1 means the user has not chosen anything
    public final boolean hasUserSelection() {
        return userSelection != -1;
    }
}
