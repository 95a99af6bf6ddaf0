/*
 * Maps DataScreenType constants to case numbers for switch code: event reads 1, card reads 2, and
 * every other type reads the array default 0, which matches no case.
 */
package com.alsabex.selfcare.noncircles.ui.container;

import com.alsabex.api.model.account.DataScreenType;

public final class ContainerEventCardSwitchMap {
    public static final int[] $SwitchMap$com$circles$api$model$account$DataScreenType =
            new int[DataScreenType.values().length];

    static  {
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.event.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.card.ordinal()] = 2;
    }
}
