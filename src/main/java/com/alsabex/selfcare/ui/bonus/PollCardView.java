/*
 * Renders a poll as a dashboard card whose layout follows the poll's state: choice buttons before
 * and after voting, a poll-ended notice, or a row of results. bindView looks up the views once and
 * then calls bindState. bindData also calls bindState whenever a new BonusScreenDataModel arrives.
 * bindState cancels any running countdown, refills the shared texts and runs the show method that
 * matches pollModel.state. The choice adapter reads the card's state and pollModel fields when
 * rows are bound, and a countdown measured from the server's response timestamp updates or trims
 * the card when it ends.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.PollCardPosition;
import com.alsabex.api.model.account.PollChoiceModel;
import com.alsabex.api.model.account.PollState;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.presenter.AccountView;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BonusScreenDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dialog.DialogTags;
import com.alsabex.selfcare.ui.widget.CustomLinearLayoutManager;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.PicassoHolder;
import com.alsabex.selfcare.util.listener.GuardedClickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class  PollCardView extends DashboardCard {
    /**
     * Looked up once in bindView. Every show method and the timer go through these views, so none
     * of them may run before bindView.
     */
    CardViews views;
    /**
     * Reassigned each time a before-voting row is bound, so it refers only to the most recently
     * bound row.
     */
    BeforeVotingViews beforeViews;
    /**
     * Reassigned each time an after-voting row is bound, so it refers only to the most recently
     * bound row.
     */
    AfterVotingViews afterViews;
    /**
     * Wraps the whole buttons RecyclerView, not a single list row.
     */
    private BeforeVotingHolder beforeHolder;
    private ResultViews resultHolder;

    private BonusScreenDataModel screenModel;
    private DialogTags.DialogMarker dialogListener;

    /**
     * Replaced together with screenModel in bindData. The choice adapter and the timer read this
     * field when they run.
     */
    PollCardModel pollModel;
    /**
     * Copied from pollModel in bindState. The choice adapter and the timer read it to decide what
     * to draw or do.
     */
    PollState state;
    private boolean userWon;
    /**
     * At most one timer runs at a time, because bindState cancels and clears this before a show
     * method can start another.
     */
    private CountDownTimer countdownTimer;
    /**
     * Id of the last choice the user tapped, sent with the vote.
     */
    int selectedId = 0;


    /**
     * Takes the poll straight from screenModel, so screenModel must not be null.
     */
    public PollCardView(Context context, BonusScreenDataModel screenModel, DialogTags.DialogMarker dialogListener) {
        super(context);
        this.screenModel = screenModel;
        this.pollModel = screenModel.pollModel;
        this.dialogListener = dialogListener;
    }


    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.cc_poll_cardview;
    }

    public boolean isRefreshable() {
        return true;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public final void bindView(View v) {
        // The order matters here: both holders wrap views found by CardViews, and bindState needs
        // all of them.
        views = new CardViews(v);
        // Resource id 0 removes the card's background drawable.
        cardHolder.cardView.setBackgroundResource(0);
        beforeHolder = new BeforeVotingHolder(views.buttons);
        resultHolder = new ResultViews(views.result);
        bindState();
    }

    /**
     * Refreshes the whole card from pollModel, and both bindView and bindData end here. The old
     * timer is cancelled first so that a timer started for an earlier state cannot write into
     * labels or collapse the card after the state has changed. A state outside the four handled
     * values only refreshes the texts and leaves the layout as it was.
     */
    private void bindState() {
        // update state means screen model updated
        state = pollModel.state;

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        bindTexts();

        if (state == PollState.BEFORE_VOTING) {
            showBeforeVoting();
        } else if (state == PollState.AFTER_VOTING){
            showAfterVoting();
        } else if (state == PollState.END_POLL) {
            showEndedPoll();
        } else if (state == PollState.RESULT) {
            showResult();
        }

        refresh();
    }

    /**
     * Fills the texts every state shares. showEndedPoll and showResult overwrite bottomText,
     * label2 and label3 afterwards, so this must run before them.
     */
    private void bindTexts() {
        views.title.setText(pollModel.title);
        views.label1.setText(pollModel.label1);
        views.label2.setText(pollModel.label2);
        views.label3.setText(pollModel.label3);
        views.bottomText.setText(pollModel.successLabel);


        views.title.setTypeface(GeneralUtils.getAppFont(true));
        views.label1.setTypeface(loadBoldFont());
        views.label2.setTypeface(GeneralUtils.getAppFont(false));
        views.label3.setTypeface(GeneralUtils.getAppFont(true));
        views.bottomText.setTypeface(GeneralUtils.getAppFont(false), Typeface.ITALIC);

        loadImage(views.background, pollModel.bgUrl);

        views.info.setOnClickListener(new GuardedClickListener() {
            @Override
            public void onClickAccepted(View v) {
                SupportManager.getInstance().openHelpCenter(context, "", pollModel.faqSectionId);
            }

            @Override
            public void onClickRejected(View v) {
            }
        });

    }

    /**
     * Builds the bold typeface from the asset named by R.string.font_name_bold, reading the asset
     * again on each call. Any failure, such as a missing asset, falls back to the app's bold font.
     */
    private Typeface loadBoldFont() {
        try {
            return Typeface.createFromAsset(context.getResources().getAssets(), "fonts/" + context.getResources().getString(R.string.font_name_bold));
        } catch (Exception e) {

        }
        return GeneralUtils.getAppFont(true);
    }


    /**
     * Shows the choice buttons and starts a countdown that writes the time left into bottomText
     * until pollModel.validity.
     */
    private void showBeforeVoting(){
        state = PollState.BEFORE_VOTING;

        views.buttons.setVisibility(View.VISIBLE);
        views.result.setVisibility(View.GONE);

        // A new layout manager and adapter are set on every rebind, so the rows are redrawn for
        // the current state and poll.
        views.buttons.setLayoutManager(new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false, pollModel.itemList.size()));
        views.buttons.setAdapter(new ChoiceAdapter(pollModel));

        startCountdown(views.bottomText, pollModel.validity);
    }

    /**
     * Uses the same buttons list, but the adapter now draws rows with percentages. The countdown
     * gets no label, so only its onFinish has an effect.
     */
    private void showAfterVoting() {
        state = PollState.AFTER_VOTING;
        // update views
        views.buttons.setVisibility(View.VISIBLE);
        views.result.setVisibility(View.GONE);

        views.buttons.setLayoutManager(new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false, pollModel.itemList.size()));
        views.buttons.setAdapter(new ChoiceAdapter(pollModel));


        // user cannot vote anymore, so bottom label will stay empty
        startCountdown(null, pollModel.validity);
    }

    /**
     * Swaps the buttons for the result area and shows only the poll-ended notice. No timer is
     * started here.
     */
    private void showEndedPoll() {
        state = PollState.END_POLL;
        // update views
        views.buttons.setVisibility(View.GONE);
        views.result.setVisibility(View.VISIBLE);

        resultHolder.resultIs.setVisibility(View.GONE);
        resultHolder.recycler.setVisibility(View.GONE);

        resultHolder.pollEnded.setVisibility(View.VISIBLE);
        resultHolder.pollEnded.setTypeface(loadBoldFont());

        // Replaces the success label that bindTexts put into bottomText.
        views.bottomText.setText(R.string.poll_come_back_later);
        views.label3.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the results row and picks the win or lose texts. No countdown is started in this
     * state.
     */
    private void showResult() {
        state = PollState.RESULT;
        // update views
        views.buttons.setVisibility(View.GONE);
        views.result.setVisibility(View.VISIBLE);

        resultHolder.resultIs.setVisibility(View.VISIBLE);
        resultHolder.recycler.setVisibility(View.VISIBLE);

        resultHolder.pollEnded.setVisibility(View.GONE);

        // A win is an exact id match: userSelection 3 with winner 3 gives true, and userSelection
        // 2 with winner 3 gives false.
        userWon = pollModel.userSelection == pollModel.winner;
        resultHolder.recycler.setLayoutManager(new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false, pollModel.itemList.size()));
        resultHolder.recycler.setAdapter(new ResultAdapter(pollModel));

        resultHolder.resultIs.setText(pollModel.resultBannerTitle);
        resultHolder.resultIs.setTypeface(loadBoldFont());

        views.bottomText.setText(null);
        if (userWon) {
            // user won
            views.label3.setText(pollModel.winningLabel);
            views.label2.setText(pollModel.winningLabel2);
        } else {
            // When the user did not win, hasUserSelection separates a losing vote, which gets the
            // losing texts, from no vote at all, which collapses the card.
            if (pollModel.hasUserSelection()) {
                views.label3.setText(pollModel.losingLabel);
                views.label2.setText(pollModel.losingLabel2);
            } else {
                // collapse card completely
                collapseCard();
            }
        }
        // Made visible again because showEndedPoll hides label3.
        views.label3.setVisibility(View.VISIBLE);
        views.label3.setTypeface(GeneralUtils.getAppFont(false), Typeface.BOLD_ITALIC);
    }

    /**
     * Models of other types are ignored. A BonusScreenDataModel replaces both model fields and
     * rebinds, which also restarts the countdown. bindView must have run first, since bindState
     * uses views.
     */
    @Override
    public void bindData(BaseDataModel updatedModel) {
        if (updatedModel instanceof BonusScreenDataModel) {
            screenModel = (BonusScreenDataModel) updatedModel;
            pollModel = screenModel.pollModel;
            bindState();
        }
    }


    // static classes
    public static final class BeforeVotingHolder extends RecyclerView.ViewHolder {
        /**
         * Row holder for one choice. The row holds both a before-voting and an after-voting
         * button, and the choice adapter shows one and hides the other.
         */
        final View rootView;
        final View beforeButton;
        final View afterButton;

        public BeforeVotingHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            beforeButton = this.rootView.findViewById(R.id.poll_button_before_voting);
            afterButton = this.rootView.findViewById(R.id.poll_button_after_voting);
        }
    }

    /**
     * Views inside the after-voting button: the image, the label, the percentage and a tick that
     * marks the user's own choice.
     */
    public static final class AfterVotingViews {
        final View rootView;
        final View button;
        final ImageView image;
        final TextView label;
        final TextView percentage;
        final ImageView tick;

        AfterVotingViews(View rootView) {
            this.rootView = rootView;
            button = this.rootView.findViewById(R.id.poll_button_after_voting);
            image = (ImageView) this.rootView.findViewById(R.id.poll_image_after_voting);
            label = (TextView) this.rootView.findViewById(R.id.poll_label_after_voting);
            percentage = (TextView) this.rootView.findViewById(R.id.poll_percentage_after_voting);
            tick = (ImageView) this.rootView.findViewById(R.id.tick);
        }
    }

    public static final class BeforeVotingViews {
        final View rootView;
        final View button;
        final ImageView image;
        final TextView label;

        public BeforeVotingViews(View rootView) {
            this.rootView = rootView;
            button = this.rootView.findViewById(R.id.poll_button_before_voting);
            image = (ImageView) this.rootView.findViewById(R.id.poll_image_before_voting);
            label = (TextView) this.rootView.findViewById(R.id.poll_label_before_voting);
        }
    }

    /**
     * The result area. showEndedPoll and showResult switch resultIs, recycler and pollEnded
     * between them.
     */
    public static final class ResultViews {
        final View rootView;
        final TextView resultIs;
        final TextView pollEnded;
        final RecyclerView recycler;

        ResultViews(View rootView) {
            this.rootView = rootView;
            resultIs = (TextView) this.rootView.findViewById(R.id.result_is);
            recycler = (RecyclerView) this.rootView.findViewById(R.id.poll_result_recycler_view);
            pollEnded = (TextView) this.rootView.findViewById(R.id.poll_ended);
        }
    }

    static final class CardViews {
        final View rootView;
        final TextView title;
        final TextView label1;
        final TextView label2;
        final TextView label3;
        final RecyclerView buttons;
        final View result;

        final TextView bottomText;
        final ImageView background;
        final ImageView info;

        public CardViews(View rootView) {
            this.rootView = rootView;
            title = (TextView) this.rootView.findViewById(R.id.poll_title);
            label1 = (TextView) this.rootView.findViewById(R.id.poll_label1);
            label2 = (TextView) this.rootView.findViewById(R.id.poll_label2);
            label3 = (TextView) this.rootView.findViewById(R.id.poll_label3);
            buttons = (RecyclerView) this.rootView.findViewById(R.id.poll_recyclerview_buttons);
            result = this.rootView.findViewById(R.id.poll_result);
            bottomText = (TextView) this.rootView.findViewById(R.id.poll_bottom_text);
            background = (ImageView) this.rootView.findViewById(R.id.poll_background);
            info = (ImageView) this.rootView.findViewById(R.id.poll_info);
        }
    }

    /**
     * An empty url string is turned into null before it is handed to Picasso. No completion
     * callback is used.
     */
    static void loadImage(ImageView view, String url) {
        PicassoHolder.getPicasso()
                .load(TextUtils.isEmpty(url) ? null : url)
                .into(view, null);
    }

    /**
     * Time left is measured from the server's response timestamp, not the device clock. Example: a
     * response at 10:00 and an endDate at 11:30 the next day give a delay of 25.5 hours, so the
     * first tick shows about "Ends in 1 days, 1 hrs, 30 min".
     */
    private void startCountdown(final TextView outputLabel, Date endDate) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pollModel.serverResponseTimestamp);

        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        long now = calendar.getTimeInMillis();
        long delay = end.getTimeInMillis() - now;

        // A delay of zero or less makes the timer finish almost at once. Each rebind cancels the
        // earlier timer before a new one starts.
        countdownTimer = new CountDownTimer(delay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into whole days, hours and minutes, subtracting each
                // unit before taking the next. Seconds are dropped, so 59 seconds left shows as 0
                // min.
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                millisUntilFinished -= TimeUnit.DAYS.toMillis(days);

                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);

                String label = "";
                // TODO: update label in string resources
                if (days == 0) {
                    label = "Ends in " + hours + " hrs, " + minutes + " min";
                } else {
                    label = "Ends in " + days + " days, " + hours + " hrs, " + minutes + " min";
                }
                if (outputLabel != null) {
                    outputLabel.setText(label);
                }
            }

            @Override
            public void onFinish() {
                if (state == PollState.BEFORE_VOTING) {
                    collapseCard();
                } else if (state == PollState.RESULT && !pollModel.hasUserSelection()) {
                    // user didnt even participated, so just collapse the card
                    collapseCard();
                } else if (state == PollState.AFTER_VOTING) {
                    views.label3.setVisibility(View.INVISIBLE);
                }
            }
        }.start();
    }

    // hide card completely
    final void collapseCard() {
        // Hides the card by setting the root's height to 0 rather than changing its visibility.
        // setLayoutParams is needed for the new height to take effect, and the root must already
        // have layout params.
        ViewGroup.LayoutParams layoutParams = views.rootView.getLayoutParams();
        layoutParams.height = 0;
        views.rootView.setLayoutParams(layoutParams);
    }

    // adapters
    final class ResultAdapter extends RecyclerView.Adapter {
        /**
         * Holds the choice list from the pollModel given at construction, so each rebind creates a
         * new adapter for a new poll.
         */
        List<PollChoiceModel> items;

        protected ResultAdapter(PollCardModel model) {
            this.items = model.itemList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View result = inflater.inflate(R.layout.cc_poll_result_list_item, parent, false);
            return new ResultHolder(result);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderView, final int position) {
            final ResultHolder holder = (ResultHolder) holderView;
            loadImage(holder.image, items.get(position).imageUrl);
            holder.label.setText(items.get(position).label);
            // The winner text view shows each choice's score.
            holder.winner.setText(String.valueOf(items.get(position).score));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Builds the choice buttons. Each row reads the card's state when it is bound, so the card
     * sets state before it sets this adapter.
     */
    final class ChoiceAdapter extends RecyclerView.Adapter {

        List<PollChoiceModel> items;

        protected ChoiceAdapter(PollCardModel model) {
            this.items = model.itemList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Replaces the card's context field with the list's context. Later font loading and
            // help-center calls use that context.
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View result = inflater.inflate(R.layout.cc_poll_item_layout, parent, false);
            return new BeforeVotingHolder(result);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderView, final int position) {
            final BeforeVotingHolder holder = (BeforeVotingHolder) holderView;

            if (state == PollState.BEFORE_VOTING){
                holder.beforeButton.setVisibility(View.VISIBLE);
                holder.afterButton.setVisibility(View.GONE);

                beforeViews = new BeforeVotingViews(holder.beforeButton);
                beforeViews.label.setText(items.get(position).label);
                beforeViews.label.setTypeface(GeneralUtils.getAppFont(true));
                loadImage(beforeViews.image, items.get(position).imageUrl);
                // Tapping a choice sends its id as a PollCardPosition through the account
                // controller. The card's state does not change here, and a new state can only
                // arrive through bindData.
                holder.beforeButton.setOnClickListener(new GuardedClickListener() {
                    @Override
                    public void onClickAccepted(View v) {
                        selectedId = items.get(position).id;
                        final PollCardPosition cardPosition = new PollCardPosition(pollModel, selectedId);

                        AccountView accountView =
                                AmApplication.getInstance().getControllerService().getControllers().getAccountController();
                        accountView.applyAccountInfo(cardPosition);
                        accountView.onDestroy();
                    }

                    @Override
                    public void onClickRejected(View v) {
                    }
                });


            } else if (state == PollState.AFTER_VOTING) {
                // After voting, each row shows its percentage. The row whose id equals
                // userSelection gets the chosen background, black text and the tick.
                holder.afterButton.setVisibility(View.VISIBLE);
                holder.beforeButton.setVisibility(View.GONE);

                afterViews = new AfterVotingViews(holder.afterButton);
                afterViews.label.setText(items.get(position).label);
                afterViews.label.setTypeface(GeneralUtils.getAppFont(true));
                loadImage(afterViews.image, items.get(position).imageUrl);
                // The tick is hidden first because rows are reused; only the chosen row shows it
                // again.
                afterViews.tick.setVisibility(View.INVISIBLE);
                afterViews.percentage.setText(String.valueOf(items.get(position).percentage) + "%");
                if (items.get(position).id == pollModel.userSelection) {
                    afterViews.rootView.setBackgroundResource(R.drawable.ic_poll_button_chosen);
                    afterViews.label.setTextColor(Color.BLACK);
                    afterViews.percentage.setTextColor(Color.BLACK);
                    afterViews.tick.setVisibility(View.VISIBLE);
                }


            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }


    // holders
    public static final class ResultHolder extends RecyclerView.ViewHolder {
        /**
         * Row holder for one result. The winner field shows the choice's score.
         */
        final View rootView;
        final TextView label;
        final ImageView image;
        final TextView winner;

        ResultHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            label = (TextView) this.rootView.findViewById(R.id.poll_label_result);
            image = (ImageView) this.rootView.findViewById(R.id.poll_image_result);
            winner = (TextView) this.rootView.findViewById(R.id.poll_result_winner);
        }
    }



}
