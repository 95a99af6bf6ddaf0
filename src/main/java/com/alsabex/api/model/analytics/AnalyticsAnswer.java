/*
 * Immutable record of one answer: the AppAnalyticsModel it responds to, the answer text, a
 * question id and a comment. questionId is stored on its own and is not checked against the
 * model's mQuestionId.
 */
package com.alsabex.api.model.analytics;

public final class AnalyticsAnswer {

    public final AppAnalyticsModel analyticsModel;
    public final String answerText;
    public final int questionId;
    public final String comment;

    public AnalyticsAnswer(AppAnalyticsModel analyticsModel, String answerText,
                           int questionId, String comment) {
        this.analyticsModel = analyticsModel;
        this.answerText = answerText;
        this.questionId = questionId;
        this.comment = comment;
    }
}
