/*
 * Provides two lookup tables indexed by ordinal, one for DataScreenStyle and one for
 * DataScreenType, which switch code reads to pick a case number; constants left unset read 0 and
 * match no case.
 */
package com.alsabex.selfcare.noncircles.ui.container;

import com.alsabex.api.model.account.DataScreenStyle;
import com.alsabex.api.model.account.DataScreenType;

public final class DataScreenStyleTypeSwitchMap {
    public static final int[] $SwitchMap$com$circles$api$model$account$DataScreenStyle =
            new int[DataScreenStyle.values().length];
    public static final int[] $SwitchMap$com$circles$api$model$account$DataScreenType;

    static  {
        // big reads 1 and small reads 2.
        $SwitchMap$com$circles$api$model$account$DataScreenStyle[DataScreenStyle.big.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$DataScreenStyle[DataScreenStyle.small.ordinal()] = 2;
        $SwitchMap$com$circles$api$model$account$DataScreenType = new int[DataScreenType.values().length];
        // group, card and event read 1, 2 and 3, so a switch on card, for example, reads its
        // ordinal's slot and lands on case 2.
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.group.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.card.ordinal()] = 2;
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.event.ordinal()] = 3;
    }
}
