/*
 * Shows one roaming add-on row in the settings list in one of three data states. NONE shows a
 * pending label and, after a delay, a progress layout; RECEIVED hides the progress and error
 * layouts; ERROR fades in an error layout and turns the whole row into a retry button. The
 * constructor picks the first state from whether a model is given, getView builds the view holder
 * and draws that state, and bindModel, markDataError or a retry tap move it later. Delayed work
 * runs on one Handler, and user guide preferences drive the badge, the pending text and the label.
 */
package com.alsabex.selfcare.ui.settings;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.ui.customization.CustomizeAddonItem;
import com.alsabex.selfcare.ui.customization.CustomizedPlanObserver;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;

public final class SettingAddonItem extends CustomizeAddonItem {

    /**
     * Current loading state; refreshState draws from it, and only the constructor, bindModel,
     * markDataError and the retry click change it.
     */
    DataState dataState = DataState.NONE;
    private int itemId2;
    CommonActionDialog.ActionListener actionListener;
    private Handler handler;
    RetryCallback retryListener;

    public SettingAddonItem(Context context, int id, GeneralAddonModel addonModel, CustomizedPlanObserver dataHelper
            , CommonActionDialog.ActionListener actionListener, ControllerCallback stateListener,
                            RetryCallback retryListener) {
        super(context, addonModel, dataHelper, actionListener, stateListener,null);
        dataState = addonModel != null?DataState.RECEIVED:DataState.NONE;
        this.itemId2 = id;
        this.actionListener = actionListener;
        // The no-argument Handler binds to the looper of the thread that builds the item, so every
        // delayed task below runs on that thread.
        handler = new Handler();
        this.retryListener = retryListener;
    }

    @Override
    public void onActionVisibilityChanged(boolean visible) {
        // The badge flag is cleared on the first visibility change while it is set: the badge is
        // hidden and the addon listener is told to reset, and later calls skip this block.
        UserGuide userGuide = new UserGuide(AmApplication.getAppContext());
        if(userGuide.isRoamingAddonBadgeShow()){
            userGuide.setRoamingAddonBadgeShow(false);
            viewHolder.updateNewBadge();
            ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleReset(false);
        }
        // Only a change to visible notifies the action listener.
        if(visible && actionListener != null){
            actionListener.onDismissed();
        }
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        View rowView = super.getView(convertView, inflater, parent);
        // A new holder is built on every call, even for a recycled view, and refreshState(false)
        // then shows the pending look while data is still NONE.
        viewHolder = new AddonViewHolder(rowView);
        refreshState(false);

        return rowView;
    }

    /**
     * Needs getView to have run first, since viewHolder is null until then; passing null removes
     * the click handler.
     */
    public void setContentClickListener(View.OnClickListener contentClickListener) {
        viewHolder.root.setOnClickListener(contentClickListener);
    }

    AddonViewHolder viewHolder;

    public final class AddonViewHolder{
        final View root;
        final RelativeLayout progressLayout;
        final RelativeLayout errorLayout;
        final TextView titleView;
        final View newBadge;


        public AddonViewHolder(View root) {
            this.root = root;
            titleView = (TextView)root.findViewById(R.id.active_plus_title);
            progressLayout = (RelativeLayout) root.findViewById(R.id.plus_progress_layout);
            errorLayout = (RelativeLayout) root.findViewById(R.id.plus_error_layout);
            newBadge = root.findViewById(R.id.addon_new_badge);
            updateNewBadge();
        }

        public void updateNewBadge(){
            newBadge.setVisibility(new UserGuide(AmApplication.getAppContext()).isRoamingAddonBadgeShow()?View.VISIBLE:View.GONE);
        }
    }

    public interface RetryCallback{
        public void onRetry();
    }

    /**
     * Moves to RECEIVED; refreshState(true) first cancels any queued progress task, so data that
     * arrives within the one second delay never shows the progress layout. Like refreshState, it
     * needs viewHolder from getView.
     */
    public void bindModel(GeneralAddonModel addonModel, CustomizedPlanObserver dataHelper) {
        this.addonModel = addonModel;
        this.dataHelper = dataHelper;
        dataState = DataState.RECEIVED;
        refreshState(true);
        updateViews();
    }

    public enum DataState{
        NONE, RECEIVED, ERROR;
    }

    /**
     * Shows the progress layout, hides the error layout and removes the row click handler, so a
     * tap no longer retries.
     */
    private Runnable showContentTask = new Runnable() {
        @Override
        public void run() {
            viewHolder.progressLayout.setVisibility(View.VISIBLE);
            viewHolder.errorLayout.setVisibility(View.GONE);
            setContentClickListener(null);
        }
    };

    /**
     * Posted only by onRefresh.
     */
    private Runnable notifyListenerTask = new Runnable() {
        @Override
        public void run() {
            if(retryListener != null){
                retryListener.onRetry();
            }
        }
    };

    /**
     * Ignored unless in ERROR. A tap notifies the action listener, resets to NONE and refreshes
     * with isLoaded true, which skips the pending label and shows the progress layout at once.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(dataState == DataState.ERROR) {
                if (actionListener != null) {
                    actionListener.onDismissed();
                }
                dataState = DataState.NONE;
                refreshState(true);
            }
        }
    };

    /**
     * Example: the first getView in NONE passes false, so the pending label shows and progress
     * appears 1000 ms later unless bindModel or markDataError cancel the task first.
     * removeCallbacks drops every queued progress task before a new state is drawn.
     */
    private void refreshState(boolean isLoaded){
        handler.removeCallbacks(showContentTask);
        switch (dataState){
            case NONE:
                if(!isLoaded) {
                    showPendingState();
                }
                // show the progress at once after a retry, otherwise after a short delay
                handler.postDelayed(showContentTask, isLoaded ? 0 : 1000);
                break;
            case RECEIVED:
                showReceivedState();
                break;
            case ERROR:
                showErrorState();
                break;
            default:
                break;
        }
    }

    private void showReceivedState() {
        viewHolder.progressLayout.setVisibility(View.GONE);
        viewHolder.errorLayout.setVisibility(View.GONE);
        // Any non-negative alpha, such as the 0.4 left by showPendingState, becomes 1.0, which
        // undoes the pending dimming; only a negative value is kept.
        float alpha = holder.rootView.getAlpha();
        holder.rootView.setAlpha(alpha < 0?alpha:1.0f);
    }

    private void showErrorState() {
        viewHolder.progressLayout.setVisibility(View.GONE);
        // The error layout starts transparent and fades to full over 600 ms, while the base row
        // becomes invisible but keeps its space.
        viewHolder.errorLayout.setAlpha(0.0f);
        viewHolder.errorLayout.setVisibility(View.VISIBLE);
        viewHolder.errorLayout.animate().setDuration(600).alpha(1.0f);
        holder.rootView.setVisibility(View.INVISIBLE);
        // If the pending description was showing, it is hidden and onRefresh schedules one retry
        // notification; otherwise no retry is requested here.
        boolean visible = holder.activeDescriptionView.getVisibility() == View.VISIBLE;
        holder.activeDescriptionView.setVisibility(View.GONE);
        if(visible) {
            onRefresh();
        }
        // From here on a tap anywhere on the row runs retryClickListener.
        setContentClickListener(retryClickListener);
    }

    @Override
    public void onRefresh() {
        // Cancelling first means that several calls within 20 ms produce only one onRetry.
        handler.removeCallbacks(notifyListenerTask);
        handler.postDelayed(notifyListenerTask,20);
    }

    private void showPendingState() {
        if(dataState != DataState.NONE){
            return;
        }
        UserGuide userGuide = new UserGuide(AmApplication.getAppContext());
        // The red pending text appears only while the stored pending flag is set.
        if(userGuide.isRoamingSettingActivePending()){
            holder.activeDescriptionView.setVisibility(View.VISIBLE);
            holder.activeDescriptionView.setText(R.string.sub_addon_activation_pending);
            holder.activeDescriptionView.setTextColor(context.getResources().getColor(R.color.red));
        }
        String addonName = userGuide.getRoamingSettingLabel();
        // With a stored label, the row shows it at 0.4 alpha until data arrives. With a null or
        // empty label, the progress layout is posted at once instead of waiting for the delayed
        // task.
        if(!TextUtils.isEmpty(addonName)){
            holder.titleView.setText(addonName);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.shadow_color));
            holder.rootView.setAlpha(0.4f);
            holder.rootView.setVisibility(View.VISIBLE);
        }else {
            handler.post(showContentTask);
        }
    }

    public void markDataError() {
        // Moves to ERROR only while no model has been received, so a late failure does not replace
        // data already shown.
        if(addonModel == null) {
            dataState = DataState.ERROR;
            refreshState(true);
        }
    }

    @Override
    public int getType() {
        // The layout id also serves as the view type.
        return R.layout.setting_addon_item;
    }
}
