/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.api;

/**
 * A chat session.
 */
public interface Chat {

    boolean hasEnded();

    void endChat();
}
