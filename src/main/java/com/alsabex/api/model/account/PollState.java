package com.alsabex.api.model.account;

/**
 * Stage of the current poll card: before or after the user's vote, showing the result, or ended.
 */
public enum PollState {
    BEFORE_VOTING,
    AFTER_VOTING,
    RESULT,
    END_POLL
}
