/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. The visitor's messages, with the visitor details the app set, go to the
 * replacement help desk's chat (helpdesk.example), which keeps the chat; no agent answers there.
 */
package com.zopim.android.sdk.data.observers;

import android.content.Context;

import com.zopim.android.sdk.model.items.RowItem;

import java.util.TreeMap;

/**
 * Told the chat's rows, in key order, whenever they change.
 */
public abstract class ChatItemsObserver {

    protected final Context context;

    public ChatItemsObserver(Context context) {
        this.context = context;
    }

    public abstract void updateChatItems(TreeMap<String, RowItem> chatItems);
}
