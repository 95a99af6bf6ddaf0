/*
 * Renders a home-screen data-usage widget through RemoteViews. onUpdate, or the dashboard
 * broadcast, builds a fresh RemoteViews with click intents and a loading or not-registered state,
 * then registers a ScreenView listener with the session service. When data arrives, the callback
 * unregisters itself, fills the usage text and a ring graph drawn to a bitmap, and offers up to
 * three boosts when remaining data is low. It then pushes the same views to every widget id. The
 * callbacks are inner classes that write into the provider's mRemoteViews, so bindRemoteViews must
 * have run before they fire.
 */
package com.alsabex.selfcare.ui.app_widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.alsabex.api.model.account.BoostAddonComboModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.DataUsageModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageDataModel;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.model.PlanSnapshot;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.AddonDateComparator;
import com.alsabex.selfcare.ui.widget.CustomDataGraph;
import com.alsabex.selfcare.util.BoostViewBinder;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CirclesWidgetProvider extends AppWidgetProvider {

    private static final String LOG_TAG = CirclesWidgetProvider.class.getSimpleName();
    private ScreenView mDataUsageListener;
    /**
     * Side length in pixels of the square graph bitmap. It is static, so all provider instances
     * share it, and it is reset to 100dp at the current density each time usage is rendered.
     */
    private static int WIDGET_SIZE = 500;
    /**
     * Built by bindRemoteViews, then changed by onUpdate and both callbacks until pushed. Each
     * bind creates a new instance, which drops any earlier text or bitmap.
     */
    private RemoteViews mRemoteViews;
    private ScreenView mDashboardListener;

    private static PendingIntent createActionIntent(Context ctx, String action) {
        AppLogger.logDebug(LOG_TAG, "buildButtonPendingIntent Started");
        Intent intent = new Intent(ctx, CirclesWidgetIntentReceiver.class);
        intent.setAction(action);
        // Request code 0 is shared, but the action strings differ and actions count in
        // PendingIntent matching, so each button gets its own PendingIntent. FLAG_UPDATE_CURRENT
        // refreshes an existing match instead of creating another.
        return PendingIntent.getBroadcast(ctx, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Applies the same RemoteViews to every placed instance of this widget, by their ids.
     */
    private static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        AppLogger.logDebug(LOG_TAG, "pushWidgetUpdate started");
        ComponentName myWidget = new ComponentName(context,
                CirclesWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Ids come from the manager for this provider's component, so every placed instance
        // receives the same views.
        manager.updateAppWidget(manager.getAppWidgetIds(myWidget), remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isRegister = isRegistered(context);

        AppLogger.logDebug(LOG_TAG, "onUpdate Started : isRegister : " + isRegister);

        bindRemoteViews(context);

        if (isRegister) {

            AppLogger.logDebug(LOG_TAG, "requestUsagesDataModel Started");

            // The listener is added before refreshUsage so a result delivered synchronously is not
            // missed. DataUsageCallback removes it when the result arrives.
            if (mDataUsageListener == null)
                mDataUsageListener = new DataUsageCallback(context);
            AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(mDataUsageListener);
            // The result comes back through DataUsageCallback.showData, which replaces the loading
            // state set below with content or error.
            AmApplication.getInstance().getControllerService().getControllers().getAccountController().refreshUsage();

            // Loading stays visible until the callback's own push replaces it.
            mRemoteViews.setViewVisibility(R.id.contentContainer, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_addon_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_layout_error_view_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_layout_not_registered_view_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_layout_loading_container, View.VISIBLE);
        } else {
            mRemoteViews.setViewVisibility(R.id.contentContainer, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_addon_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_layout_error_view_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_layout_loading_container, View.GONE);
            // Unregistered users see only the not-registered panel, whose tap opens the app
            // through UPDATE_WIDGET.
            mRemoteViews.setViewVisibility(R.id.widget_layout_not_registered_view_container, View.VISIBLE);
        }

        pushWidgetUpdate(context, mRemoteViews);
    }

    private static boolean isRegistered(Context context) {
        return new CredentialsPreferences(context).isRegistered();
    }

    private void bindRemoteViews(Context context) {
        // A new RemoteViews per bind means nothing from a previous render carries over, so every
        // click target has to be attached again here.
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Attach click actions to the widget views
        mRemoteViews.setOnClickPendingIntent(R.id.contentContainer, createActionIntent(context, "com.alsabex.discover.intent.action.UPDATE_WIDGET"));
        mRemoteViews.setOnClickPendingIntent(R.id.widget_layout_not_registered_view_container, createActionIntent(context, "com.alsabex.discover.intent.action.UPDATE_WIDGET"));
        mRemoteViews.setOnClickPendingIntent(R.id.widget_layout_error_view_container, createActionIntent(context, "com.alsabex.discover.intent.action.RETRY"));
        mRemoteViews.setOnClickPendingIntent(R.id.widget_addon_1, createActionIntent(context, "com.alsabex.discover.intent.action.BOOST_1"));
        mRemoteViews.setOnClickPendingIntent(R.id.widget_addon_2, createActionIntent(context, "com.alsabex.discover.intent.action.BOOST_2"));
        mRemoteViews.setOnClickPendingIntent(R.id.widget_addon_3, createActionIntent(context, "com.alsabex.discover.intent.action.BOOST_3"));
        mRemoteViews.setOnClickPendingIntent(R.id.widget_expand_icon, createActionIntent(context, "com.alsabex.discover.intent.action.EXPAND"));
        mRemoteViews.setViewVisibility(R.id.contentContainer, View.GONE);
        mRemoteViews.setViewVisibility(R.id.widget_addon_container, View.GONE);
        mRemoteViews.setViewVisibility(R.id.widget_layout_error_view_container, View.GONE);

        boolean isRegister = isRegistered(context);
        // Exactly one of not-registered or loading is shown, chosen by the stored registration
        // flag.
        mRemoteViews.setViewVisibility(R.id.widget_layout_not_registered_view_container, isRegister ? View.GONE : View.VISIBLE);
        mRemoteViews.setViewVisibility(R.id.widget_layout_loading_container, isRegister ? View.VISIBLE : View.GONE);

        // Pushed at once so the placed widget shows loading or not-registered before any data
        // request completes.
        pushWidgetUpdate(context, mRemoteViews);
    }

    @Override
    public void onDisabled(Context context) {
        AppLogger.logDebug(LOG_TAG, "onDisabled Started");

        // onDisabled runs only when the last widget instance is removed, so the retry alarm is
        // cancelled once no widget remains.
        RetryAlarmHelper.cancelRetryAlarm(context);

        AmApplication.getInstance().getControllerService().getControllers().getAnalytics().onResetDataWidgetRemoved();

        AppLogger.logDebug(LOG_TAG, "onDisabled Ended");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AmApplication.getInstance().getControllerService().getControllers().getAnalytics().onPause();
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        AppLogger.logDebug(LOG_TAG, "onRestored in widget called");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts (update, enabled, disabled, restored) to
        // the methods above; the custom dashboard action is handled by the check below.
        super.onReceive(context, intent);
        if (intent.getAction().equals("com.alsabex.discover.intent.action.UPDATE_FROM_DASHBOARD")) {
            bindRemoteViews(context);
            if (mDashboardListener == null)
                mDashboardListener = new DashboardDataCallback(context);
            AppLogger.logDebug(LOG_TAG, "CirclesWidgetIntentReceiver: received UPDATE_FROM_DASHBOARD_ACTION");
            // Unlike onUpdate, no refreshUsage is issued here; the listener handles whatever
            // account result the session service delivers next.
            AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(mDashboardListener);
            pushWidgetUpdate(context, mRemoteViews);
        }
    }

    /**
     * Adapts dashboard results for the widget. It unregisters itself, repacks the dashboard's
     * usage, plan and top-up list into a PlanSnapshot, and hands that to a private
     * DataUsageCallback for rendering. On failure nothing is redrawn, so the loading state pushed
     * by onReceive remains.
     */
    final class DashboardDataCallback extends ScreenView.ScreenViewAdapter {

        private final ScreenView mDataUsageController;
        private Context mContext;

        public DashboardDataCallback(Context context) {
            super();
            mContext = context;
            // A private instance that is never registered; it serves only as a renderer.
            mDataUsageController = new DataUsageCallback(context);
        }

        @Override
        public final void showData(InternalOperationResult ioResult, DashboardDataModel data) {
            if (mDashboardListener != null) {
                AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(mDashboardListener);
            }
            if (ioResult.success) {
                PlanSnapshot snapshot = new PlanSnapshot(data.mDataUsageModel,
                        data.mPlanModel,
                        data.mTopupList);

                mDataUsageController.showData(ioResult, snapshot);
            }
        }
    }

    /**
     * Renders a PlanSnapshot into mRemoteViews. On success with usage present, it shows the
     * content and an optional boost row; otherwise it shows the error panel. In both cases the
     * loading and not-registered panels are hidden before the push.
     */
    final class DataUsageCallback extends ScreenView.ScreenViewAdapter {

        private Context mContext;

        public DataUsageCallback(Context context) {
            mContext = context;
        }

        @Override
        public final void showData(InternalOperationResult ioResult, PlanSnapshot data) {
            AppLogger.logDebug(LOG_TAG, "onDataUsageDataDone Started");
            // Unregistering first means each registration handles a single result.
            if (mDataUsageListener != null)
                AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(mDataUsageListener);

            if (ioResult.success && data.usage != null) {

                DataUsageModel dataModel = data.usage;
                Date currentDate = data.plan.mBillingCycle.mCurrentDate;
                boolean boostUnlimitedActive = BoostViewBinder.isBoostUnlimitedActive(data.plan.mBasicPlan.mBoostUnlimitedModel, currentDate);

                // Returns true only when data left is zero or less on a plan with unlimited data;
                // that case hides the boost row below.
                boolean isMobius = onUsageDataReceived(CirclesWidgetProvider.this,
                        mContext, dataModel, data.plan);
                mRemoteViews.setViewVisibility(R.id.contentContainer, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.widget_layout_error_view_container, View.GONE);

                // calculate totals of all section to determine if Boost Data should be visible
                UsageDataModel basicUsage = dataModel.mBasicData;
                UsageDataModel extraUsage = dataModel.mExtraData;
                UsageDataModel boostUsage = dataModel.mBoostData;
                UsageDataModel bonusUsage = dataModel.mBonusData;
                UsageDataModel plusUsage = dataModel.mPlusData;

                // Remaining amounts from all five sections are added as stored ints, and a null
                // section counts as 0.
                int left = getLeft(basicUsage);
                left += getLeft(extraUsage);
                left += getLeft(boostUsage);
                left += getLeft(bonusUsage);
                left += getLeft(plusUsage);

                // The boost section's minimum value acts as the low-data threshold. With no boost
                // section it is 0, so boosts appear only when nothing is left.
                int boostThreshold = boostUsage != null ? boostUsage.mSectionMinValue : 0;

                boolean showBoostData = false;

                // Example: basic left 200 and boost left 50 with mSectionMinValue 300, other
                // sections null, gives left 250 ≤ 300. Boosts are then offered unless the plan is
                // Mobius or boost-unlimited is active.
                if (left <= boostThreshold && !isMobius && !boostUnlimitedActive) {
                    showBoostData = true;
                }

                mRemoteViews.setViewVisibility(R.id.widget_addon_container, showBoostData ? View.VISIBLE : View.GONE);

                // onBoostDataDone pushes the views itself, and the push at the end of this method
                // sends them again.
                if (showBoostData)
                    onBoostDataDone(CirclesWidgetProvider.this, mContext, data.addons);
                else
                    mRemoteViews.setViewVisibility(R.id.widget_addon_container, View.GONE);

            } else {
                // Failure or missing usage shows the error panel. Its tap broadcasts RETRY, which
                // leads to another onUpdate.
                mRemoteViews.setViewVisibility(R.id.contentContainer, View.GONE);
                mRemoteViews.setViewVisibility(R.id.widget_layout_error_view_container, View.VISIBLE);
            }

            mRemoteViews.setViewVisibility(R.id.widget_layout_not_registered_view_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_layout_loading_container, View.GONE);

            pushWidgetUpdate(mContext, mRemoteViews);
        }
    }

    private static int getTotalUsage(UsageDataModel model) {
        // Total is used plus left; a null section counts as 0, as in getUsed and getLeft.
        return model != null ? model.mUsed + model.mLeft : 0;
    }

    private static int getUsed(UsageDataModel model) {
        return model != null ? model.mUsed : 0;
    }

    private static int getLeft(UsageDataModel model) {
        return model != null ? model.mLeft : 0;
    }

    /**
     * Sets the headline text and the graph image on the provider's mRemoteViews and returns the
     * Mobius flag. The unlimited cases (Mobius or active boost-unlimited) show a fixed title at
     * 16sp and a static drawable. Otherwise the text reads "<left> to go" at 28sp and a two-slice
     * ring is drawn off-screen. With null dataUsage it returns false and changes nothing.
     */
    private static boolean onUsageDataReceived(CirclesWidgetProvider provider,
                                               Context context,
                                               DataUsageModel dataUsage,
                                               UserPlanModel plan) {


        if (dataUsage == null)
            return false;

        AppLogger.logDebug(LOG_TAG, "onUsageDataReceived Started");

        // Recomputed on each call so the bitmap matches the screen density: 100dp is 100px at mdpi
        // and 300px at xxhdpi.
        WIDGET_SIZE = ViewUtils.dpToPx(context, 100);

        UsageDataModel basicUsage = dataUsage.mBasicData;
        UsageDataModel extraUsage = dataUsage.mExtraData;
        UsageDataModel boostUsage = dataUsage.mBoostData;
        UsageDataModel bonusUsage = dataUsage.mBonusData;
        UsageDataModel plusUsage = dataUsage.mPlusData;

        // compute our total left/used
        int left = getLeft(basicUsage) +
                getLeft(extraUsage) +
                getLeft(boostUsage) +
                getLeft(bonusUsage) +
                getLeft(plusUsage);

        int used = getUsed(basicUsage) +
                getUsed(extraUsage) +
                getUsed(boostUsage) +
                getUsed(bonusUsage) +
                getUsed(plusUsage);


        // True whenever the plan and its basic plan are present; together with no data left and
        // mUnlimitedData, it selects the Mobius view.
        boolean isZeroPlan = plan != null && plan.mBasicPlan != null;
        Date currentDate = plan.mBillingCycle.mCurrentDate;
        boolean boostUnlimitedActive = BoostViewBinder.isBoostUnlimitedActive(plan.mBasicPlan.mBoostUnlimitedModel, currentDate);

        // Example: every section at 0 left on a basic plan with mUnlimitedData true gives isMobius
        // true; 1 unit left in any section makes it false.
        boolean isMobius = (left <= 0 && isZeroPlan && plan.mBasicPlan.mUnlimitedData);
        // override display text.
        if (isMobius || boostUnlimitedActive) {
            String title = context.getResources().getString(R.string.free_flow_data_title);
            // When both apply, the boost-unlimited title wins over the free-flow title.
            if (boostUnlimitedActive) {
                title = context.getResources().getString(R.string.boost_unlimited_data_title);
            }

            provider.mRemoteViews.setTextViewText(R.id.desc, title);
            provider.mRemoteViews.setTextViewTextSize(R.id.desc, TypedValue.COMPLEX_UNIT_SP, 16);
        } else {

            // full size to 28sp on "x to go" data text
            provider.mRemoteViews.setTextViewTextSize(R.id.desc, TypedValue.COMPLEX_UNIT_SP, 28);

            // update our main "x to go" data text for left/used
            // fabricate unit type
            UnitType fabricatedUnitType = basicUsage != null ? basicUsage.mUnitType : UnitType.kilobyte;
            // The combined model takes the basic section's unit, or kilobyte when there is no
            // basic section, and every section's amount is shown in that unit.
            UsageDataModel totalUsage = new UsageDataModel(
                    left,
                    used,
                    fabricatedUnitType,
                    UsageType.data
            );

            String sizeLeft = DisplayFormatter.formatQuantity(getLeft(totalUsage), fabricatedUnitType);
            DisplayFormatter.formatQuantity((float) getTotalUsage(totalUsage), fabricatedUnitType);

            // The " to go" suffix is a fixed literal, not a string resource.
            String dataToGoText = sizeLeft + " to go";
            provider.mRemoteViews.setTextViewText(R.id.desc, dataToGoText);
        }

        // Graph
        RemoteViews views = provider.mRemoteViews;
        if (dataUsage != null) {
            AppLogger.logDebug(LOG_TAG, "updateDataUsesGraphView Started");

            // For the image the order is reversed: Mobius takes precedence over boost-unlimited.
            if (isMobius) {
                views.setImageViewResource(R.id.data_graph_image, R.drawable.ic_mobius_big);
            } else if (boostUnlimitedActive) {
                views.setImageViewResource(R.id.data_graph_image, R.drawable.ic_boost_unlimited_data_widget);
            } else {

                // two slices in widget:
                // bonus, and basic, extra, boost and plus combined
                UsageDataModel basicUsage1 = dataUsage.mBasicData;
                UsageDataModel extraUsage1 = dataUsage.mExtraData;
                UsageDataModel boostUsage1 = dataUsage.mBoostData;
                UsageDataModel bonusUsage1 = dataUsage.mBonusData;
                UsageDataModel plusUsage1 = dataUsage.mPlusData;

                // The green slice is the bonus section alone, given its used amount and its total.
                // The blue slice sums used and total across basic, extra, boost and plus.
                float totalUsageNommal = getTotalUsage(bonusUsage1);
                float leftNormal = getUsed(bonusUsage1);

                float totalUsage_segment1 = getTotalUsage(extraUsage1) + getTotalUsage(basicUsage1) + getTotalUsage(boostUsage1) + getTotalUsage(plusUsage1);
                // Example: basic used 3 and left 7, plus used 1 and left 1, others null, gives a
                // blue slice of 4 used out of 12.
                float leftUsage_segment1 = getUsed(extraUsage1) + getUsed(basicUsage1) + getUsed(boostUsage1) + getUsed(plusUsage1);

                CustomDataGraph.DataPoint innerGraphSlice = new CustomDataGraph.DataPoint(leftUsage_segment1, totalUsage_segment1,
                        R.color.widget_graph_outer_blue, R.color.widget_graph_inner_blue);
                CustomDataGraph.DataPoint nominalGraphSlice = new CustomDataGraph.DataPoint(leftNormal, totalUsageNommal,
                        R.color.widget_graph_outer_green, R.color.widget_graph_inner_green);


                CustomDataGraph.SliceBuilder builder = new CustomDataGraph.SliceBuilder();
                builder.addPoint(nominalGraphSlice);
                builder.addPoint(innerGraphSlice);
                builder.animateInitial = true;
                builder.delayMillis = 1000L;

                CustomDataGraph graph = new CustomDataGraph(context);
                graph.arcInset = ViewUtils.dpToPx(context, 7);
                graph.secondaryStrokeWidth = ViewUtils.dpToPx(context, 11);
                graph.primaryStrokeWidth = ViewUtils.dpToPx(context, 4);

                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                // The view is never attached to a window, so it is given a WIDGET_SIZE square
                // layout before it can draw.
                graph.layout(0, 0, WIDGET_SIZE, WIDGET_SIZE);
                graph.measure(widthSpec, heightSpec);
                graph.setLayoutParams(new ViewGroup.LayoutParams(WIDGET_SIZE, WIDGET_SIZE));

                Bitmap resultBitmap = Bitmap.createBitmap(
                        WIDGET_SIZE,
                        WIDGET_SIZE,
                        Bitmap.Config.ARGB_8888);

                Canvas bitmapHolder = new Canvas(resultBitmap);
                graph.setStrokeWidths(graph.primaryStrokeWidth, graph.secondaryStrokeWidth);
                graph.slices = builder.buildSlices();
                graph.hasData = true;
                graph.overrideColor = R.color.transparent;
                graph.setBackgroundResource(R.color.transparent);

                // The graph is drawn straight into the first bitmap; the drawing cache is then
                // built, and the bitmap made from that cache is what goes to the widget.
                graph.drawGraph(bitmapHolder);
                graph.setDrawingCacheEnabled(true);
                ViewGroup.LayoutParams p = graph.getLayoutParams();
                graph.layout(0, 0, p.width, p.height);

                graph.buildDrawingCache(true);
                int height = p.height;
                int width = p.width;

                AppLogger.logDebug(LOG_TAG, "getScreenViewBitmap: Width :  " + width + " Height : " + height);

                // The copy is taken before the cache is disabled below.
                resultBitmap = Bitmap.createBitmap(graph.getDrawingCache());
                graph.setDrawingCacheEnabled(false);

                views.setImageViewBitmap(R.id.data_graph_image, resultBitmap);
            }
        }


        return isMobius;
    }

    /**
     * Fills up to three boost buttons from the addon list and pushes the views. A null list hides
     * the boost row and shows the error panel; an empty list leaves the three slots as laid out.
     */
    private static void onBoostDataDone(CirclesWidgetProvider provider, Context context,
                                        List<BoostAddonModel> addonModels) {
        AppLogger.logDebug(LOG_TAG, "onBoostDataDone Started");
        if (addonModels != null) {

            int[] addContainers = {R.id.widget_addon_1, R.id.widget_addon_2, R.id.widget_addon_3};
            int[] addonTitles = {R.id.boost_data_btn_1, R.id.boost_data_btn_2, R.id.boost_data_btn_3};
            int[] addonSubTitles = {R.id.boost_data_btn_subtitle_1, R.id.boost_data_btn_subtitle_2, R.id.boost_data_btn_subtitle_3};
            int[] addonPrice = {R.id.boost_price_text_1, R.id.boost_price_text_2, R.id.boost_price_text_3};

            // Sorts the caller's list in place, so the slots show the first three in
            // AddonDateComparator order.
            Collections.sort(addonModels, new AddonDateComparator());
            int listSize = addonModels.size();
            final int maxItem = 3;
            // With fewer than three addons the loop stops early, and the unused slots keep
            // whatever the layout already holds.
            for (int i = 0; i < maxItem; i++) {
                if (i >= listSize)
                    break;

                BoostAddonModel model = addonModels.get(i);

                AppLogger.logDebug(LOG_TAG, model.mAddonId);
                int addContainer = addContainers[i];
                int addonTitle = addonTitles[i];
                int addonSubTitle = addonSubTitles[i];
                int price = addonPrice[i];
                RemoteViews view = provider.mRemoteViews;
                if (model != null) {

                    String buySubTitle = "";
                    String buyTitle;
                    String buyPrice;
                    int buyBackground = R.drawable.selector_button_yellow;
                    int buyTextColor = R.color.yellow;
                    int priceTextColor = R.color.black;
                    int freeBData = 0;

                    // A non-empty freeBoostList replaces the price with its count in green; for
                    // example, two entries show "2 " followed by the free string.
                    if (!GeneralUtils.isListEmpty(model.freeBoostList)) {
                        freeBData = model.freeBoostList.size();
                        priceTextColor = R.color.green;
                        buyPrice = freeBData + " " + context.getResources().getString(R.string.free);
                    } else {
                        buyPrice = DisplayFormatter.formatPriceAdjusted(model.mPrice, false);
                    }

                    if (model.isUnlimited) {
                        buyTitle = context.getResources().getString(R.string.boost_unlimited_title);
                        buyBackground = R.drawable.selector_button_purple;
                        buyTextColor = R.color.purple;
                        // The daily postfix is appended only to a paid price, never to a free
                        // count.
                        if (freeBData <= 0)
                            buyPrice += context.getResources().getString(R.string.daily_postfix);
                    } else {
                        // In both branches the title is the addon's quantity with a plus sign; the
                        // Circles Zero flag changes only the text colour and the button
                        // background.
                        if (!CredentialsPreferences.getInstance().isCirclesZero()) {
                            buyTitle = "+" + DisplayFormatter.formatQuantity(model.mValue, model.mUnitType).toUpperCase();
                        } else {
                            buyTitle = "+" + DisplayFormatter.formatQuantity(model.mValue, model.mUnitType).toUpperCase();
                            buyTextColor = R.color.zero_plan_default_boost_color;
                            buyBackground = R.drawable.selector_button_blue_stroke;
                        }
                    }

                    List<BoostAddonComboModel> comboModelList = model.boostComboList;

                    // Any combo list overrides the title. Example: combos A, B and C give the
                    // title "+A" and a two-line subtitle, "free B" and "free C".
                    if (!GeneralUtils.isListEmpty(comboModelList)) {
                        for (int j = 0, size = comboModelList.size(); j < size; j++) {
                            BoostAddonComboModel comboModel = comboModelList.get(j);
                            String value = DisplayFormatter.formatQuantityWithUnit(comboModel.mValue, comboModel.mUnitType, true);
                            if (j == 0) {
                                buyTitle = "+" + value;
                            } else {
                                if (!TextUtils.isEmpty(buySubTitle))
                                    buySubTitle += "\n";
                                buySubTitle += context.getResources().getString(R.string.free) + " " + value;
                            }
                        }
                    }
                    // update data
                    view.setInt(addContainer, "setBackgroundResource", buyBackground);
                    view.setTextColor(addonTitle, ContextCompat.getColor(context, buyTextColor));
                    view.setTextViewText(addonTitle, buyTitle);

                    // The subtitle is hidden when no second combo produced text, so single-combo
                    // and plain addons show only a title and a price.
                    if (!TextUtils.isEmpty(buySubTitle)) {
                        view.setTextViewText(addonSubTitle, buySubTitle);
                        view.setViewVisibility(addonSubTitle, View.VISIBLE);
                    } else {
                        view.setViewVisibility(addonSubTitle, View.GONE);
                    }
                    view.setTextColor(price, ContextCompat.getColor(context, priceTextColor));
                    view.setTextViewText(price, buyPrice);
                }
            }
            // Only the error panel is hidden here; the caller has already made the content
            // visible.
            provider.mRemoteViews.setViewVisibility(R.id.widget_layout_error_view_container, View.GONE);
        } else {
            provider.mRemoteViews.setViewVisibility(R.id.widget_addon_container, View.GONE);
            provider.mRemoteViews.setViewVisibility(R.id.widget_layout_error_view_container, View.VISIBLE);
        }

        provider.mRemoteViews.setViewVisibility(R.id.widget_layout_not_registered_view_container, View.GONE);
        provider.mRemoteViews.setViewVisibility(R.id.widget_layout_loading_container, View.GONE);

        pushWidgetUpdate(context, provider.mRemoteViews);
    }
}
