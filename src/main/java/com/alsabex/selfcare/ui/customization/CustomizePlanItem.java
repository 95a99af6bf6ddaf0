/*
 * Drives one dashboard card that lets the user pick a data, calls or SMS add-on on a step slider
 * and shows what the pick would give. The constructor and bindData build the sorted option list
 * from the model's extra-data container, put a zero-value "dummy" option first, and add back the
 * current subscription if the offer list lacks it. getView binds the card: it starts the slider on
 * the subscribed option, greys or blocks the slider, and may show a one-time tooltip. Slider moves
 * then flow through seekBarListener into updateDataInfo and notifyCallback, which report each
 * choice to the AddonSelectionListener. The listeners and updateDataInfo use holder, so getView
 * must run before the slider is touched.
 */
package com.alsabex.selfcare.ui.customization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.BasicPlanModel;
import com.alsabex.api.model.account.BonusDataModel;
import com.alsabex.api.model.account.BonusModel;
import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.api.model.account.ExtraDataContainer;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.SubscribedAddon;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.ui.widget.CustomGroupTextView;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One card for a single AddonType; data cards also show a breakdown of bonus, future and base data
 * with a total.
 */
public final class CustomizePlanItem extends DashboardItem {
    /**
     * Its data.mExtraDataContainer supplies the disabled flags and overlay messages read in
     * getView, apart from the model given to the constructor.
     */
    public final CustomizedPlanObserver controller;
    final Context context;
    AddonType addonType;
    ViewHolder holder;
    /**
     * Last slider step reported by onSliderMoved; -1 means none, and bindData resets it to -1 so a
     * rebound card starts fresh.
     */
    public int selectedPosition = -1;
    /**
     * Sorted options with the dummy entry put first by addDummyEntry, so the list is never empty
     * and get(0) in getView is always valid.
     */
    List<ExtraAddonModel> addons;
    private final AddonSelectionListener callback;
    private UserPlanModel userPlan;
    /**
     * Receives the slider callbacks; both index into addons, so step and index positions must
     * match that list's order.
     */
    private CustomizeSeekBar.OnStepChangeListener seekBarListener = new CustomizeSeekBar.OnStepChangeListener() {
        // A settled step is a real choice: the breakdown is redrawn and the listener is told about
        // it.
        @Override
        public final void onStepSelected(int position) {
            ExtraAddonModel addon = CustomizePlanItem.this.addons.get(position);
            CustomizePlanItem.this.updateDataInfo(addon, true);
        }

        // Moves and relabels the floating amount label while dragging, without notifying the
        // listener.
        @Override
        public final void onSliderMoved(int step, float x, int index) {
            CustomizePlanItem.this.selectedPosition = step;
            ExtraAddonModel addon = CustomizePlanItem.this.addons.get(index);
            String amount = CustomizePlanItem.this.context.getString(R.string.not_available);
            if (addon != null) {
                // The label shows the plan total, not the add-on alone: basic plan amount plus the
                // option's value, in the option's unit.
                double gb = (double) CustomizePlanItem.this.getBasicAmount(CustomizePlanItem.this.addonType);
                amount = DisplayFormatter.formatQuantity(addon.mValue + gb, addon.mUnitType);
            }
            CustomizePlanItem.this.holder.seekbarInfo.setPreText(amount);
            final CustomizeSeekBar seekBar = CustomizePlanItem.this.holder.seekBar;
            // A zero width means layout has not run; the step is saved in progress and replayed on
            // the next frame through the seek bar's own handler.
            if (CustomizePlanItem.this.holder.seekbarLayout.getWidth() == 0) {
                // Bound before the slider is laid out: the clamp below has no bounds yet, so the
                // label is placed again once the slider has its width.
                final int progress = step;
                seekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setupSeekbarEventListener(progress);
                    }
                });
                return;
            }
            // An unmeasured label falls back to 50dp so the clamp below still keeps it mostly
            // inside the track.
            int width = CustomizePlanItem.this.holder.seekbarInfo.getWidth();
            if (width == 0) {
                width = ViewUtils.dpToPx(CustomizePlanItem.this.context, 50.0f);
            }
            int seekbarPaddingLeft = CustomizePlanItem.this.holder.seekbarLayout.getPaddingLeft();
            int seekbarPaddingRight = CustomizePlanItem.this.holder.seekbarLayout.getPaddingRight();
            // The label's left edge may range from the padded left of the slider layout to its
            // padded right minus the label width.
            float minx = (float) (CustomizePlanItem.this.holder.seekbarLayout.getLeft() + seekbarPaddingLeft);
            float maxx = (float) ((CustomizePlanItem.this.holder.seekbarLayout.getRight() - seekbarPaddingRight) - width);
            // Example: left 0, padding 16 on each side, right 400, label width 80 gives the range
            // 16 to 304, so x = 350 becomes 304 and x = 5 becomes 16.
            if (x < minx) {
                x = minx;
            } else if (x > maxx) {
                x = maxx;
            }
            CustomizePlanItem.this.selectedPosition = step;
            CustomizePlanItem.this.holder.seekbarInfo.setX(x);
        }
    };

    /**
     * Picks the option list matching addonType; with no container or another type the list stays
     * empty and only the dummy (and maybe the subscription) remain.
     */
    public CustomizePlanItem(Context context, CustomizeDataModel model, AddonType addonType, AddonSelectionListener callback, CustomizedPlanObserver controller) {
        this.context = context;
        this.addonType = addonType;
        this.callback = callback;
        this.userPlan = model.mUserPlanModel;
        List dataSet = new ArrayList();
        ExtraDataContainer dataContainer = model.mExtraDataContainer;
        if (dataContainer != null) {
            if (addonType == AddonType.data) {
                dataSet = dataContainer.dataList;
            } else if (addonType == AddonType.calls) {
                dataSet = dataContainer.callsList;
            } else if (addonType == AddonType.sms) {
                dataSet = dataContainer.smsList;
            }
        }
        // Copied before sorting and adding entries, so the model's own list is left unchanged.
        this.addons = new ArrayList(dataSet);
        this.controller = controller;
        Collections.sort(this.addons);
        // Needs userPlan set just above, since addDummyEntry looks up the subscribed add-on.
        addDummyEntry(this.addons);
    }

    /**
     * Rebuilds userPlan and the options the same way as the constructor; any other model type is
     * ignored and leaves the card as it was.
     */
    @Override
    public final void bindData(BaseDataModel data) {
        if (data instanceof CustomizeDataModel) {
            CustomizeDataModel model = (CustomizeDataModel) data;
            this.userPlan = model.mUserPlanModel;
            ExtraDataContainer dataContainer = model.mExtraDataContainer;
            List list = new ArrayList();
            if (dataContainer != null) {
                if (this.addonType == AddonType.data) {
                    list = dataContainer.dataList;
                } else if (this.addonType == AddonType.calls) {
                    list = dataContainer.callsList;
                } else if (this.addonType == AddonType.sms) {
                    list = dataContainer.smsList;
                }
            }
            this.addons = new ArrayList(list);
            Collections.sort(this.addons);
            addDummyEntry(this.addons);
            // The old step may not exist in the new list, so the slider position is forgotten.
            this.selectedPosition = -1;
        }
    }

    /**
     * Binds the card to a new or recycled view; a view whose tag is not a ViewHolder is replaced
     * by a fresh inflation.
     */
    @Override
    public final View getView(View view, LayoutInflater inflater, ViewGroup parent) {
        ExtraDataContainer addonContainer;
        boolean seekbarEnabled = true;
        String toastMessage = "";
        View view2;
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
            view2 = inflater.inflate(R.layout.customize_data_plan_item, parent, false);
            this.holder = new ViewHolder(view2);
            view2.setTag(this.holder);
            view = view2;
        } else {
            this.holder = (ViewHolder) view.getTag();
        }
        // Finds the subscribed option's position so the slider starts on it; with no subscription
        // or no match it starts at 0.
        ExtraAddonModel subscribedAddon = getSubscribedAddon(this.addonType);
        int i = 0;
        while (i < this.addons.size()) {
            if (isSameAddon(this.addons.get(i), subscribedAddon)) {
                break;
            }
            i++;
        }
        if (i >= this.addons.size()) {
            i = 0;
        }
        // Each type reads its own disabled flag and label; a missing container counts as disabled,
        // leaving the message empty.
        if (this.addonType == AddonType.data) {
            addonContainer = this.controller.data.mExtraDataContainer;
            if (addonContainer == null || addonContainer.dataDisabled) {
                seekbarEnabled = false;
            }
            addonContainer = this.controller.data.mExtraDataContainer;
            if (addonContainer != null) {
                toastMessage = addonContainer.dataLabel;
            }
            this.holder.dataInfoLayout.setVisibility(View.VISIBLE);
            // Draws the breakdown for the current subscription, or for the first option, with
            // notify false so merely showing the card reports no choice.
            updateDataInfo(subscribedAddon == null ? this.addons.get(0) : subscribedAddon, false);
        } else {
            if (this.addonType == AddonType.calls) {
                addonContainer = this.controller.data.mExtraDataContainer;
                if (addonContainer == null || addonContainer.callsDisabled) {
                    seekbarEnabled = false;
                }
                addonContainer = this.controller.data.mExtraDataContainer;
                if (addonContainer != null) {
                    toastMessage = addonContainer.callsLabel;
                }
            } else if (this.addonType == AddonType.sms) {
                addonContainer = this.controller.data.mExtraDataContainer;
                if (addonContainer == null || addonContainer.smsDisabled) {
                    seekbarEnabled = false;
                }
                addonContainer = this.controller.data.mExtraDataContainer;
                if (addonContainer != null) {
                    toastMessage = addonContainer.smsLabel;
                }
            }
            this.holder.dataInfoLayout.setVisibility(View.GONE);
        }
        CustomizeSeekBar seekBar = this.holder.seekBar;
        // A fresh main-thread handler is given on every bind, since a recycled seek bar may belong
        // to another card.
        seekBar.handler = new Handler(Looper.getMainLooper());
        // The step controller ties the slider to this card's listener, option count and starting
        // step i.
        seekBar.stepController = seekBar.new StepController(this.seekBarListener, this.addons.size(), i);
        // Passes the last dragged step, which is -1 after construction or bindData.
        seekBar.setupSeekbarEventListener(this.selectedPosition);
        // Dragging is allowed only for postpaid users; others see the slider at 30% opacity, apart
        // from the overlay driven by the disabled flags.
        this.holder.seekBar.setEnabled(CustomizedPlanObserver.isPostpaid());
        this.holder.seekBar.setAlpha(CustomizedPlanObserver.isPostpaid() ? 1.0f : 0.3f);
        String title = "";
        if (this.addonType == AddonType.data) {
            title = this.context.getString(R.string.customize_data_plan_title);
        } else if (this.addonType == AddonType.calls) {
            title = this.context.getString(R.string.customize_calls_plan_title);
        } else if (this.addonType == AddonType.sms) {
            title = this.context.getString(R.string.customize_sms_plan_title);
        }
        this.holder.title.setText(title);
        // The overlay blocks the seek bar and explains why when it is tapped
        this.holder.seekbarOverlay.setVisibility(seekbarEnabled ? View.GONE : View.VISIBLE);
        // Copied to a final local so the click listener can read it; the listener is cleared when
        // the slider is enabled so a recycled overlay does not keep an old one.
        final String overlayMessage = toastMessage;
        View.OnClickListener overlayCallback = !seekbarEnabled ? new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DialogHelper.createSimpleDialog(CustomizePlanItem.this.context, CustomizePlanItem.this.context.getString(R.string.wait_a_minute), overlayMessage).show();
            }
        } : null;
        this.holder.seekbarOverlay.setOnClickListener(overlayCallback);
        final UserGuide userGuide = new UserGuide(AmApplication.getAppContext());
        // Only data cards show the tip, and only while the user guide says it is still due.
        if (userGuide.shouldShowCustomizePlanTip() && this.addonType == AddonType.data) {
            // Delayed by 1500 ms so the card is on screen; it anchors to cardLayout through the
            // holder as it is when the delay ends.
            this.holder.cardLayout.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    TooltipDismissListener dismissListener = new TooltipDismissListener() {
                        @Override
                        public final void onDismiss() {
                            // Recording the tip only on dismissal means it shows again on later
                            // binds until the user closes it.
                            userGuide.markCustomizePlanTipShown();
                        }
                    };
                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(CustomizePlanItem.this.holder.cardLayout, CustomizePlanItem.this.context.getString(R.string.tooltip_customize_plan_message), CustomizePlanItem.this.context.getString(R.string.tooltip_customize_plan_title), dismissListener);
                }
            }, 1500L);
        }
        return view;
    }

    /**
     * True only when both are non-null with non-blank ids equal ignoring case; a null or blank id
     * never matches, even against itself.
     */
    private static boolean isSameAddon(ExtraAddonModel a, ExtraAddonModel b) {
        boolean valid = false;
        if (!(a == null || b == null)) {
            String aId = a.mAddonId;
            String bId = b.mAddonId;
            if (!(GeneralUtils.isBlank(aId) || GeneralUtils.isBlank(bId))) {
                if (aId.equalsIgnoreCase(bId)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * For data cards, lists bonus data (green), each future general add-on with data (blue) and
     * base data (blue), then writes their sum as the total; other types skip straight to the
     * optional callback.
     */
    private void updateDataInfo(ExtraAddonModel addon, boolean notifyCallback) {
        if (this.addonType == AddonType.data) {
            double totalFutureData;
            double bonus = getBonusTotal();
            List listItems = new ArrayList();
            String bonusTitle = this.context.getResources().getString(R.string.customize_bonus_data);
            listItems.add(new DataListAdapter(this.context, bonusTitle, bonus, UnitType.kilobyte, R.color.green));
            AppLogger.logDebug("CustomizePlanItem", "onDataInfoUpdated Called");
            // Requires userPlan to be set; with no subscriptions or no general add-ons the future
            // total stays 0.
            SubscribedAddon subscribeAddons = this.userPlan.mSubscribeAddons;
            if (subscribeAddons == null || GeneralUtils.isListEmpty(subscribeAddons.mGeneralAddonList)) {
                totalFutureData = 0.0d;
            } else {
                totalFutureData = 0.0d;
                for (GeneralAddonModel generalAddon : subscribeAddons.mGeneralAddonList) {
                    if (generalAddon.hasData()) {
                        if (generalAddon.future) {
                            listItems.add(new DataListAdapter(this.context, generalAddon.mTitle, generalAddon.dataKb, UnitType.kilobyte, R.color.blue));
                            totalFutureData += generalAddon.dataKb;
                        }
                    }
                }
            }
            double addonData = 0.0d;
            if (addon != null) {
                addonData = addon.mValue;
            }
            // Base data is the basic plan amount plus the chosen option, or the plan alone when
            // the option is null.
            double planData = (double) getBasicAmount(this.addonType);
            planData = addonData + planData;
            String baseTitle = this.context.getResources().getString(R.string.customize_base_data);
            listItems.add(new DataListAdapter(this.context, baseTitle, planData, UnitType.kilobyte, R.color.blue));
            this.holder.dataInfoList.setAdapter(new DataInfoAdapter(this.context, listItems));
            ViewUtils.fitListViewHeightNoPadding(this.holder.dataInfoList);
            // Example: bonus 1048576 KB, base plan 2097152 KB plus option 1048576 KB, no future
            // add-ons, gives 4194304 KB formatted in gigabytes; the int cast drops any fraction.
            this.holder.totalInfo.setPreText(DisplayFormatter.formatKilobytesWithUnit((int) (bonus + planData + totalFutureData), R.string.data_unit_gegabyte, true));
        }
        if (notifyCallback) {
            notifyCallback(addon);
        }
    }

    /**
     * Returns the basic plan's int amount for the type, or 0 when the plan, the type's entry or a
     * matching type is missing.
     */
    final int getBasicAmount(AddonType type) {
        BasicPlanModel basicPlan = this.userPlan.mBasicPlan;
        if (basicPlan != null) {
            BasicDataModel data = null;
            if (type == AddonType.data) {
                data = basicPlan.mData;
            } else if (type == AddonType.calls) {
                data = basicPlan.mCalls;
            } else if (type == AddonType.sms) {
                data = basicPlan.mSms;
            }
            if (data != null) {
                return data.mValue;
            }
        }
        return 0;
    }

    /**
     * The add-on the user already has for this type, or null when there is none or the type is not
     * data, calls or SMS.
     */
    private ExtraAddonModel getSubscribedAddon(AddonType type) {
        SubscribedAddon subscribeAddons = this.userPlan.mSubscribeAddons;
        if (subscribeAddons != null) {
            if (type == AddonType.data) {
                return subscribeAddons.mDataAddon;
            }
            if (type == AddonType.calls) {
                return subscribeAddons.mCallAddon;
            }
            if (type == AddonType.sms) {
                return subscribeAddons.mSmsAddon;
            }
        }
        return null;
    }

    /**
     * Sums every bonus value of the subscription; 0 when there is no subscription, bonus block or
     * bonus entry.
     */
    private double getBonusTotal() {
        double value = 0.0d;
        SubscribedAddon subscribeAddons = this.userPlan.mSubscribeAddons;
        if (subscribeAddons != null) {
            BonusModel bonusContainer = subscribeAddons.mBonus;
            if (!(bonusContainer == null || bonusContainer.mData == null || bonusContainer.mData.isEmpty())) {
                for (BonusDataModel bonus : bonusContainer.mData) {
                    value += (double) bonus.mValue;
                }
            }
        }
        return value;
    }

    /**
     * Reports whether the chosen option differs from what the user already has.
     */
    private void notifyCallback(ExtraAddonModel addon) {
        boolean selected = true;
        ExtraAddonModel subscribed = getSubscribedAddon(this.addonType);
        // With nothing subscribed, any real option is a change and the dummy is not.
        if (subscribed == null) {
            selected = !isDummy(addon);
        } else if (isSameAddon(addon, subscribed)) {
            selected = false;
        }
        if (this.callback != null) {
            this.callback.onAddonSelected(addon, selected);
        }
    }

    /**
     * The dummy is recognised by its id alone, ignoring case.
     */
    private static boolean isDummy(ExtraAddonModel addonModel) {
        return addonModel != null && "dummy".equalsIgnoreCase(addonModel.mAddonId);
    }

    /**
     * Mutates the given list: puts a zero-value, zero-price dummy first and may add back the
     * current subscription.
     */
    private void addDummyEntry(List<ExtraAddonModel> addons) {
        UnitType unitType = UnitType.kilobyte;
        String prefix = "";
        String postfix = "";
        if (this.addonType == AddonType.data) {
            unitType = UnitType.kilobyte;
        } else if (this.addonType == AddonType.calls) {
            unitType = UnitType.seconds;
        } else if (this.addonType == AddonType.sms) {
            unitType = UnitType.sms;
        }
        // Borrows the currency prefix and postfix from the first priced option so the dummy's zero
        // price reads like the others; with none they stay empty.
        for (ExtraAddonModel addon : addons) {
            if (addon.mPrice != null) {
                prefix = addon.mPrice.mPrefix;
                postfix = addon.mPrice.mPostfix;
                break;
            }
        }
        // Unit follows the card type, defaulting to kilobytes; payment type is postponed and it is
        // not recurrent.
        ExtraAddonModel dummy = new ExtraAddonModel("dummy", this.addonType, 0.0d, unitType, new PriceModel(prefix, 0.0d, postfix, 0.0d), PaymentType.postponed, false);
        addons.add(0, dummy);
        ExtraAddonModel Subscribeddata = getSubscribedAddon(this.addonType);
        if (Subscribeddata != null) {
            boolean insert = false;
            // A list holding only the dummy cannot contain the subscription, so it is added
            // without searching.
            if (addons.size() == 1) {
                insert = true;
            } else {
                boolean found = false;
                if (Subscribeddata != null) {
                    for (ExtraAddonModel addon2 : addons) {
                        if (isSameAddon(Subscribeddata, addon2)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    insert = true;
                }
            }
            // Keep the currently subscribed addon selectable even if it is no longer offered
            if (insert) {
                // The copy keeps the subscription's id, price and payment data but narrows the
                // value to int; the list is sorted again so it lands by the list's natural order.
                addons.add(1, new ExtraAddonModel(Subscribeddata.mAddonId, this.addonType, (int) Subscribeddata.mValue, Subscribeddata.mUnitType, Subscribeddata.mPrice, Subscribeddata.mPaymentType, Subscribeddata.isRecurrent()));
                Collections.sort(addons);
            }
        }
    }

    /**
     * The layout id doubles as the view type, matching the layout getView inflates so recycled
     * views fit.
     */
    @Override
    public final int getType() {
        return R.layout.customize_data_plan_item;
    }


    /**
     * Caches the card's child views once per inflated view; getView stores it as the view's tag to
     * find it again.
     */
    final class ViewHolder {
        final View cardLayout;
        final View dataInfoLayout;
        final ListView dataInfoList;
        final CustomizeSeekBar seekBar;
        final View seekbarLayout;
        final FrameLayout seekbarOverlay;
        final CustomGroupTextView seekbarInfo;
        final View root;
        final TextView title;
        final CustomGroupTextView totalInfo;

        ViewHolder(View view) {
            this.root = view;
            this.title = (TextView) view.findViewById(R.id.title);
            this.seekbarLayout = view.findViewById(R.id.customize_seekbar_layout);
            this.seekbarOverlay = (FrameLayout) view.findViewById(R.id.customize_seekbar_layout_overlay);
            this.seekBar = (CustomizeSeekBar) view.findViewById(R.id.customize_plan_seekbar);
            this.seekbarInfo = (CustomGroupTextView) view.findViewById(R.id.seekbar_data_info);
            this.dataInfoList = (ListView) view.findViewById(R.id.data_info_list);
            this.totalInfo = (CustomGroupTextView) view.findViewById(R.id.total_data_info_text);
            this.totalInfo.setPreTextBold(true);
            this.dataInfoLayout = view.findViewById(R.id.data_info_layout);
            this.cardLayout = view.findViewById(R.id.card_layout);
            // Shown at once for data cards; getView sets it again on every bind for each type.
            if (CustomizePlanItem.this.addonType == AddonType.data) {
                this.dataInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills a dashboard list with the breakdown rows in the order given; a null or empty list
     * gives an empty adapter.
     */
    public final class DataInfoAdapter extends DashboardListAdapter {
        protected DataInfoAdapter(Context context, List<DataListAdapter> list) {
            super(context);
            if (!GeneralUtils.isListEmpty(list)) {
                for (DataListAdapter item : list) {
                    addItem(item);
                }
            }
        }
    }
}
