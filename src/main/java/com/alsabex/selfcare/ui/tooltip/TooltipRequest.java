/*
 * Describes one queued item: its type, the priority derived from that type, and either data for a
 * custom shower or the anchor, container and texts for a tooltip bubble. The two constructors set
 * up these two shapes. The styled prefixes, condition and tag are public and can be set
 * afterwards.
 */
package com.alsabex.selfcare.ui.tooltip;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.alsabex.selfcare.ui.widget.tooltip.ToolTipRelativeLayout;

/**
 * A queued request to show a tooltip or dialog.
 */
public final class TooltipRequest {
    public interface TooltipCondition {
        boolean isMet();
    }

    public final int type;
    public final int priority;

    public final String body;
    public final String title;
    public final Object data;
    public final View anchor;
    public final ToolTipRelativeLayout container;
    public final TooltipShower shower;
    public final TooltipDismissListener dismissListener;
    public final Activity activity;

    //Spannable
    public SpannableStringBuilder styledTitle;
    public SpannableStringBuilder styledBody;

    /**
     * Checked just before showing; a false result skips the request and moves the queue on.
     */
    public TooltipCondition condition;

    public String tag;

    /**
     * Data form: it has no texts, anchor or container, so the given shower must work from data and
     * activity alone.
     */
    public TooltipRequest(final int type, final Object data, final TooltipShower shower, final
    Activity activity) {
        this.type = type;
        this.priority = priorityOf(type);
        this.body = null;
        this.title = null;
        this.data = data;
        this.anchor = null;
        this.container = null;
        this.shower = shower;
        this.dismissListener = null;
        this.activity = activity;
    }

    /**
     * Anchored form, always shown by a TooltipShowHandler; body comes before title in the
     * parameter list.
     */
    public TooltipRequest(final int type, final String body, final String title, final View
            anchor, final ToolTipRelativeLayout container, TooltipDismissListener
                                  dismissListener, final Activity activity) {
        this.activity = activity;
        this.type = type;
        this.priority = priorityOf(type);
        this.body = body;
        this.title = title;
        this.data = null;
        this.anchor = anchor;
        this.container = container;
        this.shower = new TooltipManager.TooltipShowHandler();
        this.dismissListener = dismissListener;
    }

    // Types 697-699 rank right after type 600; unknown types come last.
    private static int priorityOf(final int type) {
        switch (type) {
            case 100:
                return 100;

            case 200:
                return 200;

            case 300:
                return 300;

            case 400:
                return 400;

            case 500:
                return 500;

            case 600:
                return 600;

            // Example: queued together, 699, 698 and 697 come out in that order because they map
            // to 601, 602 and 603.
            case 697:
                return 603;

            case 698:
                return 602;

            case 699:
                return 601;

            default:
                return 700;
        }
    }
}
