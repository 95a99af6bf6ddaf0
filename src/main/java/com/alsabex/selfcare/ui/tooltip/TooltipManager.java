/*
 * Queues tooltip, notification and user-guide requests and shows them one at a time in priority
 * order. Requests sit both in a priority queue and in per-type lists. showNext polls the lowest
 * priority value, drops that request from its type list and hands it to the request's shower
 * together with scheduleShow. A shower runs that followup when it has finished or skipped its
 * work, which posts showNext again after 700 ms. When the poll returns nothing or the request has
 * no shower, busy and current are cleared and the chain stops.
 */
package com.alsabex.selfcare.ui.tooltip;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import com.alsabex.api.model.account.TaggedCount;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.presenter.BasketView;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.model.PushMessage;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dialog.guide.UserGuideDialog;
import com.alsabex.selfcare.ui.widget.tooltip.ToolTip;
import com.alsabex.selfcare.ui.widget.tooltip.ToolTipRelativeLayout;
import com.alsabex.selfcare.ui.widget.tooltip.TooltipView;
import com.alsabex.selfcare.util.ActivityUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Management of tooltip.
 */
public final class TooltipManager {

    /*
    Initial capacity of the queue. Requests with a lower priority value are shown first.
    */
    private final int capacity = 20;

    /* Pending requests grouped by type. */
    public HashMap<Integer, List<TooltipRequest>> requestsByType;

    /* the queue ensure that one tooltip will be processed at one point of time*/
    public PriorityQueue queue;

    /* flag to indicate tooltip is processing */
    public boolean busy;

    /* maintain reference of the current processing request */
    public TooltipRequest current;

    public Handler handler;

    public Runnable showNext = new Runnable() {
        @Override
        public final void run() {
            // Does nothing while busy is false, so a post that arrives after the chain has stopped
            // cannot start a new tooltip.
            if (busy) {
                TooltipRequest request = (TooltipRequest) queue.poll();
                if (request != null) {
                    // The list for the request's type must exist; the constructor only creates
                    // lists for the nine known type codes.
                    requestsByType.get(request.type)
                            .remove(request);
                }
                // A null poll still goes to processRequest, which is how an empty queue ends the
                // chain.
                processRequest(request);
            }
        }
    };

    Runnable scheduleShow = new Runnable() {
        @Override
        public final void run() {
            // Gives each followup a 700 ms pause before the next request is taken. A skipped
            // request that a shower follows with a 200 ms post adds up to about 900 ms.
            handler.postDelayed(showNext, 700);
        }
    };

    public TooltipManager(Handler handler) {
        this.handler = handler;
        // The capacity is only the initial size. The comparator orders by priority value, and
        // requests with equal priority come out in no guaranteed order.
        queue = new PriorityQueue<>(capacity, new RequestPriorityComparator());
        requestsByType = new HashMap<>();
        // One list per type code that TooltipRequest ranks; a request with any other type ranks
        // last but has no list here.
        requestsByType.put(100, new ArrayList<TooltipRequest>());
        requestsByType.put(200, new ArrayList<TooltipRequest>());
        requestsByType.put(300, new ArrayList<TooltipRequest>());
        requestsByType.put(400, new ArrayList<TooltipRequest>());
        requestsByType.put(500, new ArrayList<TooltipRequest>());
        requestsByType.put(600, new ArrayList<TooltipRequest>());
        requestsByType.put(699, new ArrayList<TooltipRequest>());
        requestsByType.put(698, new ArrayList<TooltipRequest>());
        requestsByType.put(697, new ArrayList<TooltipRequest>());
    }

    final class RequestPriorityComparator implements Comparator {

        @Override
        public final int compare(Object lhs, Object rhs) {
            TooltipRequest a = (TooltipRequest) lhs;
            TooltipRequest b = (TooltipRequest) rhs;
            // Ascending priority value, so type 100 is shown before 600, and 699 (601) before 697
            // (603).
            if (a.priority < b.priority) {
                return -1;
            }
            if (a.priority > b.priority) {
                return 1;
            }
            return 0;
        }
    }

    private void processRequest(TooltipRequest request) {
        // current is set after show returns. Because the followup only posts with a delay, current
        // still points at this request until the next post fires.
        if (request != null && request.shower != null) {
            request.shower.show(request, scheduleShow);
            current = request;
        } else {
            busy = false;
            current = null;
        }
    }

    /**
     * Shows an anchored bubble inside the request's ToolTipRelativeLayout. A request with no
     * activity, a finishing activity, no anchor or an unmet condition is skipped at once by
     * running the followup.
     */
    public static final class TooltipShowHandler implements TooltipShower {
        @Override
        public final void show(final TooltipRequest request, final Runnable followup) {
            //Requirement for Tooltip
            if (request == null || request.activity == null || request.activity.isFinishing() ||
                    request.anchor == null) {
                if (followup != null) {
                    followup.run();
                }
                return;
            }

            if (request.condition != null && !request.condition.isMet()) {
                if (followup != null) {
                    followup.run();
                }
                return;
            }

            //Constructing the tooltip manually
            final ToolTipRelativeLayout container = request.container;
            TooltipContent content = new TooltipContent(request.anchor, request.title, request
                    .body, request.styledTitle, request.styledBody);
            final Activity activity = request.activity;

            final TooltipDismissListener dismissListener = request.dismissListener;
            //reset
            content.shown = false;

            if (ActivityUtils.isActivityFinishedOrNull(activity)) {
                return; //skip
            }

            // Only one tooltip is kept in the container; a second request returns here while the
            // first is still attached.
            if (container.getChildCount() > 0) {
                AppLogger.logDebug("CustomToolTipView", "Tooltip already showing");
                return;
            }

            //Check whether view can be seen
            final View anchorView = content.anchorView;

            boolean canShowTip = true;
            final int screenHeight = ViewUtils.getScreenHeight(anchorView.getContext());

            final int[] location = new int[2];
            anchorView.getLocationOnScreen(location);

            final float anchorY = location[1];
            AppLogger.logDebug("CustomToolTipView", "canShowTip: screenHeight: " + screenHeight + " " +
                    "Anchor yPosition : " + anchorY);
            // Example: with a screen height of 1920 px, the anchor top must lie between 11 and
            // 1909 px. An anchor at y 1915, or one scrolled above the screen, is skipped, and
            // since it was already polled it is dropped from the queue.
            if (anchorY > 10 && anchorY < screenHeight - 10) {
                canShowTip = true;
            } else {
                canShowTip = false;
            }

            if (!canShowTip) {
                if (followup != null) {
                    // Posted on the container rather than run directly, which adds 200 ms to the
                    // 700 ms scheduleShow delay.
                    container.postDelayed(followup, 200);
                }
                //Ignore the show if the anchor is outside the visible screen area.
                //Return and do nothing.
                AppLogger.logDebug("CustomToolTipView", "Ignore showing view as anchor view " +
                        "not visible");
                return;
            }

            //Construct the tooltip manually
            LayoutInflater mInflater = LayoutInflater.from(activity);
            final ToolTip toolTip = new ToolTip();

            final View contentView = mInflater.inflate(R.layout.tool_tip_view_layout, null);

            //Default option for Tooltip animation
            final ToolTip.AnimationType animationType = ToolTip.AnimationType.FROM_MASTER_VIEW;
            toolTip.animationType = animationType;
            // Always true here, so the later check that hides the close button never applies to
            // tooltips built by this handler.
            toolTip.showCloseButton = true;

            //Content view Sets
            final TooltipContent.TooltipViews viewsHolder = content.new TooltipViews(contentView);

            //Tool Tip
            toolTip.contentView = viewsHolder.rootView;


            //Tip Text
            if (content.styledTitle != null) {
                // The request's title is written into bodyText and its body into titleText. A
                // given spannable acts as a styled prefix: the plain string is appended to it in
                // place, so showing the same request twice appends the text twice.
                content.styledTitle.append(content.title);
                viewsHolder.bodyText.setText(content.styledTitle);
            } else {
                viewsHolder.bodyText.setText(Html.fromHtml(content.title));
            }

            //Desc Text
            if (content.styledBody != null) {
                content.styledBody.append(content.body);
                viewsHolder.titleText.setText(content.styledBody);
            } else {
                viewsHolder.titleText.setText(Html.fromHtml(content.body));
            }

            int duration = 400;

            // Starts the container transparent and fades it in over 400 ms; the close handler
            // fades it back out over the same time.
            container.setAlpha(0f);

            container.animate()
                    .setDuration(duration)
                    .alpha(1f);

            container.setClickable(true);

            final TooltipView tipView = new TooltipView(container.getContext());

            View anchor = content.anchorView;
            tipView.toolTip = toolTip;
            tipView.anchorView = anchor;
            // These copy the ToolTip fields onto the view. Only contentView and showCloseButton
            // are set above; the other fields keep whatever a new ToolTip holds.
            if (tipView.toolTip.text != null) {
                tipView.textView.setText(tipView.toolTip.text);
            } else if (tipView.toolTip.textResId != 0) {
                tipView.textView.setText(tipView.toolTip.textResId);
            }
            if (tipView.toolTip.typeface != null) {
                tipView.textView.setTypeface(tipView.toolTip.typeface);
            }
            if (tipView.toolTip.textColor != 0) {
                tipView.textView.setTextColor(tipView.toolTip.textColor);
            }
            if (tipView.toolTip.color != 0) {
                tipView.setColor(tipView.toolTip.color);
            }
            if (tipView.toolTip.contentView != null) {
                tipView.setContentView(tipView.toolTip.contentView);
            }
            if (!tipView.toolTip.showCloseButton) {
                tipView.closeButton.setVisibility(View.GONE);
            }
            // Position the tip right away once its size is known.
            if (tipView.laidOut) {
                tipView.updatePosition();
            }
            // Adding the view makes getChildCount non-zero, which blocks further tooltips until
            // the container has no children again.
            container.addView(tipView);

            viewsHolder.rootView.setClickable(true);
            viewsHolder.closeButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View mView) {
                            // The close steps run in this order: fade out, dismiss the tip, stop
                            // the container catching touches, post the next request after 200 ms,
                            // then tell the dismiss listener.
                            container.animate()
                                    .setDuration(400)
                                    .alpha(0f);

                            tipView.dismiss();
                            container.setClickable(false);

                            if (followup != null) {
                                container.postDelayed(followup, 200);
                            }

                            if (dismissListener != null) {
                                dismissListener.onDismiss();
                            }
                        }
                    });
            tipView.setClickable(false);
        }
    }

    /**
     * Treats request.data as a PushMessage and hands it to the basket view. When the app is in the
     * foreground, the basket view receives the followup and so decides when the queue moves on.
     */
    public final static class DataHandler implements TooltipShower {
        @Override
        public final void show(TooltipRequest request, Runnable followup) {
            if (request == null || request.data == null) {
                if (followup != null) {
                    followup.run();
                }
                return;
            }
            BasketView basketController = AmApplication.getInstance()
                    .getControllerService()
                    .getControllers()
                    .getBasketView();
            boolean isFeatureAvailable = AmApplication.getInstance()
                    .getControllerService()
                    .getSessionComponent()
                    .isForeground();
            // The cast assumes the request was queued with a PushMessage as data; any other object
            // throws ClassCastException.
            PushMessage message = (PushMessage) request.data;
            // On first registration the message is added and the queue moves on; when the app is not
            // in the foreground, the title and text go through the plain overload.
            if (CredentialsPreferences.getInstance().isFirstRegister()) {
                basketController.addNotification(message, false);
                if (followup != null) {
                    followup.run();
                }
            } else if (isFeatureAvailable) {
                basketController.presentNotification(message, followup);
            } else {
                basketController.showNotification(message.title, message.text, true, null, message.rowId);
                if (followup != null) {
                    followup.run();
                }
            }
        }
    }

    /**
     * Opens the user-guide dialog for a TaggedCount request. The followup is registered as the
     * dialog's dismiss callback, so the next request waits until the guide is closed.
     */
    public final static class UserGuideHandler implements TooltipShower {
        @Override
        public final void show(final TooltipRequest request, final Runnable followup) {
            //Requirement for dialog
            if (request == null || request.data == null || request.activity == null || request
                    .activity.isFinishing()) {
                if (followup != null) {
                    followup.run();
                }
                return;
            }
            //Show dialog
            TaggedCount guideContent = (TaggedCount) request.data;
            final Activity activity = request.activity;
            if (activity == null || activity.isFinishing() || guideContent == null) {
                return;
            }

            final UserGuideDialog.GuideLauncher launcher = new UserGuideDialog.GuideLauncher();
            final String notAvailable = activity.getString(R.string.not_available);
            // Without a category, the texts fall back to the not-available string, no image URLs
            // are set, the display count is 500 and the auto-scroll interval is 1500.
            launcher.setTitle(guideContent.category != null ? guideContent.category.title :
                    notAvailable);
            launcher.setSubtitle(guideContent.category != null ? guideContent.category.subtitle :
                    notAvailable);
            launcher.footerText = guideContent.category != null ? guideContent.category.footer :
                    notAvailable;
            launcher.imageUrls = guideContent.category != null ? guideContent.category
                    .imageUrls : null;
            launcher.displayCount = guideContent.category != null ? guideContent.category
                    .displayCount : 500;
            launcher.autoScrollInterval = guideContent.category != null ? guideContent.category
                    .autoScrollInterval : 1500;
            launcher.dismissKey = guideContent.name;
            launcher.setOnDismissCallback(followup);
            launcher.loadAndShow(activity);
        }
    }
}
