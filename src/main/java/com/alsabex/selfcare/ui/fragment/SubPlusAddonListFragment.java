/*
 * Lists the sub-addons of one plus section and drives their subscribe flow. The data comes from a
 * DataController that the host activity supplies in onAttach. onCreateView builds an AddonAdapter
 * from it, adds an optional HTML footer and, if the controller names a selected addon, opens that
 * addon's dialog or an already-subscribed notice 600 ms later. Tapping an addon shows a
 * confirmation dialog whose dismiss action is refreshAction. refreshAction posts the controller's
 * back action and, 400 ms later, the host's onBackPressed.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.ui.customization.CustomizedPlanObserver;
import com.alsabex.selfcare.ui.customization.PlusSubAddonItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.callback.SubscribeActionCallback;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.io.Serializable;
import java.util.List;

public class SubPlusAddonListFragment extends BaseFragment {

    public static final String TAG = "SubPlusAddonListFragment";
    private static final boolean debug = ServerConfig.loggingEnabled;

    private ListHolder listHolder;
    /**
     * Both steps are posted on listHolder.rootView's queue, so onCreateView must have run first.
     * The back action is queued immediately and onBackPressed after 400 ms, which makes the back
     * action run first.
     */
    private Runnable refreshAction = new Runnable() {
        @Override
        public void run() {
            if(null != dataController) {
                Runnable backAction = dataController.getBackAction();
                listHolder.rootView.post(backAction);
            }

            try {
                listHolder.rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != host) {
                            host.onBackPressed();
                        }
                    }
                }, 400);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private PlusSubAddonItem.OnAddonClickListener addonListener = new PlusSubAddonItem.OnAddonClickListener() {
        @Override
        public void onAddonClicked(GeneralAddonModel addon) {
            // A blocked account gets the account message instead of the subscribe dialog.
            boolean isBlocked = AppDialogs.isBlocked();
            if(isBlocked) {
                AppDialogs.showAccountMessage(AmApplication.getInstance());
            } else {
                String actionText = getString(R.string.confirm);
                String message = addon.mFullDescription;
                // Without a full description, the fallback text is a formatted resource containing
                // the addon title.
                if(TextUtils.isEmpty(message)) {
                    message = getString(R.string.sub_addon_description, addon.mTitle);
                }
                CommonActionDialog.ActionConfig config = new CommonActionDialog.ActionConfig();
                config.title = addon.mTitle;
                config.buttonText = actionText;
                config.message = message;
                config.centerLayout = true;
                // refreshAction is given as the dismiss callback, so backing out depends on
                // CommonActionDialog invoking it.
                config.onDismiss = refreshAction;
                // The subscribe callback is bound to this addon's id.
                config.primaryAction = new SubscribeActionCallback(SubscribeAction.subscribe, addon.mId);
                config.preText = "";
                config.actionText = "";
                config.show(AmApplication.getInstance());
            }
        }
    };

    /**
     * host and dataController are set only when the activity implements DataControllerProvider;
     * otherwise onCreateView returns an empty list.
     */
    private DataControllerProvider host;
    private DataController dataController;
    private View footerView;
    private String footerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listHolder = new ListHolder(inflater.inflate(R.layout.fragment_sub_plus_addons, container, false));

        // The adapter, footer and auto-open all need a non-empty addon list and a customizer;
        // otherwise the list stays empty.
        if(null != dataController) {
            if(!GeneralUtils.isListEmpty(dataController.getAddons()) && dataController.getCustomizer() != null) {
                String sectionId = dataController.getSectionId();
                // Plan ids are paired with addons by position inside AddonAdapter.
                final AddonAdapter adapter = new AddonAdapter(getActivity(), sectionId, dataController.getAddons(), dataController.getCustomizer(), addonListener, dataController.getPlanIds());
                listHolder.listView.setAdapter(adapter);
                listHolder.listView.setBackgroundResource(R.color.white);

                if (null != dataController) {
                    footerText = dataController.getFooterHtml();
                }

                // setup the footer
                if (!TextUtils.isEmpty(footerText)) {
                    if (null != footerView) {
                        listHolder.listView.removeFooterView(footerView);
                    }

                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    footerView = layoutInflater.inflate(R.layout.list_footer_view, null, false);
                    TextView textLabel = (TextView) footerView.findViewById(R.id.text_label);
                    // Html.fromHtml turns the markup into styled text, and LinkMovementMethod
                    // makes its anchors clickable.
                    textLabel.setText(Html.fromHtml(footerText));
                    textLabel.setMovementMethod(LinkMovementMethod.getInstance());

                    // The root and the footer get the same gray, while the list itself was set to
                    // white above.
                    listHolder.rootView.setBackgroundResource(R.color.gray_light);

                    footerView.setBackgroundResource(R.color.gray_light);
                    listHolder.listView.setFooterDividersEnabled(false);

                    listHolder.listView.addFooterView(footerView);
                }

                final GeneralAddonModel addon = dataController.getSelectedAddon();
                if(null != addon) {
                    // Runs 600 ms later on the fragment's handler and returns early if the
                    // activity is gone or finishing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Activity activity = getActivity();
                            if(null == activity || activity.isFinishing()) {
                                return;
                            }

                            PlusSubAddonItem plusSubAddonItem = null;

                            boolean available = false;
                            // This is a linear search by addon id. plusSubAddonItem keeps the last
                            // PlusSubAddonItem seen even when no id matches, which is why
                            // available, not a null check, decides what happens next.
                            for(int i=0;i<adapter.getCount();i++) {
                                DashboardItem item = adapter.getItemAt(i);
                                if(item instanceof PlusSubAddonItem) {
                                    plusSubAddonItem = (PlusSubAddonItem)item;
                                    if (plusSubAddonItem.addon.mId.equals(addon.mId)) {
                                        available = true;
                                        break;
                                    }
                                }
                            }

                            if(available) {
                                // If the plan observer reports the sub-addon as already held, a
                                // simple dialog shows the already-subscribed text. Otherwise the
                                // item's click listener, which is addonListener passed in through
                                // the adapter, opens the subscribe dialog as if the row had been
                                // tapped.
                                boolean subscribed = plusSubAddonItem.planObserver.hasSubAddon(plusSubAddonItem.addonId, plusSubAddonItem.addon.mId);
                                if(subscribed) {
                                    DialogHelper.createSimpleDialog(plusSubAddonItem.context, plusSubAddonItem.addon.mTitle, plusSubAddonItem.context.getString(R.string.plus_already_subscribed)).show();
                                } else {
                                    if(null != plusSubAddonItem.clickListener) {
                                        plusSubAddonItem.clickListener.onAddonClicked(plusSubAddonItem.addon);
                                    }
                                }
                            }
                        }
                    }, 600);
                }

                // Runs last, after the adapter and the footer are attached.
                ViewUtils.fitListViewHeightNoPadding(listHolder.listView);
            }
        }

        return listHolder.rootView;
    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public final String getAnalyticsName() {
        return null;
    }

    @Override
    public final String getTitle() {
        // Returns an empty title when no controller was supplied.
        return (null != dataController) ? dataController.getScreenName() : "";
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if(context instanceof DataControllerProvider) {
            this.host = (DataControllerProvider)context;
            this.dataController = host.getDataController();
        }
    }

    public final class ListHolder {

        final View rootView;
        final ListView listView;

        public ListHolder(View view) {
            rootView = view;
            listView = (ListView)view.findViewById(android.R.id.list);
        }
    }

    /**
     * Implemented by the host activity; onAttach takes the controller from it, and refreshAction
     * calls back into onBackPressed.
     */
    public interface DataControllerProvider {
        DataController getDataController();
        void onBackPressed();
    }

    /**
     * Supplies everything the screen shows; getBackAction provides the Runnable that refreshAction
     * posts.
     */
    public interface DataController extends Serializable {
        String getScreenName();
        String getFooterHtml();
        String getSectionId();

        List<GeneralAddonModel> getAddons();
        CustomizedPlanObserver getCustomizer();
        GeneralAddonModel getSelectedAddon();
        GeneralAddonModel getDefaultAddon();
        List<String> getPlanIds();

        Runnable getBackAction();
    }

    /**
     * Pairs addons with plan ids by index, and any addon beyond the id list gets "". With 3 addons
     * and 2 ids, the third addon gets "".
     */
    public final class AddonAdapter extends DashboardListAdapter {

        protected AddonAdapter(Context context, String sectionId, List<GeneralAddonModel> addons, CustomizedPlanObserver planObserver, PlusSubAddonItem.OnAddonClickListener listener, List<String> planIds) {
            super(context);
            if(!GeneralUtils.isListEmpty(addons)) {
                int idx = 0;
                // A null id list counts as size 0, so every addon gets an empty id.
                int size = null != planIds ? planIds.size() : 0;
                for(GeneralAddonModel addon : addons) {
                    String id = "";
                    if(idx < size) {
                        id = planIds.get(idx);
                        idx++;
                    }
                    addItem(new PlusSubAddonItem(context, sectionId, addon, planObserver, listener, id));
                }
            }
        }
    }
}
