/*
 * Holds a lookup table that turns each NCLFragmentAnimation constant into a small case number, so
 * switch code can branch on the array value instead of the enum itself.
 */
package com.alsabex.selfcare.noncircles.ui.activity;

import com.alsabex.selfcare.noncircles.ui.NCLFragmentAnimation;

public final class NclAnimationSwitchMap {
    public static final int[] $SwitchMap$com$circles$selfcare$noncircles$ui$NCLFragmentAnimation =
            new int[NCLFragmentAnimation.values().length];

    static  {
        // ANIMATION_NONE to ANIMATION_LEVEL_3 read 1 to 4 in order; any other constant keeps the
        // array default 0, which matches no case.
        $SwitchMap$com$circles$selfcare$noncircles$ui$NCLFragmentAnimation[NCLFragmentAnimation.ANIMATION_NONE.ordinal()] = 1;
        $SwitchMap$com$circles$selfcare$noncircles$ui$NCLFragmentAnimation[NCLFragmentAnimation.ANIMATION_LEVEL_1.ordinal()] = 2;
        $SwitchMap$com$circles$selfcare$noncircles$ui$NCLFragmentAnimation[NCLFragmentAnimation.ANIMATION_LEVEL_2.ordinal()] = 3;
        $SwitchMap$com$circles$selfcare$noncircles$ui$NCLFragmentAnimation[NCLFragmentAnimation.ANIMATION_LEVEL_3.ordinal()] = 4;
    }
}
