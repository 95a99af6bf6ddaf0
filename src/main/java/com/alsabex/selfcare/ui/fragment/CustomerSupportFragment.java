/*
 * Builds the customer support screen: a list of FAQ cards and contact channels (live chat,
 * WhatsApp, email, voicemail, data report, network speed), each added only when a stored settings
 * flag, a FeatureRegistry check or both allow it, plus a help-center article search that swaps the
 * list for its results. Taps on rows and cards reach itemActionListener and cardActionListener,
 * which mostly pass a screen id to the host activity's MenuCallbacks.navigateTo; the WhatsApp row
 * instead saves the support number as a contact and opens WhatsApp. Two listeners on the session
 * service share state with the screen. accountListener, registered from onCreateView until
 * onDestroy, copies the support email, WhatsApp number and FAQ fields into a SupportDetails store
 * that the WhatsApp path reads. ticketsListener, registered from onStart to onStop, answers the
 * ticket request started by the list header's button. The list is built 400 ms after the view is
 * created, and a settings sync is posted for 1000 ms.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.api.model.account.SupportDetailsModel;
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.FeatureRegistry;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.listeners.ListenerHub;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;
import com.alsabex.selfcare.core.controller.internal.presenter.SettingsView;
import com.alsabex.selfcare.core.controller.transport.Result;
import com.alsabex.selfcare.core.support.SupportCallbacks;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.prefs.SupportDetails;
import com.alsabex.selfcare.network.model.HelpNetworkSpeed;
import com.alsabex.selfcare.network.model.HelpReportData;
import com.alsabex.selfcare.network.model.HelpVoicemail;
import com.alsabex.selfcare.network.model.LiveChat;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.support.SupportCard;
import com.alsabex.selfcare.ui.support.SupportCardView;
import com.alsabex.selfcare.ui.support.SupportHelpList;
import com.alsabex.selfcare.ui.support.SupportItemView;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;
import com.zendesk.sdk.model.helpcenter.SearchArticle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerSupportFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Returned by getScreenName as this screen's name; getAnalyticsName returns a separate value.
     */
    public static final String CLASS_NAME = "com.alsabex.selfcare.ui.fragment.as";

    /**
     * Support contact store created in onCreateView; accountListener writes into it, and the
     * WhatsApp action reads the number and email back from it.
     */
    private SupportDetails accountStore;
    protected DashboardViews views;
    /**
     * Whether WhatsApp was installed when the view was created; the adapter reads it once to
     * decide on the WhatsApp row, while the click handler checks installation again at tap time.
     */
    private boolean hasWhatsApp;

    /**
     * Host activity cast in onAttach; the action listeners skip navigation while it is null.
     */
    private MenuFragment.MenuCallbacks callback;

    /**
     * Set in onCreateOptionsMenu; until then it is null, which onBackPressed checks before using
     * it.
     */
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Article result list placed in views.emptyLayout by setupArticles; search results fill it and
     * collapsing the search clears it.
     */
    private SupportHelpList articlesView;
    /**
     * Built whenever the chat setting is on, but added to the list only when the LiveChat feature
     * is registered.
     */
    private SupportItemView liveChatItem;
    /**
     * Dialog from showSupportTickets; while it is showing, a ticket request counts as outstanding,
     * which is what ticketsListener and onStart test.
     */
    private AlertDialog progressDialog;

    /**
     * Attached in onStart and detached in onStop, so a ticket result that arrives while the
     * fragment is stopped is not delivered here; onStart requests the tickets again while the
     * progress dialog is still showing.
     */
    private ScreenView ticketsListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showTickets(InternalOperationResult result, List<ZendeskTicketModel> ticketList) {
            // Dismiss before branching so the dialog from showSupportTickets closes on success, on
            // an empty list and on failure alike. A reply with no dialog showing was answered
            // already.
            if (progressDialog == null || !progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();

            // On success the tickets are sorted and handed to the next screen; on failure the
            // error code and exception go to showError.
            if (result.success) {
                if (ticketList != null && ticketList.size() > 0) {
                    Bundle bundle = new Bundle();
                    // newest update first
                    Collections.sort(ticketList, new Comparator<ZendeskTicketModel>() {
                        @Override
                        public int compare(ZendeskTicketModel o1, ZendeskTicketModel o2) {
                            // Compares updatedAt in milliseconds in reverse: with o1 at 1000 and
                            // o2 at 2000 it returns 1, so o2 sorts ahead of o1; equal times return
                            // 0 and keep their relative order, since Collections.sort is stable.
                            if (o1.updatedAt.getTime() < o2.updatedAt.getTime()) {
                                return 1;
                            } else if (o2.updatedAt.getTime() < o1.updatedAt.getTime()) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    // The sorted list travels in the bundle under the key tickets_list to the
                    // screen opened next.
                    bundle.putSerializable("tickets_list", (Serializable) ticketList);
                    callback.navigateTo(2028, false, bundle);
                } else {
                    // A successful reply with a null or empty list shows a plain dialog with an
                    // empty title instead of navigating.
                    DialogHelper.createSimpleDialog(getContext(), "",
                            getContext().getString(R.string.zendesk_ticket_no_support_tickets)).show();
                }
            } else {
                showError(result.exception.errorCode, result.exception);
            }
        }
    };

    /**
     * Receives the support details reply; registered with handler in onCreateView and removed in
     * onDestroy, so unlike ticketsListener it stays attached while the fragment is stopped.
     */
    private TransportCallback accountListener = new TransportCallback.TransportCallbackAdapter() {

        @Override
        public void handleError(Result result, final SupportDetailsModel account) {
            // Only a successful reply with a non-null model updates the store; a failure leaves
            // the saved details in place.
            if (result.success) {
                if (account != null) {
                    // The WhatsApp row and action later read the stored number, and the
                    // add-contact step reads the stored email.
                    accountStore.setEmail(account.email);
                    accountStore.setWhatsappNumber(account.whatsappNumber);
                    accountStore.setFaqCategory(account.faqCategory);
                    accountStore.setFaqSection(account.faqSection);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing before the repeated request lets its reply reach ticketsListener instead of
        // arriving with no listener attached.
        subscribe();
        if (progressDialog != null && progressDialog.isShowing()) {
            AmApplication.getInstance().getControllerService().getControllers().getAccountController()
                    .onCreate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribe();
    }

    /**
     * Registers ticketsListener on the session service; unsubscribe removes the same instance, so
     * the field must not be reassigned between the two calls.
     */
    protected void subscribe() {
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService()
                .addAccountListener(ticketsListener);
    }

    protected void unsubscribe() {
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService()
                .removeAccountListener(ticketsListener);
    }

    @Override
    public String getScreenName() {
        return CLASS_NAME;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The shared dashboard layout supplies the list, refresh layout, empty layout and content
        // layout used throughout this class.
        views = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        accountStore = new SupportDetails(getContext());
        // Pull-to-refresh is switched off; onRefresh only clears the spinner.
        views.refreshLayout.setEnabled(false);

        views.markListReady();
        // Needed so that onCreateOptionsMenu runs and sets up the search view.
        setHasOptionsMenu(true);

        // Registered before the delayed tasks below are posted, and kept until onDestroy.
        toggleAccountListener(true);
        hasWhatsApp = GeneralUtils.isPackageInstalled("com.whatsapp");

        // request the support settings
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AmApplication.getInstance().getControllerService().getControllers().getRegistrationController()
                        .doSyncSettings();
            }
        }, 1000);

        // Runs 400 ms later, when the fragment may already be detached; populateList checks the
        // activity first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                populateList(inflater);
            }
        }, 400);

        return views.root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // MenuFragment.MenuCallbacks.
        callback = (MenuFragment.MenuCallbacks) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        toggleAccountListener(false);
    }

    @Override
    public final String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_customer_support);
    }

    /**
     * Adds or removes accountListener on the same session service that subscribe and unsubscribe
     * use for ticketsListener; adding also passes handler.
     */
    private void toggleAccountListener(final boolean listen) {
        ListenerHub listenerHub = AmApplication.getInstance().getControllerService().getInternalSender().getSessionService();

        if (listen) {
            listenerHub.addDataListener(accountListener, handler);
        } else {
            listenerHub.removeDataListener(accountListener);
        }
    }

    protected void populateList(final LayoutInflater inflater) {

        // Guards the delayed call: if the fragment lost its activity or the activity is finishing
        // within the 400 ms, nothing is built.
        final Activity contextActivity = getActivity();
        if (contextActivity == null || contextActivity.isFinishing()) {
            return;
        }

        views.addHeaderFooter(inflater);

        // The header is inflated with no parent and not attached, so it takes its layout only when
        // added to the list.
        final LayoutInflater headerInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View headerView = headerInflater.inflate(
                R.layout.support_fragment_list_header_view, null, false);
        TextView headerTv = (TextView) headerView.findViewById(R.id.list_header_view_text);
        // The header's see-tickets button starts the ticket request and its dialog.
        headerView.findViewById(R.id.support_fragment_list_header_view_see_support_tickets).setOnClickListener(
                new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSupportTickets();
        }
        });

        headerTv.setText(R.string.support_help_title);
        headerTv.setTypeface(GeneralUtils.getAppFont(true));
        headerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        views.listView.addHeaderView(headerView);

        // The adapter builds every row in its constructor, reading the settings flags at this
        // moment.
        SupportListAdapter listAdapter = new SupportListAdapter(contextActivity, inflater);
        views.listView.setAdapter(listAdapter);
        // Article results sit in the empty layout, which stays hidden until a search starts.
        setupArticles(inflater, contextActivity);
    }

    protected final void setupArticles(LayoutInflater inflater, final Activity activity) {
        // A tapped article opens through SupportManager with the hosting activity.
        articlesView = new SupportHelpList(activity, new SupportHelpList.ArticleClickListener() {
            @Override
            public void onArticleClick(long articleId) {
                SupportManager.getInstance().openArticle(activity, articleId, null);
            }
        });
        views.emptyLayout.addView(articlesView.getView(null, inflater, null));

        // The empty layout fills its parent and is placed below the toolbar, so search results do
        // not cover it.
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relLayoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        views.emptyLayout.setLayoutParams(relLayoutParams);
    }

    @Override
    public final void onRefresh() {
        // Refresh is disabled in onCreateView, so this does no work and only stops the spinner.
        views.refreshLayout.setRefreshing(false);
    }

    // shows a progress dialog and requests the tickets; the result arrives in ticketsListener
    private void showSupportTickets() {
        // No title, message or view is set, so with the transparent window the dialog mainly
        // blocks input until ticketsListener dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog is not cancelable and is shown with a transparent window background.
        builder.setCancelable(false);
        // Kept in the field so ticketsListener and onStart can test whether it is still showing.
        progressDialog = builder.create();
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progressDialog.show();
        AmApplication.getInstance().getControllerService().getControllers().getAccountController()
                .onCreate();
    }

    // search results replace the support list while searching
    private void setSearchViewItems(boolean searching) {
        // Exactly one of the two layouts is visible at any time.
        views.emptyLayout.setVisibility(searching ? View.VISIBLE : View.GONE);
        views.contentLayout.setVisibility(!searching ? View.VISIBLE : View.GONE);
    }

    /**
     * Adapter whose rows are all decided once in its constructor, added in this order: FAQ card
     * rows, live chat, WhatsApp, email, voicemail, report data and network speed. Report data is
     * gated only by its feature; every other block needs a SettingsState flag, and some also a
     * FeatureRegistry check.
     */
    final class SupportListAdapter extends DashboardListAdapter {

        /**
         * Settings snapshot read once when the adapter is built.
         */
        final SettingsView.SettingsState settingsState;

        public SupportListAdapter(final Context context, final LayoutInflater inflater) {
            super(context);

            settingsState = getApplicationController()
                    .getControllers()
                    .getRegistrationController()
                    .getSettingsPrefs();

            // FAQ cards come two per row; the billing and roaming row is left out when
            // isCirclesZero is true, and the show-all row holds one card with no icon.
            if (settingsState.isFaqShown()) {
                List<SupportCard> cards = new ArrayList<>();
                cards.add(new SupportCard(R.string.support_faq_myplan,
                        R.drawable.ic_support_card_myplan,
                        cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_MYPLAN,
                        0.0f, 0, true, true));
                cards.add(new SupportCard(R.string.support_faq_porting,
                        R.drawable.ic_support_card_porting,
                        cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_PORTING,
                        0.0f, 0, true, true));
                addItem(new SupportCardView(context, inflater, cards));

                if (!CredentialsPreferences.getInstance().isCirclesZero()){
                    cards = new ArrayList<>();
                    cards.add(new SupportCard(R.string.support_faq_billing,
                            R.drawable.ic_support_card_billing,
                            cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_BILLING,
                            0.0f, 0, true, true));
                    cards.add(new SupportCard(R.string.support_faq_roaming,
                            R.drawable.ic_support_card_roaming,
                            cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_ROAMING,
                            0.0f, 0, true, true));
                    addItem(new SupportCardView(context, inflater, cards));
                }

                cards = new ArrayList<>();
                cards.add(new SupportCard(R.string.support_faq_show_all,
                        0,
                        cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_SHOW_ALL,
                        0.0f, 0, true, true));
                addItem(new SupportCardView(context, inflater, cards));
            }

            if (settingsState.isChatShown()) {
                String liveChatDescTemplate = "";
                final SettingsView.SettingsState settingsStateLiveChat = AmApplication.getInstance()
                        .getControllerService().getControllers().getRegistrationController().getSettingsPrefs();

                // Weekday hours come from stored settings and go through parseTodayTime before
                // use.
                String startTime = settingsStateLiveChat.getCustomerServiceStartTime();
                String endTime = settingsStateLiveChat.getCustomerServiceEndTime();

                if (TextUtils.isEmpty(liveChatDescTemplate)) {
                    liveChatDescTemplate = AmApplication.getInstance().getString(R.string.support_live_chat_desc);
                }

                String formattedStartTime = GeneralUtils.parseTodayTime(startTime);
                String formattedEndTime = GeneralUtils.parseTodayTime(endTime);

                // If either time fails to parse, both fall back to the resource defaults, so the
                // pair never mixes sources.
                if (TextUtils.isEmpty(formattedStartTime) || TextUtils.isEmpty(formattedEndTime)) {
                    formattedStartTime = GeneralUtils.parseTodayTime(AmApplication.getInstance().getString(R.string.support_start_time));
                    formattedEndTime = GeneralUtils.parseTodayTime(AmApplication.getInstance().getString(R.string.support_end_time));
                }

                // For a template such as Chat from $start_time to $end_time with parsed times 9:00
                // and 18:00, this gives Chat from 9:00 to 18:00; String.replace swaps every
                // occurrence of each placeholder.
                String liveChatDesc = liveChatDescTemplate
                        .replace("$start_time", formattedStartTime)
                        .replace("$end_time", formattedEndTime);

                // The weekend placeholder's position is taken before it is replaced, so the
                // bolding search below starts there and cannot match an earlier weekday time with
                // the same text; without the placeholder the index is -1, and indexOf then
                // searches from the start.
                String FORMAT_WEEKEND_START_TIME = "$weekend_start_time";
                int indexWeekendStartTime = liveChatDesc.indexOf(FORMAT_WEEKEND_START_TIME);
                String FORMAT_WEEKEND_END_TIME = "$weekend_end_time";

                startTime = settingsStateLiveChat.getCustomerServiceStartTimeWeekend();
                endTime = settingsStateLiveChat.getCustomerServiceEndTimeWeekend();

                String formattedWeekendStartTime = GeneralUtils.parseTodayTime(startTime);
                String formattedWeekendEndTime = GeneralUtils.parseTodayTime(endTime);

                // The weekend pair falls back to its own resource defaults on the same
                // both-or-neither rule.
                if (TextUtils.isEmpty(formattedWeekendStartTime) || TextUtils.isEmpty(formattedWeekendEndTime)) {
                    formattedWeekendStartTime = GeneralUtils.parseTodayTime(AmApplication.getInstance().getString(R.string.support_start_time_weekend));
                    formattedWeekendEndTime = GeneralUtils.parseTodayTime(AmApplication.getInstance().getString(R.string.support_end_time_weekend));
                }

                liveChatDesc = liveChatDesc
                        .replace(FORMAT_WEEKEND_START_TIME, formattedWeekendStartTime)
                        .replace(FORMAT_WEEKEND_END_TIME, formattedWeekendEndTime);

                SpannableString spannableDesc = new SpannableString(liveChatDesc);
                // In the example above the start time is found at index 10 and the end time at 18,
                // giving bold spans from 10 to 14 and from 18 to 23; each search finds only the
                // first occurrence, so equal start and end texts bold the same place twice.
                int positionStartTime = liveChatDesc.indexOf(formattedStartTime);
                int positionEndTime = liveChatDesc.indexOf(formattedEndTime);

                // indexOf gives -1 when the text is missing and the test is greater than zero, so
                // no span is set then, nor when the time starts the string.
                if (positionStartTime > 0) {
                    StyleSpan b = new StyleSpan(Typeface.BOLD);
                    spannableDesc.setSpan(b, positionStartTime, positionStartTime + formattedStartTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (positionEndTime > 0) {
                    StyleSpan b = new StyleSpan(Typeface.BOLD);
                    spannableDesc.setSpan(b, positionEndTime, positionEndTime + formattedEndTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                int positionWeekendStartTime = liveChatDesc.indexOf(formattedWeekendStartTime, indexWeekendStartTime);
                if (positionWeekendStartTime > 0) {
                    StyleSpan b = new StyleSpan(Typeface.BOLD);
                    spannableDesc.setSpan(b, positionWeekendStartTime, positionWeekendStartTime + formattedWeekendStartTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                int positionWeekendEndTime = liveChatDesc.indexOf(formattedWeekendEndTime, indexWeekendStartTime);
                if (positionWeekendEndTime > 0) {
                    StyleSpan b = new StyleSpan(Typeface.BOLD);
                    spannableDesc.setSpan(b, positionWeekendEndTime, positionWeekendEndTime + formattedWeekendEndTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Kept in liveChatItem whether or not the LiveChat feature lets it be added.
                liveChatItem = new SupportItemView(context, inflater,
                        R.string.support_live_chat_title, spannableDesc, R.drawable.ic_live_chat,
                        itemActionListener, SupportItemView.ActionType.ACTION_LIVE_CHAT);

                if (FeatureRegistry.isFeaturePresent(LiveChat.class)) {
                    addItem(liveChatItem);
                }
            }

            if (settingsState.isWhatsappShown()) {
                // The row needs WhatsApp installed at view creation and a non-empty number in a
                // freshly read SupportDetails store.
                String whatsAppNumber = new SupportDetails(getAppContext()).getWhatsappNumber();
                if (hasWhatsApp && (!TextUtils.isEmpty(whatsAppNumber))) {
                    String whatsappDescTemplate = context.getString(R.string.support_whatsapp_chat_desc);

                    String startTime = settingsState.getCustomerServiceStartTime();
                    String endTime = settingsState.getCustomerServiceEndTime();

                    if (TextUtils.isEmpty(whatsappDescTemplate)) {
                        whatsappDescTemplate = context.getString(R.string.support_whatsapp_chat_desc);
                    }

                    String formattedStartTime = GeneralUtils.parseTodayTime(startTime);
                    String formattedEndTime = GeneralUtils.parseTodayTime(endTime);

                    // Unlike the live chat row, this fallback puts the resource strings in as they
                    // are, without parseTodayTime.
                    if (TextUtils.isEmpty(formattedStartTime) || TextUtils.isEmpty(formattedEndTime)) {
                        formattedStartTime = context.getString(R.string.support_start_time);
                        formattedEndTime = context.getString(R.string.support_end_time);
                    }

                    String whatsappStrDesc = whatsappDescTemplate
                            .replace("$start_time", formattedStartTime)
                            .replace("$end_time", formattedEndTime);

                    SpannableString whatsappDesc = new SpannableString(whatsappStrDesc);
                    // Same first-occurrence bolding as the live chat description; only weekday
                    // hours appear here.
                    int positionStartTime = whatsappStrDesc.indexOf(formattedStartTime);
                    int positionEndTime = whatsappStrDesc.indexOf(formattedEndTime);

                    if (positionStartTime > 0) {
                        StyleSpan b = new StyleSpan(Typeface.BOLD);
                        whatsappDesc.setSpan(b, positionStartTime, positionStartTime + formattedStartTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (positionEndTime > 0) {
                        StyleSpan b = new StyleSpan(Typeface.BOLD);
                        whatsappDesc.setSpan(b, positionEndTime, positionEndTime + formattedEndTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // This constructor takes no title or icon, unlike the other item rows.
                    SupportItemView whatsappItem = new SupportItemView(context, inflater, whatsappDesc,
                            itemActionListener, SupportItemView.ActionType.ACTION_WHATSAPP);
                    addItem(whatsappItem);
                }
            }

            if (settingsState.isEmailShown()) {
                String emailDesc = "";
                if (TextUtils.isEmpty(emailDesc)) {
                    emailDesc = context.getString(R.string.support_email_desc);
                }
                // The email row always uses the description from resources.
                addItem(new SupportItemView(context, inflater,
                        R.string.support_email_title, emailDesc, R.drawable.ic_email,
                        itemActionListener, SupportItemView.ActionType.ACTION_EMAIL));
            }

            // Voicemail needs both a valid network operator and the HelpVoicemail feature.
            if (settingsState.isNetworkOperatorValid()) {
                if (FeatureRegistry.isFeaturePresent(HelpVoicemail.class)) {
                    String voicemailDesc = context.getString(R.string.support_voicemail_desc);
                    addItem(new SupportItemView(context, inflater, R.string.support_voicemail_title,
                            voicemailDesc, R.drawable.ic_voicemail, itemActionListener,
                            SupportItemView.ActionType.ACTION_VOICEMAIL));
                }
            }

            // Gated only by its feature, with no settings flag.
            if (FeatureRegistry.isFeaturePresent(HelpReportData.class)) {
                String reportDataDesc = context.getString(R.string.support_report_data_desc);
                addItem(new SupportItemView(context, inflater, R.string.support_report_data_title,
                        reportDataDesc, R.drawable.ic_network_support, itemActionListener,
                        SupportItemView.ActionType.ACTION_REPORT_DATA));
            }

            // Network speed needs both the network setting and the HelpNetworkSpeed feature.
            if (settingsState.isNetworkShown()) {
                if (FeatureRegistry.isFeaturePresent(HelpNetworkSpeed.class)) {
                    String networkSpeedDesc = context.getString(R.string.support_network_desc);
                    addItem(new SupportItemView(context, inflater, R.string.support_network_title,
                            networkSpeedDesc, R.drawable.ic_network_support, itemActionListener,
                            SupportItemView.ActionType.ACTION_NETWORK));
                }
            }
        }
    }

    /**
     * Handles taps on SupportItemView rows; each navigation is skipped while callback is null.
     */
    private SupportItemView.ActionListener itemActionListener = new SupportItemView.ActionListener() {
        @Override
        public void onActionSelected(SupportItemView.ActionType actionType) {
            // Runs for every action, so an open search keyboard is dismissed before the screen
            // changes.
            ViewUtils.hideKeyboard(searchView);
            switch (actionType) {
                case ACTION_FAQ:
                    if (callback != null) {
                        callback.navigateTo(2011, false);
                    }
                    break;
                case ACTION_EMAIL:
                    if (callback != null) {
                        callback.navigateTo(2017, false);
                    }
                    break;
                case ACTION_LIVE_CHAT:
                    // Live chat and WhatsApp are the only tracked actions, each under its own
                    // analytics screen name.
                    trackEvent("Help - Live Chat");
                    if (callback != null) {
                        callback.navigateTo(2001, false);
                    }
                    break;
                case ACTION_WHATSAPP:
                    trackEvent("Help - WhatsApp Chat");
                    // Reads the number accountListener saved; an empty one shows a toast instead.
                    final String number = accountStore.getWhatsappNumber();
                    if (!TextUtils.isEmpty(number)) {
                        // Checked again because hasWhatsApp dates from view creation; without
                        // WhatsApp installed this branch does nothing.
                        if (GeneralUtils.isPackageInstalled("com.whatsapp")) {
                            // A number not yet in the contacts is added under the support contact
                            // name with the stored email, and the dialog is given a
                            // ShareWhatsAppRunnable that calls shareToWhatsApp.
                            if (!AmApplication.getInstance().getControllerService().getControllers()
                                    .getContactsController().hasContact(number)) {

                                // add the support number to the phone's contacts first
                                String email = accountStore.getEmail();
                                String contactName = getString(R.string.support_contact_name);
                                AmApplication.getInstance().getControllerService().getControllers()
                                        .getContactsController().addContact(number, contactName, email);

                                DialogHelper.createDialog(
                                        getContext(),
                                        R.string.support_whatsapp_title,
                                        R.string.support_message_add_contact,
                                        new ShareWhatsAppRunnable(CustomerSupportFragment.this, number),
                                        null,
                                        R.string.ok,
                                        0).show();
                            } else {
                                String strNumber = number.replace("+", "") + "@s.whatsapp.net";
                                Cursor cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                        new String[]{ContactsContract.Data._ID},
                                        ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                                        new String[]{strNumber}, null);
                                String id = null;
                                // Only the first matching row's _ID is used, and the cursor is
                                // closed whether or not a row matched.
                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();
                                        id = cursor.getString(0);
                                    }
                                    cursor.close();
                                }

                                if (!TextUtils.isEmpty(id)) {
                                    // Opens that contact data row by its content URI; if no
                                    // activity handles it, the generic WhatsApp share is used
                                    // instead.
                                    String contactUriStr = "content://com.android.contacts/data/" + id;
                                    Intent contactIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactUriStr));
                                    try {
                                        startActivity(contactIntent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        shareToWhatsApp();
                                    }
                                } else {
                                    // open a WhatsApp chat with the support number
                                    Uri uri = Uri.parse("smsto:" + number);
                                    // The smsto URI keeps the number as stored, plus sign
                                    // included, unlike the contact lookup above.
                                    Intent createChatIntent = new Intent("android.intent.action.SENDTO", uri);
                                    createChatIntent.setPackage("com.whatsapp");
                                    startActivity(createChatIntent);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getContext(),
                                getString(R.string.support_phone_number_not_available),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_TICKETS:
                    if (callback != null) {
                        callback.navigateTo(2012, false);
                    }
                    break;
                case ACTION_NETWORK:
                    if (callback != null) {
                        callback.navigateTo(5002, false);
                    }
                    break;
                case ACTION_VOICEMAIL:
                    if (callback != null) {
                        callback.navigateTo(2018, false);
                    }
                    break;
                case ACTION_REPORT_DATA:
                    if (callback != null) {
                        callback.navigateTo(2023, false);
                    }
                    break;
            }
        }
    };

    /**
     * Tracks the opening of the screen a support channel leads to, under its analytics screen name.
     */
    private void trackEvent(String screenName) {
        getApplicationController().getControllers().getAnalytics().openScreen(getActivity(), screenName);
    }

    /**
     * Sends an empty plain-text share to the WhatsApp package. The ActivityNotFoundException that
     * startActivity raises when nothing matches is not caught here, and both callers reach this
     * only after confirming WhatsApp is installed. It is package-private so ShareWhatsAppRunnable
     * can call it.
     */
    final void shareToWhatsApp() {
        Intent data = new Intent();
        data.setAction("android.intent.action.SEND");
        data.putExtra("android.intent.extra.TEXT", "");
        data.setType("text/plain");
        data.setPackage("com.whatsapp");
        startActivity(data);
    }

    /**
     * Handles taps on FAQ cards by mapping each type to a fixed screen id; unlike
     * itemActionListener it neither hides the keyboard nor tracks events. Show-all shares its id
     * with ACTION_FAQ, the Zendesk-request card with ACTION_EMAIL, and the voicemail card with
     * ACTION_VOICEMAIL. Every SupportCard the adapter creates is given this listener.
     */
    public SupportCardView.CardActionListener cardActionListener = new SupportCardView.CardActionListener() {
        @Override
        public void onAction(SupportCardView.CardActionType actionType) {
            switch (actionType) {
                case ACTION_FAQ_MYPLAN:
                    if (callback != null) {
                        callback.navigateTo(2019, false);
                    }
                    break;
                case ACTION_FAQ_PORTING:
                    if (callback != null) {
                        callback.navigateTo(2020, false);
                    }
                    break;
                case ACTION_FAQ_BILLING:
                    if (callback != null) {
                        callback.navigateTo(2021, false);
                    }
                    break;
                case ACTION_FAQ_ROAMING:
                    if (callback != null) {
                        callback.navigateTo(2022, false);
                    }
                    break;
                case ACTION_FAQ_SIGNUP:
                    if (callback != null) {
                        callback.navigateTo(2031, false);
                    }
                    break;
                case ACTION_FAQ_BUY_DEVICE:
                    if (callback != null) {
                        callback.navigateTo(2032, false);
                    }
                    break;
                case ACTION_FAQ_PLANS:
                    if (callback != null) {
                        callback.navigateTo(2033, false);
                    }
                    break;
                case ACTION_FAQ_NETWORK:
                    if (callback != null) {
                        callback.navigateTo(2034, false);
                    }
                    break;
                case ACTION_FAQ_SHOW_ALL:
                    if (callback != null) {
                        callback.navigateTo(2011, false);
                    }
                    break;
                case ACTION_FAQ_FB_CHAT:
                    if (callback != null) {
                        callback.navigateTo(2035, false);
                    }
                    break;
                case ACTION_FAQ_ZENDESK_REQUEST:
                    if (callback != null) {
                        callback.navigateTo(2017, false);
                    }
                    break;
                case ACTION_FAQ_EMAIL:
                    if (callback != null) {
                        callback.navigateTo(2010, false);
                    }
                    break;
                case ACTION_FAQ_VOICEMAIL:
                    if (callback != null) {
                        callback.navigateTo(2018, false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Both search fields are set here; before this runs, onBackPressed finds searchView null
        // and skips the search check.
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // Restyles the SearchView's own close button and text field, found by id; the text field
        // is styled only when found.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_black_24dp);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if (searchAutoComplete != null) {
            searchAutoComplete.setHintTextColor(getResources().getColor(R.color.colorEditTextHint));
            searchAutoComplete.setTextColor(getResources().getColor(R.color.black));
        }

        // Tapping the search icon swaps the support list for the article area before any query is
        // typed.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchViewItems(true);
            }
        });
        // Both outcomes hide the progress indicator; an error leaves whatever articles were shown
        // before.
        final SupportCallbacks.ArticleSearchCallback articleCallback = new SupportCallbacks.ArticleSearchCallback() {
            @Override
            public void onResults(List<SearchArticle> searchArticles) {
                views.setProgressVisible(false);
                articlesView.setArticles(searchArticles);
            }

            @Override
            public void onError() {
                views.setProgressVisible(false);
            }
        };
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // The indicator stays visible until articleCallback answers.
                views.setProgressVisible(true);

                SupportManager.getInstance().getHelpCenter(query, articleCallback);
                // Returning false leaves the SearchView free to run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks text changes as handled, so typing starts no search; only a
                // submit queries the help center.
                return true;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing restores the list and empties the article results, so the next search
                // starts blank.
                setSearchViewItems(false);
                articlesView.setArticles((List<SearchArticle>) null);

                return true;
            }
        });

        searchView.setQueryHint(getResources().getString(R.string.search));
    }

    @Override
    public final boolean onBackPressed() {
        // While the search view is expanded, back collapses it, which runs
        // onMenuItemActionCollapse to restore the list, and the press is consumed.
        if (searchView != null && !searchView.isIconified()) {
            searchMenuItem.collapseActionView();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public String getAnalyticsName() {
        return "Help";
    }

    @Override
    public final int getMenuResId() {
        // Menu resource holding the search item that onCreateOptionsMenu looks up by R.id.search.
        return R.menu.action_search_menu;
    }
}
