/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. The visitor's messages, with the visitor details the app set, go to the
 * replacement help desk's chat (helpdesk.example), which keeps the chat; no agent answers there.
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
import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;

import java.util.LinkedHashMap;

/**
 * The chat screen: the chat log as the chat server holds it, a message field and a Send button that
 * sends the visitor's message there. On creation it opens a chat session, hands it to
 * {@link #onChatLoaded(Chat)} and then calls {@link #onChatInitialized()}; {@link #onChatEnded()} is
 * for the end of a chat.
 */
public class ZopimChatActivity extends AppCompatActivity {

    private TextView log;
    private final ChatLogObserver logShown = new ChatLogObserver() {
        @Override
        public void update(LinkedHashMap<String, ChatLog> chatLog) {
            showLog();
        }
    };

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
                }
            }
        });
        screen.addView(log);
        screen.addView(message);
        screen.addView(send);
        setContentView(screen);
        showLog();
        ZopimChat.getDataSource().addChatLogObserver(logShown);
        onChatLoaded(new ChatSession());
        onChatInitialized();
    }

    @Override
    protected void onDestroy() {
        ZopimChat.getDataSource().deleteChatLogObserver(logShown);
        super.onDestroy();
    }

    private void showLog() {
        StringBuilder text = new StringBuilder();
        for (ChatLog entry : ZopimChat.getDataSource().getChatLog().values()) {
            text.append(text.length() > 0 ? "\n" : "").append(entry.getType() == ChatLog.Type.CHAT_MSG_VISITOR ? "You: " : "Agent: ").append(entry.getMessage());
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
     * A chat session: it runs until ended.
     */
    private static final class ChatSession implements Chat {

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
