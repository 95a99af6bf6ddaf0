/*
 * Lists the fragment animation choices: none, or one of three levels.
 */
package com.alsabex.selfcare.noncircles.ui

enum class NCLFragmentAnimation {
    ANIMATION_NONE,

    ANIMATION_LEVEL_1,

    ANIMATION_LEVEL_2,

    ANIMATION_LEVEL_3;
}
