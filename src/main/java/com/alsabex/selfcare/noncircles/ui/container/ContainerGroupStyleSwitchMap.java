/*
 * Provides two lookup tables indexed by ordinal, one for DataScreenType and one for
 * DataScreenStyle, which switch code reads to pick a case number.
 */
package com.alsabex.selfcare.noncircles.ui.container;

import com.alsabex.api.model.account.DataScreenStyle;
import com.alsabex.api.model.account.DataScreenType;

public final class ContainerGroupStyleSwitchMap {
    public static final int[] $SwitchMap$com$circles$api$model$account$DataScreenType =
            new int[DataScreenType.values().length];
    public static final int[] $SwitchMap$com$circles$api$model$account$DataScreenStyle;

    static  {
        // Only group is set, to 1; every other type reads 0 and falls to the switch's default.
        $SwitchMap$com$circles$api$model$account$DataScreenType[DataScreenType.group.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$DataScreenStyle = new int[DataScreenStyle.values().length];
        // none reads 1 and fullscreen reads 2; the array is sized from values(), so every style
        // ordinal is a valid index.
        $SwitchMap$com$circles$api$model$account$DataScreenStyle[DataScreenStyle.none.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$DataScreenStyle[DataScreenStyle.fullscreen.ordinal()] = 2;
    }
}
