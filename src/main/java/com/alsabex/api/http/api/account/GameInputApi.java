/*
 * Sends a player's choice for a game as a POST whose path carries the game id and whose body
 * carries the choice. GameInputRequest takes both values from a PollCardPosition when it is built.
 * createParser hands the reply to GameInputCall, which returns a GameInputResponse with no fields,
 * so a caller learns only whether the call went through.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.PollCardPosition;

public final class GameInputApi {

    @RequestOptions(method = HttpMethodType.POST, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class GameInputRequest extends ApiRequest<GameInputResponse> {
        int choice;
        String gameId;

        public GameInputRequest(PollCardPosition position) {
            // choice starts at 0 and gameId stays unset unless a position, and a poll card on it,
            // are given. With no position the request carries choice 0.
            this.choice = 0;
            if (position != null) {
                this.choice = position.position;
                if (position.pollCard != null) {
                    this.gameId = position.pollCard.gameID;
                }
            }
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            // The game id is placed inside the path. For example, id abc gives game/abc/input/.
            return "game/" + this.gameId + "/input/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // Only the choice goes in the body, because the game id already travels in the path.
            serializer.put("choice", this.choice);
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<GameInputResponse> createParser(JsonHttpResult context) {
            return new GameInputCall(context);
        }
    }

    public static final class GameInputResponse extends BaseResponse {
        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class GameInputCall extends ResultParser<GameInputResponse> {
        public GameInputCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final GameInputResponse doParse() throws Exception {
            // The reply's JSON object is fetched, but none of its content is read. The response
            // that follows carries no data.
            this.context.getJsonObject();
            return new GameInputResponse();
        }
    }
}
