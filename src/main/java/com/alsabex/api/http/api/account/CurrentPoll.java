/*
 * Fetches the current poll from game/current/ and turns its JSON into a PollCardModel, along with
 * the poll's state and its list of choices. CurrentPollRequest sends no parameters and hands the
 * result to CurrentPollLoader. The loader builds a CurrentPollResponse from the top-level JSON
 * object. That constructor does all the work: it reads the shared fields and picks one of three
 * states from which of data.winner and data.result exist. It then builds the matching choice list,
 * constructs the card, and only afterwards copies the winner labels onto it.
 */
package com.alsabex.api.http.api.account;

import static com.alsabex.api.util.ModelParser.optStringOrDefault;
import static com.alsabex.api.util.ModelParser.parseDate;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.PollChoiceModel;
import com.alsabex.api.model.account.PollState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CurrentPoll {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class CurrentPollRequest extends ApiRequest<CurrentPollResponse> {

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "game/current/";
        }

        @Override
        public final ResultParser<CurrentPollResponse> createParser(JsonHttpResult result) {
            return new CurrentPollLoader(result);
        }
    }

    public static final class CurrentPollResponse extends BaseResponse {

        /**
         * Stays -1 unless the winner branch assigns it; -1 is the marker checked before copying
         * winner details onto the card.
         */
        int winningChoice = -1;
        /**
         * Holds the option from data.userInput.choice, or -1 when there is no userInput object.
         */
        int userChoice = -1;

        public PollCardModel pollCard;
        String faqId;
        public PollState pollState;
        public List<PollChoiceModel> choices;
        private String resultBannerTitle;
        private String losingLabel;
        private String winningLabel;
        private String winningLabel2;
        private String losingLabel2;

        public CurrentPollResponse(JSONObject json) {
            // An empty object, or one whose type is anything but vote, leaves pollCard, pollState
            // and choices null and both choice ids at -1.
            if (json.length() > 0) {
                final String id = optStringOrDefault(json, "_id", null);
                final String type = optStringOrDefault(json, "type", null);
                if ("vote".equals(type)) {
                    final String title = optStringOrDefault(json, "title", null);
                    final JSONObject data = json.optJSONObject("data");
                    final String label1 = optStringOrDefault(data, "label1", null);
                    final String label2 = optStringOrDefault(data, "label2", null);
                    final String label3 = optStringOrDefault(data, "label3", null);
                    winningLabel2 = optStringOrDefault(data, "winningLabel2", null);
                    losingLabel2 = optStringOrDefault(data, "losingLabel2", null);
                    final String successLabel = optStringOrDefault(data, "successLabel", null);
                    final String validity = optStringOrDefault(data, "validity", null);
                    // The validity string is parsed with the same millisecond UTC pattern used for
                    // dates in the other responses of this package.
                    final Date expire = parseDate(validity, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    final String backgroundImageUrl = optStringOrDefault(data, "backgroundImageUrl", null);
                    final JSONArray choiceArray = data.optJSONArray("choice");
                    final String status = optStringOrDefault(json, "status", null);
                    faqId = optStringOrDefault(data, "faqId", null);
                    final JSONArray result = data.optJSONArray("result");
                    final JSONObject winner = data.optJSONObject("winner");
                    // State is chosen by precedence: a winner object means RESULT, otherwise a
                    // result array means AFTER_VOTING, otherwise BEFORE_VOTING.
                    if (winner != null) {
                        resultBannerTitle = optStringOrDefault(winner, "title", null);
                        winningLabel = optStringOrDefault(winner, "winningLabel", null);
                        losingLabel = optStringOrDefault(winner, "losingLabel", null);
                        final JSONArray score = winner.optJSONArray("score");
                        final List<PollChoiceModel> localChoices = new ArrayList<>();
                        // Maps choice id to score; a repeated choice id keeps the last score seen,
                        // and a missing choice or score key reads as 0 through optInt.
                        final HashMap<Integer, Integer> scoreMap = new HashMap<>();
                        if (score != null) {
                            for (int i = 0; i < score.length(); i++) {
                                final JSONObject scoreObj = score.optJSONObject(i);
                                final int choice = scoreObj.optInt("choice");
                                final int scoreValue = scoreObj.optInt("score");
                                scoreMap.put(choice, scoreValue);
                            }
                        }
                        if (choiceArray != null) {
                            for (int i = 0; i < choiceArray.length(); i++) {
                                final JSONObject choiceObj = choiceArray.optJSONObject(i);
                                final String choiceName = optStringOrDefault(choiceObj, "name", null);
                                final int choiceId = choiceObj.optInt("id");
                                final String imageUrl = optStringOrDefault(choiceObj, "imageUrl", null);
                                final PollChoiceModel pollChoiceModel = new PollChoiceModel(imageUrl, choiceName, choiceId);
                                // Only choices that have a score entry are kept. For example,
                                // choices 1, 2 and 3 with scores for 1 and 3 give a two-item list,
                                // and a choice object without an id is matched as id 0.
                                if (scoreMap.get(choiceId) != null) {
                                    pollChoiceModel.score = scoreMap.get(choiceId);
                                    localChoices.add(pollChoiceModel);
                                }
                            }
                        }
                        choices = localChoices;
                        // If winner has no choice key, optInt yields 0, so winningChoice becomes 0
                        // and the winner labels are still copied onto the card below.
                        winningChoice = winner.optInt("choice");
                        pollState = PollState.RESULT;
                    } else {
                        // Reached only when there is no winner; the presence of the result array
                        // alone separates after-voting from before-voting.
                        if (result != null) {
                            choices = parseChoicesWithPercentages(choiceArray, result);
                            pollState = PollState.AFTER_VOTING;
                        } else {
                            choices = parseChoices(choiceArray);
                            pollState = PollState.BEFORE_VOTING;
                        }
                    }
                    // Read in every state, so a user's choice is recorded whether or not results
                    // or a winner exist.
                    final JSONObject userInputObject = data.optJSONObject("userInput");
                    if (userInputObject != null) {
                        userChoice = userInputObject.optInt("choice");
                    } else {
                        userChoice = -1;
                    }
                    // Built only after choices and pollState are final, because both are passed
                    // into the card's constructor.
                    pollCard = new PollCardModel(id, title, label1, label2, label3, successLabel, expire, backgroundImageUrl, choices, pollState, faqId, userChoice);
                    // True only when the winner branch ran and its choice was not -1; the winner
                    // fields are set on the card after construction rather than passed through the
                    // constructor.
                    if (winningChoice != -1) {
                        pollCard.winner = winningChoice;
                        pollCard.losingLabel = losingLabel;
                        pollCard.winningLabel = winningLabel;
                        pollCard.resultBannerTitle = resultBannerTitle;
                        pollCard.losingLabel2 = losingLabel2;
                        pollCard.winningLabel2 = winningLabel2;
                    }
                }
            }
        }

        /**
         * Joins the choice definitions with the result array by id, mapping each result entry's
         * choice to its percentage; later duplicates overwrite earlier ones. Only choices that
         * have a percentage entry are returned. For example, result [{choice:2, percentage:60}]
         * with choices 1 and 2 yields just choice 2 at 60. A null choiceArray gives an empty list,
         * while result must be non-null, which the caller checks first.
         */
        private static List<PollChoiceModel> parseChoicesWithPercentages(JSONArray choiceArray, JSONArray result) {
            final List<PollChoiceModel> localChoices = new ArrayList<>();
            final HashMap<Integer, Integer> percentageMap = new HashMap<>();
            for (int i = 0; i < result.length(); i++) {
                final JSONObject resultObj = result.optJSONObject(i);
                final int choice = resultObj.optInt("choice");
                final int percentage = resultObj.optInt("percentage");
                percentageMap.put(choice, percentage);
            }
            if (choiceArray != null) {
                for (int i = 0; i < choiceArray.length(); i++) {
                    final JSONObject choiceObj = choiceArray.optJSONObject(i);
                    final String choiceName = optStringOrDefault(choiceObj, "name", null);
                    final int choiceId = choiceObj.optInt("id");
                    final String imageUrl = optStringOrDefault(choiceObj, "imageUrl", null);
                    final PollChoiceModel pollChoiceModel = new PollChoiceModel(imageUrl, choiceName, choiceId);
                    if (percentageMap.get(choiceId) != null) {
                        pollChoiceModel.percentage = percentageMap.get(choiceId);
                        localChoices.add(pollChoiceModel);
                    }
                }
            }
            return localChoices;
        }

        /**
         * Builds one model per choice entry with no score or percentage and keeps every entry; a
         * null array gives an empty list.
         */
        private static List<PollChoiceModel> parseChoices(JSONArray choiceArray) {
            final List<PollChoiceModel> localChoices = new ArrayList<>();
            if (choiceArray != null) {
                for (int i = 0; i < choiceArray.length(); i++) {
                    final JSONObject choiceObj = choiceArray.optJSONObject(i);
                    final String choiceName = optStringOrDefault(choiceObj, "name", null);
                    final int choiceId = choiceObj.optInt("id");
                    final String imageUrl = optStringOrDefault(choiceObj, "imageUrl", null);
                    final PollChoiceModel pollChoiceModel = new PollChoiceModel(imageUrl, choiceName, choiceId);
                    localChoices.add(pollChoiceModel);
                }
            }
            return localChoices;
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    /**
     * Raw ResultParser subtype whose doParse reads the top-level JSON object from the result
     * context and wraps it in a CurrentPollResponse.
     */
    public static final class CurrentPollLoader extends ResultParser {

        public CurrentPollLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            final JSONObject jsonObject = context.getJsonObject();
            return new CurrentPollResponse(jsonObject);
        }
    }
}
