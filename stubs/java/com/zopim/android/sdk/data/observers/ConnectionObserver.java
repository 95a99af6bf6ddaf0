/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.data.observers;

import com.zopim.android.sdk.model.Connection;

/**
 * Told the connection whenever its status changes.
 */
public abstract class ConnectionObserver {

    public abstract void update(Connection connection);
}
