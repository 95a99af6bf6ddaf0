package com.alsabex.selfcare.core.support;

import android.app.ActivityManager;
import android.content.Context;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.model.items.AgentMessage;
import com.zopim.android.sdk.model.items.RowItem;

import java.util.Map;
import java.util.TreeMap;

/**
 * Watches chat items and raises a notification when an agent's message arrives while the app is in
 * the background.
 */
public final class SupportManager$1 extends ChatItemsObserver {
    final SupportManager this$0;

    public SupportManager$1(SupportManager supportManager, Context context) {
        super(context);
        this.this$0 = supportManager;
    }

    @Override
    public final void updateChatItems(TreeMap<String, RowItem> treeMap) {
        // The TreeMap is ordered by key, so the last entry is taken as the newest chat row; an
        // empty map returns null and nothing happens.
        Map.Entry<String, RowItem> lastEntry = treeMap.lastEntry();
        if (lastEntry != null && (lastEntry.getValue() instanceof AgentMessage)) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(runningAppProcessInfo);
            // Only notify when the app is not in the foreground.
            if (runningAppProcessInfo.importance != 100) {
                AgentMessage agentMessage = (AgentMessage) lastEntry.getValue();
                String message = agentMessage.getMessage();
                String displayName = agentMessage.getDisplayName();
                // The agent's display name fills the title's format argument.
                String title = AmApplication.getInstance().getString(R.string.live_chat_notification_title, new Object[]{displayName});
                SupportManager.showLiveChatNotification(title, message);
            }
        }
    }
}
