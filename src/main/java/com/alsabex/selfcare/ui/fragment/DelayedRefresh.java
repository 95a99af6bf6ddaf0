/*
 * Posted by BonusCodeFragment one second after it first builds cards with a saved promo code; it
 * reads bonusAdapter when it runs and refreshes its items.
 */
package com.alsabex.selfcare.ui.fragment;

final class DelayedRefresh implements Runnable {
    final BonusCodeFragment fragment;

    DelayedRefresh(BonusCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.bonusAdapter.refreshItems();
    }
}
