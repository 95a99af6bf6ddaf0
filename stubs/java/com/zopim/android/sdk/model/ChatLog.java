/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. The visitor's messages, with the visitor details the app set, go to the
 * replacement help desk's chat (helpdesk.example), which keeps the chat; no agent answers there.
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
