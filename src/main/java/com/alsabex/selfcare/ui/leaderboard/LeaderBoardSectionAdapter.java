/*
 * Supplies the leaderboard screen's single header, a LeaderBoardCardItem kept under key 2 and
 * created once with the screen data, callback and tab listener.
 */
package com.alsabex.selfcare.ui.leaderboard;

import android.content.Context;

import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.LeaderBoardScreenData;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.fragment.LeaderboardFragment;

public final class LeaderBoardSectionAdapter extends ListHeaderManager {
    private Context context;
    private LeaderBoardScreenData screenData;
    private LeaderboardFragment.LeaderboardCallback listener;
    private LeaderBoardCardItem.OnTabChangeListener tabListener;

    public LeaderBoardSectionAdapter(Context context, LeaderBoardScreenData leaderBoardScreenData, LeaderboardFragment.LeaderboardCallback leaderboardCallback, LeaderBoardCardItem.OnTabChangeListener onTabChangeListener) {
        super(context);
        this.context = context;
        screenData = leaderBoardScreenData;
        listener = leaderboardCallback;
        tabListener = onTabChangeListener;
   }

   @Override
   public final void initHeaders() {
       // hasHeader stops repeated init or update calls from creating a second card.
       if (!hasHeader(2)) {
           addHeader(2, new LeaderBoardCardItem(context, screenData, listener, tabListener));
       }
   }

    @Override
    public final void updateHeaders(BaseDataModel model) {
        // The cast throws ClassCastException for any other model type; the new data is stored
        // first so a card created by initHeaders starts from it, and then the base class gets the
        // same model.
        screenData = (LeaderBoardScreenData)model;
        initHeaders();
        super.updateHeaders(model);
    }
}
