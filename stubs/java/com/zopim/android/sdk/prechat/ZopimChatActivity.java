/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.prechat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zopim.android.sdk.api.Chat;

/**
 * The chat screen. On creation it opens a local chat, hands it to {@link #onChatLoaded(Chat)} and
 * then calls {@link #onChatInitialized()}; {@link #onChatEnded()} is for the end of a chat.
 */
public class ZopimChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onChatLoaded(new LocalChat());
        onChatInitialized();
    }

    public void onChatLoaded(Chat chat) {
    }

    public void onChatInitialized() {
    }

    public void onChatEnded() {
    }

    /**
     * A chat kept on this device: it runs until ended.
     */
    private static final class LocalChat implements Chat {

        private boolean ended;

        @Override
        public synchronized boolean hasEnded() {
            return ended;
        }

        @Override
        public synchronized void endChat() {
            ended = true;
        }
    }
}
