/*
 * Groups bonus entries by kind into data, calls and SMS lists, stored as passed. Only the data
 * list is public; the other two are private.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.List;

public class BonusModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    public List<BonusDataModel> mData;
    private List<BonusDataModel> mCalls;
    private List<BonusDataModel> mSms;

    public BonusModel(List<BonusDataModel> data, List<BonusDataModel> calls, List<BonusDataModel> sms) {
        mData = data;
        mCalls = calls;
        mSms = sms;
    }
}
