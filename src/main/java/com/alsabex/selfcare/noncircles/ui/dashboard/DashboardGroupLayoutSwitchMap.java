/*
 * Maps DataScreenGroupLayout constants to case numbers for switch code: horizontal reads 1,
 * vertical reads 2, and any other layout reads the array default 0, which matches no case.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard;

import com.alsabex.api.model.account.DataScreenGroupLayout;

public final class DashboardGroupLayoutSwitchMap {
        public static final int[] $SwitchMap$com$circles$api$model$account$DataScreenGroupLayout =
                new int[DataScreenGroupLayout.values().length];

        static  {
            $SwitchMap$com$circles$api$model$account$DataScreenGroupLayout[DataScreenGroupLayout.horizontal.ordinal()] = 1;
            $SwitchMap$com$circles$api$model$account$DataScreenGroupLayout[DataScreenGroupLayout.vertical.ordinal()] = 2;
        }
    }
