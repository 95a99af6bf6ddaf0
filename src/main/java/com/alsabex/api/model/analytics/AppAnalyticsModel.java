/*
 * Immutable analytics entry holding a type, a trigger, a question id, question text, a question
 * comment and a creation Date, and it can be written with Java serialization. The class is not
 * final, but its public fields are, so subclasses cannot change them after construction.
 */
package com.alsabex.api.model.analytics;

import java.io.Serializable;
import java.util.Date;

public class AppAnalyticsModel implements Serializable {

    /**
     * Fixed stream version id; changing it makes instances serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1534204800L;

    public final String mAppAnalyticsType;
    public final String mAppAnalyticsTrigger;
    public final int mQuestionId;
    public final String mQuestion;
    public final String mQuestionComment;
    public final Date mCreationDate;

    public AppAnalyticsModel(String mAppAnalyticsType, String mAppAnalyticsTrigger, int mQuestionId,
            String mQuestion, String mQuestionComment, Date mCreationDate) {
        this.mAppAnalyticsType = mAppAnalyticsType;
        this.mAppAnalyticsTrigger = mAppAnalyticsTrigger;
        this.mQuestionId = mQuestionId;
        this.mQuestion = mQuestion;
        this.mQuestionComment = mQuestionComment;
        this.mCreationDate = mCreationDate;
    }
}
