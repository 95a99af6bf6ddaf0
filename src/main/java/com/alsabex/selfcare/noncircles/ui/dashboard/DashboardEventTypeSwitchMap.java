/*
 * Maps DataScreenType constants to case numbers for switch code; only event reads 1, and every
 * other type reads the default 0.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard;

import com.alsabex.api.model.account.DataScreenType;

public final class DashboardEventTypeSwitchMap {
    public static final int[] $SwitchMap$com$circles$api$model$account$DataScreenType =
            new int[DataScreenType.values().length];

    static  {
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.event.ordinal()] = 1;
    }
}
