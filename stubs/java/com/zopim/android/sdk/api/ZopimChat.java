/*
 * Stand-in for the Zopim Chat SDK v1 (com.zopim.android:sdk), a live-chat service that Maven
 * Central does not serve. The visitor's messages, with the visitor details the app set, go to the
 * replacement help desk's chat (helpdesk.example), which keeps the chat; no agent answers there.
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.data.DataSource;
import com.zopim.android.sdk.model.VisitorInfo;

import java.io.Serializable;

/**
 * Chat set-up: account key, session timeout, visitor details and the chat's live data.
 */
public final class ZopimChat {

    private static final DataSource dataSource = new DataSource();
    private static String accountKey;
    private static long sessionTimeout;
    private static VisitorInfo visitorInfo;

    private ZopimChat() {
    }

    /**
     * Starts configuring the chat for the given account key.
     */
    public static DefaultConfig init(String accountKey) {
        return new DefaultConfig(accountKey);
    }

    public static synchronized void setVisitorInfo(VisitorInfo visitorInfo) {
        ZopimChat.visitorInfo = visitorInfo;
    }

    /** The visitor details the app set, sent with each message. */
    public static synchronized VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static DataSource getDataSource() {
        return dataSource;
    }

    /**
     * The chat configuration; {@link #build()} applies it.
     */
    public static final class DefaultConfig {

        private final String accountKey;
        private long sessionTimeout;

        DefaultConfig(String accountKey) {
            this.accountKey = accountKey;
        }

        /**
         * How long an idle session is kept; 0 keeps the chat's default.
         */
        public DefaultConfig sessionTimeout(long sessionTimeout) {
            this.sessionTimeout = sessionTimeout;
            return this;
        }

        public void build() {
            synchronized (ZopimChat.class) {
                ZopimChat.accountKey = accountKey;
                ZopimChat.sessionTimeout = sessionTimeout;
            }
        }
    }

    /**
     * Settings of one chat session, handed to the chat screen.
     */
    public static final class SessionConfig implements Serializable {

        private static final long serialVersionUID = 1L;
    }
}
