/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. No chat server is reached: a chat opens locally and no agent joins.
 */
package com.zopim.android.sdk.prechat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.ChatLog;

/**
 * The chat screen: the chat log, a message field and a Send button that adds the visitor's message
 * to the log. On creation it opens a local chat, hands it to {@link #onChatLoaded(Chat)} and then
 * calls {@link #onChatInitialized()}; {@link #onChatEnded()} is for the end of a chat.
 */
public class ZopimChatActivity extends AppCompatActivity {

    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        log = new TextView(this);
        final EditText message = new EditText(this);
        message.setHint("Type a message");
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.getText().toString().trim().length() > 0) {
                    ZopimChat.getDataSource().sendMessage(message.getText().toString().trim());
                    message.setText("");
                    showLog();
                }
            }
        });
        screen.addView(log);
        screen.addView(message);
        screen.addView(send);
        setContentView(screen);
        showLog();
        onChatLoaded(new LocalChat());
        onChatInitialized();
    }

    private void showLog() {
        StringBuilder text = new StringBuilder("Chat started: an agent will join you.");
        for (ChatLog entry : ZopimChat.getDataSource().getChatLog().values()) {
            text.append("\n").append(entry.getType() == ChatLog.Type.CHAT_MSG_VISITOR ? "You: " : "Agent: ").append(entry.getMessage());
        }
        log.setText(text);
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
