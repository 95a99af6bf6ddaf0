/*
 * Tracks one live-chat exchange through the Zopim chat SDK and reports how long the agent took to
 * answer. Once sessionState is set, chatLogObserver records the first visitor message and the
 * first agent message it finds. When both are seen, it removes the agents and chat-log observers
 * and passes the response time in seconds, capped at 180, to chatService.onTimestamp.
 * agentsObserver calls chatService.onStop when the agent map becomes empty. The one instance is
 * shared across the app, so sessionState is the state that every caller and observer reads.
 */
package com.alsabex.selfcare.ui.support;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.logging.AppLogger;
import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.data.observers.AccountObserver;
import com.zopim.android.sdk.data.observers.AgentsObserver;
import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.data.observers.ConnectionObserver;
import com.zopim.android.sdk.model.Account;
import com.zopim.android.sdk.model.Agent;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.Connection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SupportChatManager {

    private static final String TAG = "com.alsabex.selfcare.ui.support.b";

    /**
     * Taken from the analytics controller when the instance is built; every report this class
     * makes goes through it.
     */
    public ControllerCallbacks chatService;

    /**
     * Holds the latest account pushed to accountObserver; connectionObserver clears it whenever
     * the connection is neither CONNECTED nor CONNECTING.
     */
    private Account account;

    /**
     * Stays null until a caller assigns it. While it is null, chat-log updates are ignored and
     * isChatActive returns false; endSession sets it back to null.
     */
    public ChatSessionState sessionState;

    public Chat chat;

    /**
     * Private constructor for singleton
     */
    private SupportChatManager() {
        // Runs once, on the first getInstance call, so the application's controller service must
        // already be available by then.
        chatService = AmApplication.getControllerService().getControllers().getAnalytics();
    }

    public static SupportChatManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initialises this holder class only when getInstance first touches it, so exactly one
     * instance is created, lazily and without explicit locking.
     */
    static final class InstanceHolder {

        private static final SupportChatManager instance = new SupportChatManager();

    }

    private AccountObserver accountObserver = new AccountObserver() {
        @Override
        public void update(Account jabberAccount) {
            account = jabberAccount;
        }
    };

    private ConnectionObserver connectionObserver = new ConnectionObserver() {
        @Override
        public void update(Connection connection) {
            Connection.Status status = connection.getStatus();
            if (status == Connection.Status.CONNECTED ||
                    status == Connection.Status.CONNECTING) {
                // OK
            } else {
                account = null;
            }
        }
    };

    /**
     * Progress of one exchange: in the shown code each flag only changes from false to true, and
     * each timestamp comes from the message that set its flag.
     */
    public final class ChatSessionState {
        boolean visitorReplied;

        boolean agentReplied;

        long visitorTimestamp;

        long agentTimestamp;

        /**
         * Stays true until both a visitor message and an agent message have been recorded; with
         * only one side seen, it is still true.
         */
        public final boolean isAwaitingResponse() {
            return !visitorReplied || !agentReplied;
        }
    }

    /**
     * An empty agent map triggers chatService.onStop; any non-empty update does nothing.
     */
    public AgentsObserver agentsObserver = new AgentsObserver() {
        @Override
        public void update(Map<String, Agent> agents) {
            if (agents.isEmpty()){

            chatService.onStop();
        }
    }
    };

    /**
     * Unlike isAwaitingResponse, a single message from either side is enough here.
     */
    public final boolean isChatActive() {
        return sessionState != null && (sessionState.visitorReplied || sessionState.agentReplied);
    }

    public ChatLogObserver chatLogObserver = new ChatLogObserver() {
        @Override
        public void update(LinkedHashMap<String, ChatLog> chats) {

            AppLogger.logDebug(TAG, "Rowan ChatLogObserver : update received");
            // Updates are handled only while a session exists and at least one side is still
            // unrecorded, so once both are captured, later updates do nothing.
            if ((sessionState != null) && (sessionState.isAwaitingResponse())) {
                // Copied once so both scans below walk the same snapshot in the map's iteration
                // order.
                ArrayList<ChatLog> chatLogs = new ArrayList<>(chats.values());
                ChatLog latestChatLog;

                if (sessionState != null && !sessionState.visitorReplied) {
                    latestChatLog = null;
                    // Takes the first visitor message in iteration order and stops, so later
                    // visitor messages never replace it.
                    for (ChatLog chatLog : chatLogs) {
                        if (chatLog.getType() == ChatLog.Type.CHAT_MSG_VISITOR) {
                            latestChatLog = chatLog;
                            break;
                        }
                    }
                    if (latestChatLog != null) {
                        AppLogger.logDebug(TAG, "Rowan ChatLogObserver : visitor update received");
                        sessionState.visitorReplied = true;
                        Long timestamp = latestChatLog.getTimestamp();
                        // A missing timestamp is stored as 0.
                        sessionState.visitorTimestamp = timestamp != null ? timestamp : 0;                    }
                }
                if (sessionState != null && !sessionState.agentReplied) {
                    latestChatLog = null;
                    // Same scan for the agent side: the first agent message in iteration order
                    // wins.
                    for (ChatLog chatLog : chatLogs) {
                        if (chatLog.getType() == ChatLog.Type.CHAT_MSG_AGENT) {
                            latestChatLog = chatLog;
                            break;
                        }
                    }
                    if (latestChatLog != null) {
                        AppLogger.logDebug(TAG, "Rowan ChatLogObserver : agent update received");
                        sessionState.agentReplied = true;
                        Long timestamp = latestChatLog.getTimestamp();
                        sessionState.agentTimestamp = timestamp != null ? timestamp : 0;
                    }
                }
                // Reached once both sides are recorded; the observers are detached first, so no
                // more chat-log updates arrive.
                if (sessionState != null && !sessionState.isAwaitingResponse()) {
                    removeObservers();
                    long responseTime = 0;

                    // Only an agent timestamp later than the visitor's gives a positive time; if
                    // the agent message is stamped at or before the visitor's, responseTime stays
                    // 0 and nothing is reported.
                    if ((sessionState != null) && (sessionState.agentTimestamp > sessionState.visitorTimestamp)) {
                        responseTime = sessionState.agentTimestamp - sessionState.visitorTimestamp;
                    }
                    if (responseTime > 0) {
                        // Converts milliseconds to whole seconds by integer division: a visitor
                        // stamp of 1000 and an agent stamp of 46500 give 45500 ms, which becomes
                        // 45.
                        responseTime = responseTime / 1000;

                        AppLogger.logDebug(TAG,
                                "Rowan onAgentResponseTimeAvailable : Response Time is: " + responseTime + " secs");
                        //if Livechat takes more then 180 sec, log it as 180
                        if (responseTime > 180) {
                            // For example, 200000 ms becomes 200 seconds above and is reported as
                            // 180.
                            responseTime = 180;
                        }
                        chatService.onTimestamp(responseTime);
                    }
                }
            }
        }
    };

    /**
     * Detaches only the agents and chat-log observers from the ZopimChat data source;
     * accountObserver and connectionObserver are not touched here.
     */
    private void removeObservers() {
        ZopimChat.getDataSource().deleteAgentsObserver(agentsObserver);
        ZopimChat.getDataSource().deleteChatLogObserver(chatLogObserver);
    }

    /**
     * Detaching before clearing the state stops further updates; even if one arrived,
     * chatLogObserver ignores updates while sessionState is null.
     */
    public final void endSession() {
        removeObservers();
        sessionState = null;
    }

    public final void sendMessage(String message) {
        chatService.onMessage(message);
    }

    public final void stopWaitingForAgent() {
        chatService.onDestroy();
    }

}
