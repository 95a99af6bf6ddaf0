package com.alsabex.selfcare.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.prefs.SpecialEventDetails;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.support.SupportChatManager;
import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;
import com.zopim.android.sdk.widget.ChatWidgetService;

/**
 * Live chat screen, extending the Zopim SDK's chat activity.
 **/
public class CustomChatActivity extends ZopimChatActivity {

    private static final String TAG = CustomChatActivity.class.getCanonicalName();

    private Chat chat;

    /**
     * Opens the chat screen with the given session config.
     *
     * @param context instance can be an activity/context starting the zopim chat screen
     */
    public static void start(Context context, ZopimChat.SessionConfig config) {
        Intent intent = new Intent(context, CustomChatActivity.class);
        intent.putExtra("CHAT_CONFIG", config);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        /**
         * The line below is so that it doesnt show it in the notification bar.
         * */
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("LiveChatNotification", 54832428);
    }

    /**
     * Styles the toolbar of the chat screen
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // call the super
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.ncl_colorAccent));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        }

        // initialise the special event helper class (updates the activity specials)
        new SpecialEventDetails(getApplicationContext());
    }

    /**
     * Starts a new session state and registers the chat observers
     */
    @Override
    public void onChatInitialized() {
        super.onChatInitialized();

        SupportChatManager scm = SupportChatManager.getInstance();
        // Each chat initialisation replaces the shared session state with a new one before
        // observers start reporting.
        scm.sessionState = scm.new ChatSessionState();
        ZopimChat.getDataSource().addAgentsObserver(scm.agentsObserver);
        ZopimChat.getDataSource().addChatLogObserver(scm.chatLogObserver);

        AppLogger.logDebug(TAG,"Jordan onChatInitialized");
    }

    @Override
    public void onPause() {
        super.onPause();

        // if this activity is finishing and the chat isnt active
        if (!SupportChatManager.getInstance().isChatActive() && isFinishing()) {

            // The chat reference stays null until onChatLoaded has run.
            if (chat != null && !chat.hasEnded()) {
                chat.endChat();
            }

            stopService(new Intent(this, ChatWidgetService.class));
        }
    }

    @Override
    public void onChatLoaded(Chat chat) {
        this.chat = chat;

        // The loaded chat is shared with the support manager so other code can reach the same
        // session.
        SupportChatManager.getInstance().chat = this.chat;
    }

    /**
     * Custom chat on end of chat habndler
     */
    @Override
    public void onChatEnded() {

        AppLogger.logDebug(TAG,"Jordan onChatEnded");

        super.onChatEnded();

        // The controller is told only when a chat was active, while the session is always ended
        // and the screen closed.
        if (SupportChatManager.getInstance().isChatActive()){
            AmApplication.getControllerService().getControllers().getSeptenaryLayer().recordSessionStart();
        }
        SupportChatManager.getInstance().endSession();
        this.finish();
    }
}
