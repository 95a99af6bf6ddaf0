/*
 * Describes one support row: title and icon resource ids, the listener and action type it reports
 * on click, and optional title styling.
 */
package com.alsabex.selfcare.ui.support

data class SupportCard(val mTitleResId: Int, val mActionResId: Int, val mActionListener: SupportCardView.CardActionListener, val mActionType: SupportCardView.CardActionType, val mTitleTextSize: Float = 0.0f, val mTitleTextColor : Int = 0, val mShowCardBackground : Boolean = true, val mCenterText : Boolean = true)
