/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.model;

/**
 * The connection to the chat server.
 */
public final class Connection {

    private final Status status;

    public Connection(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Connection states.
     */
    public enum Status {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }
}
