/*
 * Dashboard card for the leaderboard score on the bonus screen. It supplies a fixed layout and a
 * localized title, and on binding makes the small card view ask the menu callbacks to navigate to
 * a fixed destination, and sets the title text to the app font. Its edit action, shown with a FAQ
 * icon, opens a help center article. New BonusScreenDataModel data replaces the stored rating and
 * runs the binding again.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsabex.api.model.account.LeaderScoreRating;
import com.alsabex.discover.R;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BonusScreenDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.util.GeneralUtils;

public final class LeaderScoreCard extends DashboardCard {
    /**
     * Wraps the small_cardview found in bindView; bindCard dereferences it, so bindView must run
     * before bindData.
     */
    private DashboardItemData cardHolder;
    MenuFragment.MenuCallbacks listener;
    private LeaderScoreRating leaderScore;

    public LeaderScoreCard(Context context, LeaderScoreRating leaderScoreRating, MenuFragment.MenuCallbacks menuCallbacks) {
        super(context);
        this.listener = menuCallbacks;
        this.leaderScore = leaderScoreRating;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.leaderscore_cardview_layout;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.user_leaderboard_scorecard_title);
    }

    @Override
    public final boolean isCardEnabled() {
        return true;
    }

    @Override
    public final void bindView(View view) {
        this.cardHolder = new DashboardItemData(view.findViewById(R.id.small_cardview));
        bindCard();
    }

    private void bindCard() {
        this.cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no menu callbacks set, a tap on the card does nothing.
                if (listener != null) {
                    listener.navigateTo(2008, false);
                }
            }
        });
        ((TextView) this.cardHolder.cardView.findViewById(R.id.leaderscore_title)).setTypeface(GeneralUtils.getAppFont(true));
    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {
        // Only BonusScreenDataModel is accepted; null or any other model is ignored. The stored
        // rating is replaced and the click listener and font are applied again.
        if (baseDataModel != null && (baseDataModel instanceof BonusScreenDataModel)) {
            this.leaderScore = ((BonusScreenDataModel) baseDataModel).leaderScoreRating;
            bindCard();
        }
    }

    @Override
    public final void onEditClicked(boolean z) {
        // The edit action opens a help center article rather than editing anything, matching the
        // FAQ icon from getEditIconRes.
        SupportManager.getInstance();
        SupportManager.openHelpCenter(this.context, "", "206510968");
    }

    @Override
    public final boolean isDividerVisible() {
        return false;
    }

    @Override
    public final int getEditIconRes() {
        return R.drawable.ic_faq;
    }

    public final boolean isScrollable() {
        return false;
    }
}
