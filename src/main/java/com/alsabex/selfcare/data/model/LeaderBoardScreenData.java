/*
 * Carries the two leaderboard lists to the screen; the constructor stores both references as
 * given, so later changes to a caller's list show here too.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.LeaderBoardModel;

import java.util.List;

/**
 * The leaderboard screen's data: the general leaderboard and the golden circle one.
 */
public class LeaderBoardScreenData extends BaseDataModel {

    /**
     * Keeps the serialized form's version fixed for this class.
     */
    private static final long serialVersionUID = 1L;

    public final List<LeaderBoardModel> leaderBoardList;
    public final List<LeaderBoardModel> goldenCircleLeaderBoardList;

    public LeaderBoardScreenData(List<LeaderBoardModel> leaderBoardList,
                                 List<LeaderBoardModel> goldenCircleLeaderBoardList) {
        this.leaderBoardList = leaderBoardList;
        this.goldenCircleLeaderBoardList = goldenCircleLeaderBoardList;
    }
}
