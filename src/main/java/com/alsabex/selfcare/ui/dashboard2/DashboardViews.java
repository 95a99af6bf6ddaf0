/*
 * Holds the views of the dashboard layout, all looked up once from the root, and switches the page
 * between progress, empty, error and content states. Fade-outs animate alpha and then post a
 * delayed change to GONE of the same length, so a view disappears only after its fade ends.
 * showError picks its texts and buttons from the HTTP code of the result's exception.
 * Pull-to-refresh is turned off while an error is shown and turned back on when another state
 * hides the error.
 */
package com.alsabex.selfcare.ui.dashboard2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.core.controller.internal.InternalLayerException;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.ui.widget.CountDownRelativeLayout;
import com.alsabex.selfcare.ui.widget.HomeListView;
import com.alsabex.selfcare.ui.widget.tooltip.ToolTipRelativeLayout;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.PicassoHolder;

import java.net.HttpURLConnection;

/**
 * Reference to views for home screen for easy reference.
 */
public final class DashboardViews {

    public final View root;
    public final SwipeRefreshLayout refreshLayout;
    public final View contentLayout;
    public final HomeListView listView;
    public final View errorLayout;
    public final View toolbar;
    public final ImageView errorImage;
    public final TextView errorTitle;
    public final TextView errorBody;
    public final View errorFooter;
    public final View refreshView;
    public final View toolbarShadow;
    public final View progressLayout;
    public final FrameLayout emptyLayout;
    public final CountDownRelativeLayout updateWaitLayout;
    public final ViewGroup contentContainer;
    public final View bottomSheet;
    public final ViewGroup onboardingOverlay;
    public final View onboardingSwipe;
    public final View onboardingHelp;


    /**
     * Each lookup uses an id from the inflated layout. A view of another type throws
     * ClassCastException at its cast, and refreshLayout must exist because it is used at the end
     * of the constructor.
     */
    public DashboardViews(View root) {
        this.root = root;

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        listView = (HomeListView) root.findViewById(R.id.home_container);
        // The content is the list inside its refresh layout.
        contentLayout = refreshLayout;

        errorLayout = root.findViewById(R.id.error_layout);
        toolbar = root.findViewById(R.id.toolbar);

        errorImage = root.findViewById(R.id.error_image_view);
        errorTitle = root.findViewById(R.id.error_text_view);
        errorBody = root.findViewById(R.id.error_text_view_body);
        errorFooter = root.findViewById(R.id.error_text_view_footer);
        refreshView = root.findViewById(R.id.fragment_base_layout_refresh);

        toolbarShadow = root.findViewById(R.id.toolbar_shadow);
        progressLayout = root.findViewById(R.id.progress_layout);
        emptyLayout = (FrameLayout) root.findViewById(R.id.empty_layout_container);
        updateWaitLayout = (CountDownRelativeLayout) root.findViewById(R.id.update_wait_layout_container);
        contentContainer = (ViewGroup) root.findViewById(R.id.content_container);
        bottomSheet = root.findViewById(R.id.fragment_base_layout_bottom_sheet);
        onboardingOverlay = root.findViewById(R.id.fragment_base_layout_onboarding_overlay);
        onboardingSwipe = root.findViewById(R.id.fragment_base_layout_onboarding_swipe);
        onboardingHelp = root.findViewById(R.id.fragment_base_layout_onboarding_help);

        // Gives the refresh spinner the two theme colors.
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,R.color.colorPrimary);
    }

    /**
     * Adds the header and footer view to the listview.
     */
    public void addHeaderFooter(LayoutInflater inflater){
        // The same layout is inflated as both header and footer, with both marked unselectable.
        final ViewGroup headerFooter = (ViewGroup) inflater.inflate(R.layout.fragment_list_header_footer, listView, false);
        // A second inflation is needed because a single View can have only one parent. Passing
        // listView with attachToRoot false gives the rows the list's layout params without adding
        // them yet.
        final ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.fragment_list_header_footer, listView, false);
        listView.addHeaderView(headerFooter, null, false);
        listView.addFooterView(footer, null, false);
    }
    /**
     * Show loading progress. Note this method can only be used when progress is not already loaded.
     *
     * @param animated true when data is already shown; the progress layout is then not shown.
     */
    public void showProgress(boolean animated) {
        // The empty view is hidden at once, without a fade.
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.setVisibility(View.GONE);
        }

        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.animate().setDuration(200).alpha(0f);
            errorLayout.setVisibility(View.GONE);
            // Re-enables pull-to-refresh, which showError turned off.
            refreshLayout.setEnabled(true);
        }

        // When animated is true, data is already on screen, so only the empty and error views are
        // cleared. Otherwise the progress view starts from alpha 0, and any running fade is
        // cancelled before a 100 ms fade-in.
        if (!animated) {
            progressLayout.setAlpha(0f);
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.animate().cancel();
            progressLayout.animate().setDuration(100).alpha(1f);
        }
    }

    /**
     * Showing always restarts from alpha 0. Hiding runs only when the view is visible: a 160 ms
     * fade-out, then GONE after the same 160 ms.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setAlpha(0f);
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.animate().cancel();
            progressLayout.animate().setDuration(100).alpha(1f);
        } else if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.animate().cancel();
            progressLayout.animate().setDuration(160).alpha(0f);
            progressLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                }
            }, 160);
        }
    }

    /**
     * Clears every state overlay and leaves only the content. The progress view fades out over 160
     * ms, the error view is hidden with pull-to-refresh re-enabled, and the empty view goes at
     * once.
     */
    public void hideAllStates() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.animate().cancel();
            progressLayout.animate().setDuration(160).alpha(0f);
            progressLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                }
            }, 160);
        }

        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.animate().setDuration(200).alpha(0f);
            errorLayout.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
        }

        if (emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.setVisibility(View.GONE);

        }
    }

    public void showEmpty(boolean animated) {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
        }

        // Hide progress layout if it is present.
        {
            // The progress view fades out over 200 ms, a little slower than in hideAllStates.
            boolean hideProgress = progressLayout.getVisibility() == View.VISIBLE;

            if (hideProgress) {
                // Just hide the progress layout.
                progressLayout.animate().cancel();
                progressLayout.animate().setDuration(200).alpha(0f);
                progressLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 200);
            }
        }

        // With animated, the empty view fades in over 700 ms after a 100 ms delay. Without it, the
        // empty view is hidden, so showEmpty(false) leaves none of the state views shown.
        if (animated) {
            emptyLayout.setAlpha(0f);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.animate().setStartDelay(100).setDuration(700).alpha(1f);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * With animated true, the error view is not filled or shown; only the progress view is hidden
     * and the two click handlers are attached.
     */
    public void showError(final RetryListener listener, boolean animated, InternalOperationResult result) {

        if(!animated){

            errorLayout.setAlpha(0f);
            errorLayout.setVisibility(View.VISIBLE);

            if(result != null){
                // These locals shadow the errorTitle field, so the code below writes to the field
                // through this.errorTitle. With no exception, the defaults keep code 500 and empty
                // texts, which selects the retry branch with resource texts.
                String errorImg = "";
                String errorTitle = "";
                String errorMessage = "";
                int errorCode = 500;

                InternalLayerException error = result.exception;
                if (error != null) {
                    errorImg = error.errorImg;
                    errorTitle = error.errorTitle;
                    errorMessage = error.errorMessage;
                    errorCode = error.httpCode;
                }

                // Uses the server's image when one is given; otherwise the request gets null and
                // the placeholder drawable is shown.
                PicassoHolder.getPicasso().load(TextUtils.isEmpty(errorImg) ? null : errorImg)
                        .placeholder(R.drawable.ic_loading_error_page_image).into(this.errorImage,null);

                boolean hasMessage = !GeneralUtils.isBlank(errorMessage);
                boolean hasTitle = !GeneralUtils.isBlank(errorTitle);

                // Text from the server wins whenever it is not blank. For 503, the retry button is
                // hidden and the support footer is shown; for example, a blank title with code 503
                // shows the data_loading_error_message_title resource. For 500, retry is offered
                // with the retry texts, and every other code uses the no-internet texts with
                // retry.
                if(HttpURLConnection.HTTP_UNAVAILABLE == errorCode){
                    refreshView.setVisibility(View.GONE);
                    errorFooter.setVisibility(View.VISIBLE);
                    this.errorTitle.setText(!hasTitle ? DisplayFormatter.getStringResource(R.string.data_loading_error_message_title) : errorTitle);
                    this.errorBody.setText(!hasMessage ? DisplayFormatter.getStringResource(R.string.data_loading_error_message_body) : errorMessage);
                }else if(HttpURLConnection.HTTP_INTERNAL_ERROR == errorCode){
                    refreshView.setVisibility(View.VISIBLE);
                    errorFooter.setVisibility(View.GONE);
                    this.errorTitle.setText(!hasTitle ? DisplayFormatter.getStringResource(R.string.data_loading_error_retry_message_title) : errorTitle);
                    this.errorBody.setText(!hasMessage ? DisplayFormatter.getStringResource(R.string.data_loading_error_retry_message_body) : errorMessage);
                }else{
                    refreshView.setVisibility(View.VISIBLE);
                    errorFooter.setVisibility(View.GONE);
                    this.errorTitle.setText(!hasTitle ? DisplayFormatter.getStringResource(R.string.data_loading_error_no_internet_message_title) : errorTitle);
                    this.errorBody.setText(!hasMessage ? DisplayFormatter.getStringResource(R.string.data_loading_error_no_internet_message_body) : errorMessage);
                }
            }
            else {
                /*
                Something else is wrong so display the default error message to the user.
                 */
                refreshView.setVisibility(View.VISIBLE);
                // With no result at all, the fields are set straight from resource ids and the
                // retry button stays available.
                errorFooter.setVisibility(View.GONE);
                errorTitle.setText(R.string.data_loading_error_no_internet_message_title);
                errorBody.setText(R.string.data_loading_error_no_internet_message_body);
            }

            // Pull-to-refresh stays off while the error is shown; showProgress, hideAllStates and
            // showEmpty turn it back on.
            refreshLayout.setEnabled(false);
            // The error view was set to alpha 0 above, so it fades in over 700 ms after a 140 ms
            // delay.
            errorLayout.animate().setStartDelay(140).setDuration(700).alpha(1f);
        }
        {
            /*
            As we are adding error message, hide progress layout if it is present.
            Note, if boolean animated is set to true, progress needs to be hidden still.
             */
            boolean hideProgress = progressLayout.getVisibility() == View.VISIBLE;
            // The progress view is hidden whether animated is true or false.
            if (hideProgress) {
                progressLayout.animate().cancel();
                progressLayout.animate().setDuration(200).alpha(0f);
                progressLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 200);
            }
        }


        // Each call replaces the earlier handler. A null listener makes the retry button do
        // nothing.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });

        // Opens an email to the support address taken from a string resource, with the subject and
        // body built by GeneralUtils.
        errorFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = DisplayFormatter.getStringResource(R.string.customer_support_email);
                GeneralUtils.sendEmail(root.getContext(), emailAddress, GeneralUtils.getSupportEmailSubject(),
                        GeneralUtils.getSupportEmailBody());
            }
        });
    }

    public void markListReady(){
        if(listView != null){
            // Only sets the list's entryAnimationPending flag, and only when the list view was
            // found.
            listView.entryAnimationPending = true;
        }
    }

    public interface RetryListener {
        void onRetry();
    }

    /**
     * Looked up on every call rather than kept in a field; the cast throws if the id refers to
     * another view type.
     */
    public ToolTipRelativeLayout getTooltipLayout() {
        return (ToolTipRelativeLayout) root.findViewById(R.id.tooltip_layout);
    }
}
