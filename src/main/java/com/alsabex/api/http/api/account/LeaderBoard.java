/*
 * Loads data from account/addon/bonus/leaderboard/get/ and converts it into two lists of
 * LeaderBoardModel, taken from the list and goldenCircle arrays under the leaderboard object.
 * LeaderBoardLoader hands the top-level JSON object to LeaderBoardResponse. Its constructor runs
 * both arrays through the same static helpers: parseLeaderBoards for each board, then
 * parseLeaderUsers and parseServiceInstanceNumbers for the nested arrays. Every list helper
 * accepts null and returns an empty list, so both public lists are non-null after construction.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.LeaderBoardModel;
import com.alsabex.api.model.account.LeaderUserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LeaderBoard {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class LeaderBoardRequest extends ApiRequest<LeaderBoardResponse> {

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/addon/bonus/leaderboard/get/";
        }

        @Override
        public final ResultParser<LeaderBoardResponse> createParser(JsonHttpResult result) {
            return new LeaderBoardLoader(result);
        }
    }

    public static final class LeaderBoardResponse extends BaseResponse {
        public final List<LeaderBoardModel> leaderBoards;
        public final List<LeaderBoardModel> goldenCircleBoards;

        public LeaderBoardResponse(JSONObject json) {
            final JSONObject leaderboard = json.optJSONObject("leaderboard");
            JSONArray list = null;
            JSONArray goldenCircle = null;
            // A missing leaderboard object leaves both arrays null, which the helpers turn into
            // empty lists rather than failing.
            if (leaderboard != null) {
                list = leaderboard.optJSONArray("list");
                goldenCircle = leaderboard.optJSONArray("goldenCircle");
            }
            leaderBoards = parseLeaderBoards(list);
            goldenCircleBoards = parseLeaderBoards(goldenCircle);
        }

        /**
         * Non-object entries come back from optJSONObject as null, parseLeaderBoard returns null
         * for them, and they are dropped. For example, an array of three where one entry is a
         * string yields two boards.
         */
        private static List<LeaderBoardModel> parseLeaderBoards(final JSONArray array) {
            final List<LeaderBoardModel> result = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    final LeaderBoardModel parsed = parseLeaderBoard(array.optJSONObject(i));
                    if (parsed != null) {
                        result.add(parsed);
                    }
                }
            }
            return result;
        }

        private static LeaderBoardModel parseLeaderBoard(final JSONObject json) {
            LeaderBoardModel model = null;
            if (json != null) {
                // Absent numeric keys fall back to org.json defaults: 0 for the optInt fields and
                // NaN for bonusDataGb, since optDouble is called without a fallback.
                final int position = json.optInt("position");
                final int peopleCount = json.optInt("peopleCount");
                final double bonusDataGb = json.optDouble("bonusDataGb");
                final List<LeaderUserModel> users = parseLeaderUsers(json.optJSONArray("users"));
                final int ticketsCount = json.optInt("ticketsCount");
                final List<String> serviceInstanceNumbers = parseServiceInstanceNumbers(json.optJSONArray("serviceInstanceNumbers"));
                model = new LeaderBoardModel(position, peopleCount, bonusDataGb, users, serviceInstanceNumbers, ticketsCount);
            }
            return model;
        }

        /**
         * Same null-skipping pattern as parseLeaderBoards, applied to the users of one board.
         */
        private static List<LeaderUserModel> parseLeaderUsers(final JSONArray array) {
            final List<LeaderUserModel> result = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    final LeaderUserModel parsed = parseLeaderUser(array.optJSONObject(i));
                    if (parsed != null) {
                        result.add(parsed);
                    }
                }
            }
            return result;
        }

        private static List<String> parseServiceInstanceNumbers(final JSONArray array) {
            final List<String> result = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optString turns non-string values into text and null slots into an empty
                    // string, so every array slot yields one element and nothing is skipped.
                    result.add(array.optString(i));
                }
            }
            return result;
        }

        private static LeaderUserModel parseLeaderUser(JSONObject json) {
            LeaderUserModel model = null;
            if (json != null) {
                // Plain optString is used here, so a missing nickname, picture or number becomes
                // an empty string rather than null.
                final String nickname = json.optString("nickname");
                final String picture = json.optString("picture");
                // The JSON key is self; it is stored as isMe and reads false when absent.
                final boolean isMe = json.optBoolean("self");
                final String serviceInstanceNumber = json.optString("serviceInstanceNumber");
                model = new LeaderUserModel(nickname, picture, serviceInstanceNumber, isMe);
            }
            return model;
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class LeaderBoardLoader extends ResultParser {

        public LeaderBoardLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject json = context.getJsonObject();
            return new LeaderBoardResponse(json);
        }
    }
}
