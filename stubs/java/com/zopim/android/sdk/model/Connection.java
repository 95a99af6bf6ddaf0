/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. The visitor's messages, with the visitor details the app set, go to the
 * replacement help desk's chat (helpdesk.example), which keeps the chat; no agent answers there.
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
