/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.data;

import com.zopim.android.sdk.data.observers.AgentsObserver;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The chat's live data, watched through observers: the chat log, which the visitor's messages
 * join.
 */
public final class DataSource {

    private final Set<AgentsObserver> agentsObservers = new CopyOnWriteArraySet<>();
    private final Set<ChatLogObserver> chatLogObservers = new CopyOnWriteArraySet<>();
    private final Set<ChatItemsObserver> chatItemsObservers = new CopyOnWriteArraySet<>();
    private final LinkedHashMap<String, ChatLog> chatLog = new LinkedHashMap<>();

    public void addAgentsObserver(AgentsObserver observer) {
        agentsObservers.add(observer);
    }

    public void deleteAgentsObserver(AgentsObserver observer) {
        agentsObservers.remove(observer);
    }

    public void addChatLogObserver(ChatLogObserver observer) {
        chatLogObservers.add(observer);
    }

    public void deleteChatLogObserver(ChatLogObserver observer) {
        chatLogObservers.remove(observer);
    }

    /** Chat rows come from agents, and none joins this local chat, so these are never told. */
    public void addChatItemsObserver(ChatItemsObserver observer) {
        chatItemsObservers.add(observer);
    }

    /** The chat log so far, in order. */
    public synchronized LinkedHashMap<String, ChatLog> getChatLog() {
        return new LinkedHashMap<>(chatLog);
    }

    /** Adds the visitor's message to the chat log and tells the chat-log observers. */
    public void sendMessage(String message) {
        LinkedHashMap<String, ChatLog> log;
        synchronized (this) {
            long now = System.currentTimeMillis();
            chatLog.put(now + "." + chatLog.size(), new ChatLog(ChatLog.Type.CHAT_MSG_VISITOR, now, message));
            log = new LinkedHashMap<>(chatLog);
        }
        for (ChatLogObserver observer : chatLogObservers) {
            observer.update(log);
        }
    }
}
