/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. The visitor's messages, with the visitor details the app set, go to the
 * replacement help desk's chat (helpdesk.example), which keeps the chat; no agent answers there.
 */
package com.zopim.android.sdk.api;

/**
 * A chat session.
 */
public interface Chat {

    boolean hasEnded();

    void endChat();
}
