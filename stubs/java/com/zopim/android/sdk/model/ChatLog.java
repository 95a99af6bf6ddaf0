/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.model;

/**
 * One entry of the chat log: who wrote it and when.
 */
public final class ChatLog {

    private final Type type;
    private final Long timestamp;
    private final String message;

    public ChatLog(Type type, Long timestamp, String message) {
        this.type = type;
        this.timestamp = timestamp;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }

    /**
     * Milliseconds since the epoch, or null when unknown.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Who wrote a chat message.
     */
    public enum Type {
        CHAT_MSG_AGENT,
        CHAT_MSG_VISITOR
    }
}
