/*
 * Shows a dialog activity that lists instant charges. HistoryLauncher carries the charge list
 * through a static instance that show() sets before starting the activity, and the activity copies
 * it as it is constructed. onCreate either reveals an empty message or sorts the charges by date
 * and hands them to HistoryAdapter. HistoryAdapter wraps each charge in a ChargeHistoryItem.
 * HistoryViews adds spacer header and footer rows and fixes the list's height once there are more
 * than seven charges.
 */
package com.alsabex.selfcare.ui.dialog.instantcharges;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.ChargeItem;
import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DatedModelComparator;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public class InstantChargesHistoryDialog extends BaseDialog {

    private HistoryViews views;
    /**
     * Read when the activity is constructed, so show() must set instance first.
     */
    private HistoryLauncher config = HistoryLauncher.instance;

    public static final class HistoryLauncher extends BaseDialogLauncher {

        /**
         * Shared across launches. show() must set it before the activity is created.
         */
        public static HistoryLauncher instance;
        /**
         * Package-private, so only code in this package can fill it. onCreate sorts this same list
         * in place.
         */
        List<ChargeItem> charges;

        @Override
        public final void show(Context context) {
            instance = this;
            Intent intent = new Intent(context, InstantChargesHistoryDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the null check, and the return after finish() keeps
        // everything below from touching a null config.
        super.onCreate(savedInstanceState);
        // Recreated after the process died: the static launcher is gone, so the dialog closes.
        if (config == null) {
            finish();
            return;
        }

        views = new HistoryViews(findViewById(android.R.id.content));

        baseViews.toolbar.setVisibility(View.GONE);

        List<ChargeItem> charges = config.charges;
        if (GeneralUtils.isListEmpty(charges)) {
            // The message was hidden with alpha 0 in HistoryViews. No adapter is set, so the list
            // stays without rows.
            views.emptyMessage.setAlpha(1f);
            return;
        }

        // Sorts config.charges itself, so the launcher's list keeps the new order afterwards.
        Collections.sort(charges, new DatedModelComparator());
        HistoryAdapter adapter = new HistoryAdapter(this.getApplicationContext(), charges);
        views.list.setAdapter(adapter);
        // Passes only the charge count. The header and footer rows are not counted.
        views.setSize(charges.size());
    }

    final class HistoryViews {
        final View root;
        final ListView list;
        final TextView emptyMessage;

        public HistoryViews(View root) {
            this.root = root;
            emptyMessage = (TextView) root.findViewById(R.id.empty_message);
            list = (ListView) root.findViewById(R.id.instant_charges_history_list);
            // Hidden through alpha rather than visibility, so it keeps its place in the layout.
            emptyMessage.setAlpha(0f);
            // The same spacer layout serves as both header and footer
            final ViewGroup headerView = (ViewGroup) LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.instant_charges_list_header_footer, list, false);
            final ViewGroup footerView = (ViewGroup) LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.instant_charges_list_header_footer, list, false);
            // Header and footer are not selectable.
            list.addHeaderView(headerView, null, false);
            list.addFooterView(footerView, null, false);

        }

        /**
         * Eight or more charges fix the list at 254 dp so it scrolls. Seven or fewer keep the
         * height set by the layout.
         */
        final void setSize(int size) {
            // Cap the list height once there are more than 7 entries
            if (size > 7) {
                int dpHeight = 254;
                ViewGroup.LayoutParams params = list.getLayoutParams();
                params.height = ViewUtils.dpToPx(InstantChargesHistoryDialog.this.getApplicationContext(), dpHeight);
                list.setLayoutParams(params);
            }
        }
    }

    @Override
    public final String getDialogTitle() {
        // A fixed string resource, unlike UserGuideDialog, which takes its title from the
        // launcher.
        return getString(R.string.instant_payment_dialog_title);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.instant_charges_history_layout;
    }

    /**
     * Wraps each charge in a ChargeHistoryItem, in list order. A null or empty list gives an
     * adapter with no items.
     */
    final class HistoryAdapter extends DashboardListAdapter {

        public HistoryAdapter(Context context, List<ChargeItem> charges) {
            super(context);
            if (!GeneralUtils.isListEmpty(charges)) {
                for (ChargeItem charge : charges) {
                    ChargeHistoryItem dashboardChargeItem =
                            new ChargeHistoryItem(
                                    context, charge);
                    addItem(dashboardChargeItem);
                }
            }
        }
    }

    @Override
    public final boolean isToolbarShown() {
        return true;
    }
}
