/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that keeps a chat going while its screen is closed; nothing runs in it here.
 */
public final class ChatWidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
