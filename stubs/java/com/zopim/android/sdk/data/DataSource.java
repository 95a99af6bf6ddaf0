/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. The visitor's messages, with the visitor details the app set, go to the
 * replacement help desk's chat (helpdesk.example), which keeps the chat; no agent answers there.
 */
package com.zopim.android.sdk.data;

import android.os.Handler;
import android.os.Looper;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.data.observers.AgentsObserver;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.data.observers.ChatLogObserver;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.model.items.AgentMessage;
import com.zopim.android.sdk.model.items.RowItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The chat's live data, watched through observers: the chat log and the chat's rows, as the chat
 * server (the replacement help desk's chat, helpdesk.example) holds them. Each visitor message is
 * sent there with the visitor details the app set; the chat the server answers replaces the log
 * and the rows, and the observers are told on the main looper.
 */
public final class DataSource {

    private static final String CHATS = "https://helpdesk.example/api/v2/chats.json";

    private final Set<AgentsObserver> agentsObservers = new CopyOnWriteArraySet<>();
    private final Set<ChatLogObserver> chatLogObservers = new CopyOnWriteArraySet<>();
    private final Set<ChatItemsObserver> chatItemsObservers = new CopyOnWriteArraySet<>();
    private final LinkedHashMap<String, ChatLog> chatLog = new LinkedHashMap<>();
    private final TreeMap<String, RowItem> chatItems = new TreeMap<>();
    /** The server's id of this chat; null until the first message starts one. */
    private String chatId;

    public void addAgentsObserver(AgentsObserver observer) {
        agentsObservers.add(observer);
    }

    public void deleteAgentsObserver(AgentsObserver observer) {
        agentsObservers.remove(observer);
    }

    public void addChatLogObserver(ChatLogObserver observer) {
        chatLogObservers.add(observer);
    }

    public void deleteChatLogObserver(ChatLogObserver observer) {
        chatLogObservers.remove(observer);
    }

    /** Told the chat's rows (agents' and the visitor's messages) whenever the server's chat changes. */
    public void addChatItemsObserver(ChatItemsObserver observer) {
        chatItemsObservers.add(observer);
    }

    /** The chat log so far, in order. */
    public synchronized LinkedHashMap<String, ChatLog> getChatLog() {
        return new LinkedHashMap<>(chatLog);
    }

    /** Sends the visitor's message to the chat server, on a thread of its own. */
    public void sendMessage(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VisitorInfo visitor = ZopimChat.getVisitorInfo();
                    JSONObject body = new JSONObject().put("message", message).put("chat_id", chatId())
                            .put("visitor", new JSONObject().put("name", visitor.getName())
                                    .put("email", visitor.getEmail()).put("phone", visitor.getPhoneNumber()));
                    HttpURLConnection connection = (HttpURLConnection) new URL(CHATS).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                        update(new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("chat"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    System.err.println("Chat message not sent: " + e);
                }
            }
        }, "DataSource").start();
    }

    private synchronized String chatId() {
        return chatId;
    }

    /** Takes the server's chat as the log and the rows, then tells the observers. */
    private void update(JSONObject chat) throws org.json.JSONException {
        final LinkedHashMap<String, ChatLog> log;
        final TreeMap<String, RowItem> items;
        synchronized (this) {
            chatId = chat.getString("id");
            chatLog.clear();
            chatItems.clear();
            JSONArray messages = chat.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject entry = messages.getJSONObject(i);
                boolean agent = "agent".equals(entry.getString("from"));
                String key = String.format(Locale.US, "%020d.%05d", entry.getLong("timestamp"), i);
                chatLog.put(key, new ChatLog(agent ? ChatLog.Type.CHAT_MSG_AGENT : ChatLog.Type.CHAT_MSG_VISITOR,
                        entry.getLong("timestamp"), entry.getString("message")));
                chatItems.put(key, agent ? new AgentMessage(entry.optString("name"), entry.getString("message"))
                        : new VisitorMessage());
            }
            log = new LinkedHashMap<>(chatLog);
            items = new TreeMap<>(chatItems);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ChatLogObserver observer : chatLogObservers) {
                    observer.update(log);
                }
                for (ChatItemsObserver observer : chatItemsObservers) {
                    observer.updateChatItems(items);
                }
            }
        });
    }

    /** A chat row with a visitor's message. */
    private static final class VisitorMessage extends RowItem {
    }
}
