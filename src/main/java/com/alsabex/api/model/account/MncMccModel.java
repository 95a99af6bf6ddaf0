/*
 * Immutable, serializable pair of int network codes set once; the constructor takes mnc before
 * mcc.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class MncMccModel implements Serializable {

    private static final long serialVersionUID = 1534204800l;

    public final int mMnc;
    public final int mMcc;

    public MncMccModel(final int mnc, final int mcc) {
        mMnc = mnc;
        mMcc = mcc;
    }
}
