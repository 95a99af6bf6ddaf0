/*
 * Holds four lookup tables, each indexed by a UnitType ordinal, that turn a unit type into a small
 * case number (kilobyte 1, seconds 2, sms 3) for code that branches on it. Each table is sized to
 * the whole enum, so any constant not assigned below reads as 0.
 */
package com.alsabex.selfcare.circleszero.ui.dashboard;

import com.alsabex.api.model.account.UnitType;

public final class UnitTypeSwitchMap {
    public static final int[] $SwitchMap$com$circles$api$model$account$UnitType = new int[UnitType.values().length];
    public static final int[] $SwitchMap$com$circles$api$model$account$UnitType$;
    public static final int[] $SwitchMap$com$circles$api$model$account$UnitType$$;
    public static final int[] $SwitchMap$com$circles$api$model$account$UnitType$$$;

    static {
        // Slots are found through ordinal() when the class loads, so the tables stay correct if
        // the enum's constants are reordered.
        $SwitchMap$com$circles$api$model$account$UnitType[UnitType.kilobyte.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$UnitType[UnitType.seconds.ordinal()] = 2;
        $SwitchMap$com$circles$api$model$account$UnitType[UnitType.sms.ordinal()] = 3;
        // This table marks only kilobyte; seconds and sms read 0 here, as any unlisted constant
        // does.
        $SwitchMap$com$circles$api$model$account$UnitType$ = new int[UnitType.values().length];
        $SwitchMap$com$circles$api$model$account$UnitType$[UnitType.kilobyte.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$UnitType$$ = new int[UnitType.values().length];
        $SwitchMap$com$circles$api$model$account$UnitType$$[UnitType.kilobyte.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$UnitType$$[UnitType.seconds.ordinal()] = 2;
        $SwitchMap$com$circles$api$model$account$UnitType$$[UnitType.sms.ordinal()] = 3;
        $SwitchMap$com$circles$api$model$account$UnitType$$$ = new int[UnitType.values().length];
        $SwitchMap$com$circles$api$model$account$UnitType$$$[UnitType.kilobyte.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$UnitType$$$[UnitType.seconds.ordinal()] = 2;
        $SwitchMap$com$circles$api$model$account$UnitType$$$[UnitType.sms.ordinal()] = 3;
    }
}
