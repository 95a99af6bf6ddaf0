/*
 * Maps DataScreenType constants to case numbers for switch code: card reads 1, event reads 2, and
 * any other type reads 0, matching no case.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard;

import com.alsabex.api.model.account.DataScreenType;

public final class DashboardCardEventSwitchMap {
    public static final int[] $SwitchMap$com$circles$api$model$account$DataScreenType =
            new int[DataScreenType.values().length];

    static  {
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.card.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.event.ordinal()] = 2;
    }
}
