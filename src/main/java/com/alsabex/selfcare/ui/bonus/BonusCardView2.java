/*
 * Builds a dismissible dashboard card that shows the user's bonus data allowance and a list of
 * granted bonuses. Binding runs in a fixed order: bindView wraps the inflated layout in view
 * holders and fills them, and later bindData swaps in a new BonusScreenDataModel and refills the
 * same holders, so bindView must run first. Each fill draws the remaining and total bonus data and
 * a usage ring from the model's data usage, schedules a one-time tooltip, and rebuilds the history
 * list through BonusHistoryAdapter. The adapter keeps non-referral entries as separate rows and
 * folds referrals into one row. The card and its adapter share the context, the bonus model and
 * the optional history listener.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BonusType;
import com.alsabex.api.model.account.DataUsageModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageDataModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BonusScreenDataModel;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.fragment.BonusCodeFragment.BonusHistoryListener;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.ui.widget.CustomDataGraph;
import com.alsabex.selfcare.ui.widget.CustomGroupTextView;
import com.alsabex.selfcare.ui.widget.CustomTextView;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.PicassoHolder;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class BonusCardView2 extends DashboardCard {
    /**
     * Set only when the constructing context implements BonusHistoryListener; otherwise it stays
     * null and the aggregated referral row ignores clicks.
     */
    private BonusHistoryListener callback;
    private BonusScreenDataModel bonusData;
    /**
     * Created in bindView and reused by every later refresh; null until bindView has run.
     */
    MiniCardHolder smallCard;
    private SmallCardHolder smallCardHolder;

    @Override
    public final View getView(View toRecycle, LayoutInflater inflater, ViewGroup container) {
        return super.getView(toRecycle, inflater, container);
    }

    public BonusCardView2(Context context, BonusScreenDataModel bonusData) {
        super(context);
        // The listener is taken from the context rather than passed in, so only a host that
        // implements it receives the referral list on click.
        if (context instanceof BonusHistoryListener) {
            this.callback = (BonusHistoryListener) context;
        }
        this.bonusData = bonusData;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.bonus_code_layout;
    }

    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final boolean isDismissible() {
        return true;
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public final void bindData(BaseDataModel dataModel) {
        // Null models and models of any other type are ignored, and the card keeps showing its
        // previous data.
        if (dataModel != null && (dataModel instanceof BonusScreenDataModel)) {
            this.bonusData = (BonusScreenDataModel) dataModel;
            // false removes the graph's start delay for a data update; bindView passes true to get
            // a 1000 ms delay on first display.
            refreshCards(false);
            // refresh is inherited; it runs after the holders have been refilled with the new
            // model.
            refresh();
        }
    }

    @Override
    public final void bindView(View view) {
        // Both holders search inside the same card view; the history holder is limited to the
        // small_cardview subtree.
        this.smallCard = new MiniCardHolder(view);
        this.smallCardHolder = new SmallCardHolder(view.findViewById(R.id.small_cardview));
        refreshCards(true);
    }

    /**
     * Needs a non-null bonusData and the holders from bindView. When the model has no data usage
     * nothing is updated, including the tooltip and the history list.
     */
    private void refreshCards(boolean canAnimate) {
        DataUsageModel dataUsage = this.bonusData.dataUsageModel;
        if (dataUsage != null) {
            showActiveBonusTip();
            updateMinimizedCard(dataUsage, canAnimate);
            setupBonusHistory();
        }
    }

    private void updateMinimizedCard(DataUsageModel dataUsage, boolean canAnimate) {
        Log.d("BonusCardView", "updateDataOnMinimizedCardView isValid: " + (dataUsage != null));
        // mBonusData may be null; the helpers below then treat used, left and total as 0.
        UsageDataModel bonusUsedData = dataUsage.mBonusData;
        bindDataTotal(this.smallCard.totalHolder, bonusUsedData);
        updateDataGraph(dataUsage, canAnimate);
    }

    private void bindDataTotal(DataTotalHolder holder, UsageDataModel usageData) {
        holder.typeInfo.setTextColor(this.context.getResources().getColor(R.color.secondary_text_color));
        holder.typeInfo.setText(this.context.getResources().getString(R.string.data_type_total));
        // With no usage data the unit falls back to kilobyte so the zero quantities can still be
        // formatted.
        UnitType unitType = usageData != null ? usageData.mUnitType : UnitType.kilobyte;
        String remainString = this.context.getString(R.string.dashboard_remaning_data_postfix);
        // Example: mUsed 300 and mLeft 700 show 700 as remaining and 1000 as total, both formatted
        // in the model's unit.
        String remainData = DisplayFormatter.formatQuantity(getRemainingData(usageData), unitType);
        String formattedForTotal = DisplayFormatter.formatQuantity(getTotalData(usageData), unitType);
        holder.leftInfo.setPreText(remainData + " " + remainString);
        holder.totalInfo.setText(formattedForTotal);
    }

    private void updateDataGraph(DataUsageModel dataUsageModel, boolean canAnimate) {
        UsageDataModel bonusData = dataUsageModel.mBonusData;
        // Example: mUsed 300 and mLeft 700 give a slice of 300 out of 1000; the int values are
        // converted to float for the graph.
        float totalData = (float) getTotalData(bonusData);
        float usedData = (float) getUsedData(bonusData);
        CustomDataGraph.DataPoint dataPoint = new CustomDataGraph.DataPoint(usedData, totalData, R.color.green, R.color.green_light);
        CustomDataGraph.SliceBuilder sliceBuilder = new CustomDataGraph.SliceBuilder();
        sliceBuilder.addPoint(dataPoint);
        AppLogger.logDebug("BonusCardView", "updateDataUsesGraphView small: canAnimate : true");
        // The graph animates on every update; only the start delay changes, 1000 ms when
        // canAnimate is true and 0 otherwise.
        sliceBuilder.animateInitial = true;
        sliceBuilder.delayMillis = canAnimate ? 1000L : 0L;
        this.smallCard.graph.setData(sliceBuilder);
    }

    private void setupBonusHistory() {
        // A new adapter is built on each refresh, and its constructor re-sorts the model's history
        // list in place.
        BonusHistoryAdapter adapter = new BonusHistoryAdapter(this.context, this.bonusData.bonusHistoryList, this.callback);
        this.smallCardHolder.historyList.setAdapter(adapter);
        // Height fitting runs after setAdapter so it measures the new rows; the card layout is
        // refreshed afterwards.
        ViewUtils.fitListViewHeightNoPadding(this.smallCardHolder.historyList);
        refreshLayout();
        // The disclaimer is shown only when some history entry includes a leaderboard. These are
        // the same entries whose amounts get a trailing "*".
        this.smallCardHolder.disclaimer.setVisibility(adapter.hasLeaderboard ? View.VISIBLE : View.GONE);
        this.smallCardHolder.disclaimer.setText(R.string.bonus_card_disclaimer);
    }

    private void showActiveBonusTip() {
        // The tooltip needs the card root as its anchor, so nothing is scheduled without it.
        if (this.smallCard.root != null) {
            final UserGuide userGuide = new UserGuide(this.context);
            // Shown until dismissed once: the dismiss listener stores the same flag that this
            // check reads.
            if (!userGuide.isBonusActiveBonusesTip()) {
                // The tooltip runs 2000 ms later on the root view's message queue, not immediately
                // during binding.
                this.smallCard.root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TooltipDismissListener dismissListener = new TooltipDismissListener() {
                            @Override
                            public void onDismiss() {
                                userGuide.putBoolean(UserGuide.bonusActiveBonusesTip, true);
                            }
                        };
                        String title = BonusCardView2.this.context.getString(R.string.bonus_active_bonuses_tip_title);
                        String content = BonusCardView2.this.context.getString(R.string.bonus_active_bonuses_tip_message);
                        // Title, message, anchor and dismiss listener are handed to the addon
                        // listener from the shared listener hub, which displays the tooltip.
                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(698, BonusCardView2.this.smallCard.root, content, title, dismissListener);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Total is used plus left; a null model counts as 0.
     */
    private static int getTotalData(UsageDataModel usageData) {
        if (usageData == null) {
            return 0;
        }
        return usageData.mUsed + usageData.mLeft;
    }

    /**
     * Like getTotalData, this returns 0 for a null model, so callers need no null checks.
     */
    private static int getRemainingData(UsageDataModel usageData) {
        if (usageData == null) {
            return 0;
        }
        return usageData.mLeft;
    }

    private static int getUsedData(UsageDataModel usageData) {
        if (usageData == null) {
            return 0;
        }
        return usageData.mUsed;
    }

    /**
     * Views of the history section, looked up once inside the small_cardview subtree.
     */
    static final class SmallCardHolder {
        final View root;
        final ListView historyList;
        final TextView disclaimer;

        SmallCardHolder(View root) {
            this.root = root;
            historyList = (ListView) root.findViewById(R.id.bonus_history_list);
            disclaimer = (TextView) root.findViewById(R.id.bonus_disclaimer);
        }
    }

    /**
     * Views of the usage summary, the ring graph and the total text block, found in the whole card
     * view.
     */
    static final class MiniCardHolder {
        final View root;
        final CustomDataGraph graph;
        final DataTotalHolder totalHolder;

        public MiniCardHolder(View root) {
            this.root = root;
            graph = (CustomDataGraph) root.findViewById(R.id.graphview_container);
            totalHolder = new DataTotalHolder(root.findViewById(R.id.mini_data_total));
        }
    }

    /**
     * Views of the remaining/total text block. The constructor applies the green bold styling
     * once, so binding only sets the texts and the type label colour.
     */
    static final class DataTotalHolder {
        final View root;
        final View dotIndicator;
        final CustomGroupTextView leftInfo;
        final CustomTextView typeInfo;
        final CustomGroupTextView totalInfo;

        DataTotalHolder(View root) {
            this.root = root;
            dotIndicator = root.findViewById(R.id.data_dot_indicator);
            leftInfo = (CustomGroupTextView) root.findViewById(R.id.data_left_info_text);
            typeInfo = (CustomTextView) root.findViewById(R.id.data_type_info_text);
            totalInfo = (CustomGroupTextView) root.findViewById(R.id.total_info_text);
            leftInfo.setPreTextColorRes(R.color.green);
            leftInfo.setPreTextBold(true);
            totalInfo.setPreTextColorRes(R.color.green);
            totalInfo.setPreTextBold(true);
            totalInfo.setTextColor(R.color.green);
            totalInfo.setTextBold(true);
        }
    }

    /**
     * Turns the bonus history into dashboard rows. For a null or empty list no rows are added and
     * hasLeaderboard stays false.
     */
    static final class BonusHistoryAdapter extends DashboardListAdapter {
        private List<BonusHistoryModel> bonusHistoryList;
        boolean hasLeaderboard;

        BonusHistoryAdapter(Context context, List<BonusHistoryModel> bonusHistoryList, final BonusHistoryListener listener) {
            super(context);
            if (!GeneralUtils.isListEmpty(bonusHistoryList)) {
                // Sorts the caller's list in place by BonusHistoryModel's natural order, so rows
                // follow that order.
                Collections.sort(bonusHistoryList);
                this.bonusHistoryList = bonusHistoryList;
                int size = bonusHistoryList.size();
                final List<BonusHistoryModel> referrals = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // Non-referral entries become rows in sorted order. Referrals are collected
                    // and added after the loop, so they come after all other rows.
                    BonusHistoryItem item = new BonusHistoryItem(context, bonusHistoryList.get(i));
                    if (!bonusHistoryList.get(i).bonusType.equals(BonusType.referral)) {
                        addItem(item);
                    } else {
                        referrals.add(bonusHistoryList.get(i));
                    }
                    // Once any entry includes a leaderboard, the flag stays true.
                    if (!hasLeaderboard) {
                        hasLeaderboard = bonusHistoryList.get(i).leaderboardIncluded;
                    }
                }
                // A single referral gets an ordinary row marked as referral, showing a name from
                // metadata1 and its added date; the return ends the constructor.
                if (referrals.size() == 1) {
                    addItem(new BonusHistoryItem(context, referrals.get(0), true));
                    return;
                }
                // Two or more referrals collapse into one summary row; with no referrals nothing
                // more is added.
                if (1 < referrals.size()) {
                    // Referrals added after the last time the referral list was viewed count as
                    // new for the badge.
                    Date referralCutoff = new Date(NotificationPreferences.getInstance().getBonusHistoryReferralsLastViewed());
                    int sum = 0;
                    float uplift = 0.0F;
                    int newReferrals = 0;
                    // Values below 1.024E6 are raised by 2.4% while summing; the raise is taken off the total again
                    for (int i = 0; i < referrals.size(); i++) {
                        BonusHistoryModel referral = referrals.get(i);
                        int value = referral.bonusData.mValue;
                        float floatValue = value;
                        // Example of the comment above: a value of 1000 gets extra 24.0, is summed
                        // as 1024 and adds 24.0 to uplift, so the total comes back to 1000. Values
                        // of 1.024E6 and above are summed unchanged.
                        if (floatValue < 1.024E06F) {
                            float extra = 0.024F * floatValue;
                            uplift += extra;
                            value = (int) (floatValue + extra);
                        }
                        sum += value;
                        if (referral.bonusType.equals(BonusType.referral) && referral.bonusAddedDate.compareTo(referralCutoff) > 0) {
                            newReferrals++;
                        }
                    }
                    float floatSum = sum;
                    // The uplift is removed from the raised sum.
                    int total = (int) (floatSum - uplift);
                    // The summary row uses the icon of the first referral in sorted order.
                    final String imageId = referrals.get(0).bonusImageId;
                    // Copied into final locals so the anonymous row can read them.
                    final int totalData = total;
                    final int newCount = newReferrals;
                    addItem(new DashboardItem() {
                        ReferralsViewHolder holder;

                        @Override
                        public final View getView(View toRecycle, LayoutInflater inflater, ViewGroup container) {
                            // The view holder travels in the view's tag, so a recycled view brings
                            // its holder with it.
                            if (toRecycle == null) {
                                View rootView = inflater.inflate(R.layout.bonus_history_list_item_total_referrals, container,
                                        false);
                                holder = new ReferralsViewHolder(rootView);
                                rootView.setTag(holder);
                            } else {
                                holder = (ReferralsViewHolder) toRecycle.getTag();
                            }
                            String label = BonusHistoryAdapter.this.context.getString(R.string.bonus_history_list_referrals,
                                    String.valueOf(referrals.size()));
                            holder.label.setText(label);
                            holder.label.setTypeface(GeneralUtils.getAppFont(true));
                            // The total is always formatted as kilobytes, whatever each referral's
                            // own unit is, and is shown with a leading "+" and a trailing "*".
                            holder.bonusDataView.setText("+" + DisplayFormatter.formatQuantity(totalData, UnitType.kilobyte) + "*");
                            // The badge shows the number of new referrals and is hidden when there
                            // are none.
                            if (newCount > 0) {
                                holder.badgeCountView.setVisibility(View.VISIBLE);
                                holder.badgeCountView.setText(BonusHistoryAdapter.this.context.getString(R.string.bonus_history_list_referrals_new_label,
                                        String.valueOf(newCount)));
                            } else {
                                holder.badgeCountView.setVisibility(View.GONE);
                            }
                            // With an empty base URL the load gets a null path; otherwise the
                            // first referral's image id is appended to the base. The referral
                            // drawable is the placeholder in both cases.
                            PicassoHolder.getPicasso()
                                    .load(!TextUtils.isEmpty(BonusHistoryItem.BASE_ICON_URL)
                                            ? BonusHistoryItem.BASE_ICON_URL + imageId : null)
                                    .placeholder(BonusHistoryItem.getIconRes(BonusType.referral))
                                    .into(holder.imageView, null);
                            // The click listener is set again on each getView, so a recycled view
                            // gets this row's referral list.
                            holder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // The full referral list is handed to the listener, if there
                                    // is one.
                                    if (listener != null) {
                                        listener.onBonusHistoryLoaded(referrals);
                                    }
                                }
                            });
                            return holder.rootView;
                        }

                        @Override
                        public final int getType() {
                            // The layout id is returned as the row type, which differs from the
                            // type returned by BonusHistoryItem.
                            return R.layout.bonus_history_list_item_total_referrals;
                        }

                        @Override
                        public final void bindData(BaseDataModel dataModel) {}

                        final class ReferralsViewHolder {
                            final TextView label;
                            final TextView bonusDataView;
                            final ImageView imageView;
                            final TextView badgeCountView;
                            final View rootView;

                            public ReferralsViewHolder(View rootView) {
                                label = (TextView) rootView.findViewById(R.id.bonus_history_list_item_total_referrals_label);
                                bonusDataView = (TextView) rootView.findViewById(R.id.bonus_history_list_item_total_referrals_bonus_data);
                                imageView = (ImageView) rootView.findViewById(R.id.bonus_history_list_item_total_referrals_image);
                                badgeCountView = (TextView) rootView.findViewById(R.id.bonus_history_list_item_total_referrals_notification_badge_count);
                                this.rootView = rootView;
                            }
                        }
                    });
                }
            }
        }
    }
}
