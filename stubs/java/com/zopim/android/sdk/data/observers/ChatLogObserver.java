/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.data.observers;

import com.zopim.android.sdk.model.ChatLog;

import java.util.LinkedHashMap;

/**
 * Told the chat log, in order, whenever it changes.
 */
public abstract class ChatLogObserver {

    public abstract void update(LinkedHashMap<String, ChatLog> chatLog);
}
