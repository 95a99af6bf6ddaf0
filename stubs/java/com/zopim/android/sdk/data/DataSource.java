/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.data;

import com.zopim.android.sdk.data.observers.AgentsObserver;
import com.zopim.android.sdk.data.observers.ChatLogObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The chat's live data, watched through observers.
 */
public final class DataSource {

    private final Set<AgentsObserver> agentsObservers = new CopyOnWriteArraySet<>();
    private final Set<ChatLogObserver> chatLogObservers = new CopyOnWriteArraySet<>();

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
}
