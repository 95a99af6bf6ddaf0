/*
 * Singleton that links the signed-in user to live chat (ZopimChat) and the Zendesk help center,
 * opens help-center screens, and posts a notification when an agent replies while the app is not
 * in the foreground. init() starts chat with the configured key, registers chatItemsObserver and
 * configures ZendeskConfig, which the search and article calls then use. showLiveChatNotification
 * and deleteSavedMessagesOnLogout share the tag "LiveChatNotification" and id 54832428, so both
 * must change together.
 */
package com.alsabex.selfcare.core.support;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsabex.api.util.FeedbackPlayer;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.faq.article.ArticleActivity;
import com.alsabex.selfcare.faq.category.CategoryActivity;
import com.alsabex.selfcare.faq.section.SectionActivity;
import com.alsabex.selfcare.ui.activity.CustomRequestActivity;
import com.alsabex.selfcare.ui.activity.CustomViewArticleActivity;
import com.alsabex.selfcare.ui.activity.LaunchActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.HelpCenterSearch;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.DeviceInfo;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.FileUtils;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.model.items.AgentMessage;
import com.zopim.android.sdk.model.items.RowItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class SupportManager implements SupportCallbacks {
    /**
     * Read once when the class loads; later changes to ServerConfig.loggingEnabled are not seen.
     */
    public static final boolean debug = ServerConfig.loggingEnabled;
    /**
     * Initialisers run in declaration order, so this is set before chatItemsObserver below is
     * built with it and before the constructor creates the preference stores.
     */
    public Context context = AmApplication.getAppContext();
    public ContextProvider listener;
    public final UserPreferences accountStore;
    public final CredentialsPreferences profileStore;

    public final ChatItemsObserver chatItemsObserver = new ChatItemsObserver(context) {
        @Override
        public final void updateChatItems(TreeMap<String, RowItem> treeMap) {
            // lastEntry() is the highest key; an empty map gives null and nothing happens, and
            // only the newest item decides whether to notify.
            Map.Entry<String, RowItem> lastEntry = treeMap.lastEntry();
            if (lastEntry != null && (lastEntry.getValue() instanceof AgentMessage)) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                // getMyMemoryState fills the info for this process; 100 is IMPORTANCE_FOREGROUND,
                // so a process that is only visible (200) still posts the notification.
                ActivityManager.getMyMemoryState(runningAppProcessInfo);
                // Only notify when the app is not in the foreground.
                if (runningAppProcessInfo.importance != 100) {
                    AgentMessage agentMessage = (AgentMessage) lastEntry.getValue();
                    String message = agentMessage.getMessage();
                    String displayName = agentMessage.getDisplayName();
                    String title = AmApplication.getInstance().getString(R.string.live_chat_notification_title, new Object[]{displayName});
                    showLiveChatNotification(title, message);
                }
            }
        }
    };

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and class initialisation
     * ensures it is built exactly once even with concurrent callers.
     */
    private static final class SingletonHolder {
        private static final SupportManager INSTANCE = new SupportManager();
    }

    SupportManager(byte b) {
        this();
    }

    public static SupportManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * init() later reads the user's e-mail, name and phone from these two stores.
     */
    private SupportManager() {
        this.profileStore = new CredentialsPreferences(this.context);
        this.accountStore = new UserPreferences(this.context);
    }

    /**
     * A timeout of 0 keeps the chat SDK's default session timeout; any other value goes to
     * sessionTimeout. Profile values are read when init runs, so later profile edits reach chat
     * and the help center only after another call.
     */
    public final void init(int timeout) {
        if (timeout == 0) {
            ZopimChat.init(ServerConfig.activeKey).build();
        } else {
            ZopimChat.init(ServerConfig.activeKey).sessionTimeout(timeout).build();
        }
        ZopimChat.getDataSource().addChatItemsObserver(chatItemsObserver);
        ZendeskConfig.INSTANCE.init(context, ServerConfig.baseDomain, ServerConfig.activeHost, ServerConfig.privacyUrl);
        // The same e-mail and name go to both the chat visitor info and the help-center identity;
        // the phone goes only to chat.
        VisitorInfo.Builder builder = new VisitorInfo.Builder().email(accountStore.getUserEmail());
        builder.name(accountStore.getFullName());
        builder.phoneNumber(profileStore.getNormalizedPhoneNumber());
        ZopimChat.setVisitorInfo(builder.build());
        Identity build = new AnonymousIdentity.Builder().withEmailIdentifier(accountStore.getUserEmail()).withNameIdentifier(accountStore.getFullName()).build();
        ZendeskConfig.INSTANCE.setIdentity(build);
        ZendeskConfig.INSTANCE.setCustomFields(buildCustomFields());
    }

    /**
     * Searches the help center for the query and hands the articles found to the callback.
     */
    public final void getHelpCenter(String query, final ArticleSearchCallback callback) {
        HelpCenterSearch search = new HelpCenterSearch.Builder().withQuery(query).build();
        // A null callback is allowed: the search still runs and its result is dropped, and errors
        // are logged either way.
        ZendeskConfig.INSTANCE.provider().helpCenterProvider().searchArticles(search, new ZendeskCallback<List<SearchArticle>>() {
            @Override
            public final void onSuccess(List<SearchArticle> list) {
                if (callback != null) {
                    callback.onResults(list);
                }
            }

            @Override
            public final void onError(ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError();
                }
                AppLogger.logDebug("ZendeskManager", "Not able to load searched articles");
            }
        });
    }

    /**
     * Ids of 0 or below do nothing and no callback fires. On success the callback is told before
     * the article screen starts with the given context; on error a short toast (0 is
     * Toast.LENGTH_SHORT) follows the callback.
     */
    public final void openArticle(final Context context, long articleId, final ArticleViewCallback articleViewCallback) {
        if (articleId > 0) {
            ZendeskConfig.INSTANCE.provider().helpCenterProvider().getArticle(articleId, new ZendeskCallback<Article>() {
                @Override
                public final void onSuccess(Article article) {
                    if (articleViewCallback != null) {
                        articleViewCallback.onArticleLoaded();
                    }
                    CustomViewArticleActivity.start(context, article);
                }

                @Override
                public final void onError(ErrorResponse errorResponse) {
                    if (articleViewCallback != null) {
                        articleViewCallback.onArticleError();
                    }
                    Toast.makeText(context, "Not able to load article", 0).show();
                }
            });
        }
    }

    /**
     * Picks the screen from which id is present, category first: a category id opens
     * SectionActivity, else a section id opens ArticleActivity, else CategoryActivity. A failed
     * parse or a negative value leaves nothing opened, with no fallback to the section id; e.g.
     * categoryId "12" opens category 12 while "abc" opens nothing.
     */
    public static void openHelpCenter(Context context, String categoryId, String sectionId) {
        // Stays empty when isNonCircles() is true, otherwise the lowercased user type; only the
        // section path passes it on.
        String labelName = "";
        if (!CredentialsPreferences.getInstance().isNonCircles()) {
            labelName = CredentialsPreferences.getInstance().getUserType().toLowerCase();
        }
        boolean hasCategory = !TextUtils.isEmpty(categoryId);
        boolean hasSection = !TextUtils.isEmpty(sectionId);
        long id = -1;
        if (hasCategory) {
            try {
                id = Long.parseLong(categoryId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (id >= 0) {
                Intent intent = new Intent(context, SectionActivity.class);
                intent.putExtra("categoryId", id);
                context.startActivity(intent);
            }
        } else if (hasSection) {
            try {
                id = Long.parseLong(sectionId);
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
            if (id >= 0) {
                Intent intent2 = new Intent(context, ArticleActivity.class);
                intent2.putExtra("labelName", labelName);
                intent2.putExtra("sectionId", id);
                context.startActivity(intent2);
            }
        } else {
            context.startActivity(new Intent(context, CategoryActivity.class));
        }
    }

    /**
     * Exceptions from startActivity, such as ActivityNotFoundException, are printed and swallowed,
     * so the caller gets no signal.
     */
    public static void openCustomRequest(Context context) {
        try {
            context.startActivity(new Intent(context, CustomRequestActivity.class));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final synchronized void setListener(ContextProvider contextProvider) {
        this.listener = contextProvider;
    }

    /**
     * Clears only if the given provider is still the current one, so a late clear from an old
     * screen leaves a newer provider in place.
     */
    public final synchronized void clearListener(ContextProvider contextProvider) {
        if (this.listener == contextProvider) {
            this.listener = null;
        }
    }

    /**
     * Builds five ticket custom fields keyed by numeric field ids: app version, OS and API level,
     * model/name/manufacturer, memory in use from the SDK device map, and free space on the data
     * partition.
     */
    private List<CustomField> buildCustomFields() {
        Map deviceInfo = new DeviceInfo(this.context).getDeviceInfoAsMapForMetaData();
        // The version is a fixed literal, so it does not follow the installed package version.
        String versionField = String.format(Locale.US, "version_%s", new Object[]{"1.0.13-discover.0"});
        String osField = String.format(Locale.US, "Android %s, Version %s", new Object[]{deviceInfo.get("device_os"), deviceInfo.get("device_api")});
        String deviceField = String.format(Locale.US, "%s, %s, %s", new Object[]{deviceInfo.get("device_model"), deviceInfo.get("device_name"), deviceInfo.get("device_manufacturer")});
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Block size times available blocks is computed in long, so 4096 × 1,000,000 =
        // 4,096,000,000 bytes does not overflow int before formatting.
        String humanReadableFileSize = FileUtils.humanReadableFileSize(Long.valueOf(((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks())));
        List<CustomField> fields = new ArrayList();
        fields.add(new CustomField(Long.valueOf(24328555L), versionField));
        fields.add(new CustomField(Long.valueOf(24273979L), osField));
        fields.add(new CustomField(Long.valueOf(24273989L), deviceField));
        fields.add(new CustomField(Long.valueOf(24273999L), (String) deviceInfo.get("memory_used")));
        fields.add(new CustomField(Long.valueOf(24274009L), humanReadableFileSize));
        return fields;
    }

    /**
     * On logout: removes the live-chat notification still showing the last agent message, and
     * takes the user's e-mail and name off the help-center identity set by init().
     */
    public static void deleteSavedMessagesOnLogout() {
        // Static and using the application context, so it can run before the singleton exists or
        // init has been called.
        Context appContext = AmApplication.getAppContext();
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("LiveChatNotification", 54832428);
        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().build());
    }

    /**
     * Posting with the same tag and id replaces any earlier live-chat notification, so only the
     * newest agent message shows.
     */
    static void showLiveChatNotification(String title, String message) {
        Context appContext = AmApplication.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext).setSmallIcon(R.drawable.ic_app_notification).setContentTitle(title);
        builder.setColor(appContext.getResources().getColor(R.color.colorPrimary));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        NotificationCompat.Builder notificationBuilder = builder.setStyle(bigTextStyle).setContentText(message);
        // With request code 0 and this fixed action, every live-chat notification resolves to the
        // same PendingIntent.
        Intent intent = new Intent(appContext, LaunchActivity.class);
        intent.setAction("action_live_chat_notification");
        // FLAG_UPDATE_CURRENT gives a reused intent fresh extras.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder.setAutoCancel(true);
        // Vibrates once for each notification posted, on top of the notification itself.
        FeedbackPlayer.InstanceHolder.getInstance().vibrate2();
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify("LiveChatNotification", 54832428, notificationBuilder.build());
    }
}
