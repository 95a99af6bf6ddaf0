/*
 * Turns a parsed deeplink into screen navigation on a host. navigate maps the link's path to a
 * DeeplinkTarget naming a fragment tag, screen ids and optional arguments, and dispatch decides
 * how to reach it. A few paths act on the host directly instead: boost payment status, dashboard,
 * and port-in when it is unavailable. dispatch checks whether the host already holds the target
 * fragment. If not, it may clear the stack and opens the whole chain of screens after a delay;
 * otherwise it either opens only the last screen or hands new arguments to the existing fragment.
 * One shared instance is reached through getInstance.
 */
package com.alsabex.selfcare.ui.deeplink;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.DeeplinkData;
import com.alsabex.selfcare.geofence.PromoDetailsFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.DiscoverCategoriesFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.DiscoverFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.LikedPostsFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.NclDiscoverDetailsFragment;
import com.alsabex.selfcare.ui.fragment.AddressEditFragment;
import com.alsabex.selfcare.ui.fragment.BaseFragment;
import com.alsabex.selfcare.ui.fragment.BillsTimelineFragment;
import com.alsabex.selfcare.ui.fragment.BonusCodeFragment;
import com.alsabex.selfcare.ui.fragment.CircleSwitchUpgradeFragment;
import com.alsabex.selfcare.ui.fragment.CreditCardWarningFragment;
import com.alsabex.selfcare.ui.fragment.CustomerSupportFragment;
import com.alsabex.selfcare.ui.fragment.GuidedTourFragment;
import com.alsabex.selfcare.ui.fragment.LeaderboardFragment;
import com.alsabex.selfcare.ui.fragment.NetworkStatisticsFragment;
import com.alsabex.selfcare.ui.fragment.NotificationFragment;
import com.alsabex.selfcare.ui.fragment.PortInFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.ProfileEditFragment;
import com.alsabex.selfcare.ui.fragment.RoamingAlertFragment;
import com.alsabex.selfcare.ui.fragment.SecurityOptionsFragment;
import com.alsabex.selfcare.ui.fragment.SettingsFragment;
import com.alsabex.selfcare.ui.fragment.intro.CountryFragment;
import com.alsabex.selfcare.util.DialogHelper;

public final class DeeplinkNavigator {
    /**
     * Created lazily on the first getInstance call; the navigator keeps no other state, so each
     * call works only from its arguments.
     */
    private static DeeplinkNavigator instance;

    public static DeeplinkNavigator getInstance() {
        if(instance == null) {
            instance = new DeeplinkNavigator();
        }
        return instance;
    }

    /**
     * dispatch looks up the target by the tag carried in DeeplinkTarget, through both hasFragment
     * and getNavigationFragmentManager.
     */
    public interface NavigationHost {
        BaseFragment openScreen(int screenId, boolean b, Bundle bundle);

        Context getContext();

        boolean hasFragment(String tag);

        void clearStack();

        FragmentManager getNavigationFragmentManager();

        Handler getHandler();

        BaseFragment showDashboard();
    }

    /**
     * Three cases. If the fragment is absent, the whole screen chain opens after delayMillis. If
     * it exists and addToBackStack is set, only the last screen opens. Otherwise the existing
     * fragment receives the new arguments.
     */
    private void dispatch(DeeplinkTarget target, NavigationHost host, long delayMillis) {
        if (!host.hasFragment(target.fragmentTag)) {
            // The stack is kept when the arguments carry a non-empty promo_id or feed_article_id,
            // so a promo or article opens on top of the current screen. When args are null or both
            // values are empty, the target starts from an empty stack.
            if (target.args == null || (target.args.getString("promo_id", "").isEmpty() && target.args.getString("feed_article_id", "").isEmpty())) {
                host.clearStack();
            }
            // This branch waits for the delayMillis passed to navigate (1500 by default), not the
            // target's own delayMillis.
            host.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Opens the screen ids in order so earlier screens sit under the last, and
                    // only the last receives args. For help/FAQ this opens 1005 with no arguments,
                    // then 2011 with the category, section and article bundle.
                    for (int i = 0; i < target.screenIds.length; i++) {
                        boolean isLast = i == target.screenIds.length - 1;
                        host.openScreen(target.screenIds[i], false, isLast ? target.args : null);
                    }

                }
            }, delayMillis);
            return;
        } else if (target.addToBackStack) {
            int last = target.screenIds.length - 1;
            // An empty screenIds array opens nothing.
            if (last >= 0) {
                host.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.openScreen(target.screenIds[last], false, target.args);
                    }
                }, target.delayMillis);
            }
        } else {
            // Nothing new is opened here. The existing fragment found by tag gets onNewArguments,
            // and with null args the deeplink has no effect.
            if(target.args != null) {
                BaseFragment fragment = (BaseFragment) host.getNavigationFragmentManager().findFragmentByTag(target.fragmentTag);
                if(fragment != null && target.args != null) {
                    fragment.onNewArguments(target.args);
                }
            }
        }
    }

    public final void navigate(final DeeplinkData deeplinkData, final NavigationHost host) {
        // Default 1500 ms delay before opening the screens of a target the host does not hold yet.
        navigate(deeplinkData, host, 1500);
    }

    public final void navigate(final DeeplinkData deeplinkData, final NavigationHost host, long delayMillis) {

        // host must be non-null even when deeplinkData is null, because getContext is called
        // first.
        final Context context = host.getContext();
        if (deeplinkData == null)
            return;
        DeeplinkTarget target = null;

        // A null path makes the String switch throw NullPointerException. A path matching no case
        // leaves target null and does nothing.
        switch (deeplinkData.path) {

            // Boost payment status
            case "payment/boost/status": {
                Bundle args = new Bundle();
                args.putString("addon", deeplinkData.addonId);
                args.putString("code", deeplinkData.code);
                // Handled outside dispatch: the screen opens at once with the flag true, whether
                // or not it already exists, and target stays null.
                host.openScreen(1001, true, args);
                break;
            }
            // Dashboard
            case "dashboard": {
                host.showDashboard();
                break;
            }
            // Notification
            case "notifications": {
                Bundle args = new Bundle();
                args.putString("NAVIGATION_SOURCE", "Deeplink");
                // args are non-null, so if the notifications fragment already exists it receives
                // onNewArguments instead of being reopened.
                target = new DeeplinkTarget(NotificationFragment.TAG, args, 2002);
                break;
            }

            // Customize Plan
            case "customize": {
                // No args: if the plan screen is already present, this deeplink does nothing.
                target = new DeeplinkTarget("CustomizePlanFragment", 1003);
                break;
            }
            case "customize/base": {
                Bundle args = new Bundle();
                // customize/base sends tab key 0, while customize/plus sends tab key 1 together
                // with the addon id. An open plan screen receives either through onNewArguments.
                args.putInt("customize_tab_key",0);
                target = new DeeplinkTarget("CustomizePlanFragment", args, 1003);
                break;
            }
            case "customize/plus": {
                Bundle args = new Bundle();

                args.putString("addonId", deeplinkData.addonId);
                args.putInt("customize_tab_key",1);
                target = new DeeplinkTarget("CustomizePlanFragment", args, 1003);
                break;
            }

            // Bills
            case "bills": {
                target = new DeeplinkTarget(BillsTimelineFragment.TAG, 1004);
                break;
            }

            // Help and Support
            case "help": {
                target = new DeeplinkTarget(CustomerSupportFragment.CLASS_NAME, 1005);
                break;
            }
            case "help/livechat": {
                // The char marker selects the constructor with addToBackStack true and delayMillis
                // 1000. So when support is already open, screen 2001 opens on top after one
                // second.
                target = new DeeplinkTarget(CustomerSupportFragment
                        .CLASS_NAME, new int[]{1005, 2001}, '\0');
                break;
            }
            case "help/FAQ": {
                final String category = deeplinkData.category;
                final String section = deeplinkData.section;
                final String article = deeplinkData.articleId;

                Bundle bundle = new Bundle();

                // Only non-empty values are put, so the FAQ screen sees absent keys rather than
                // empty strings.
                if (!TextUtils.isEmpty(category))
                    bundle.putString("category", category);
                if (!TextUtils.isEmpty(section))
                    bundle.putString("section", section);
                if (!TextUtils.isEmpty(article))
                    bundle.putString("article", article);

                // addToBackStack is true: with support already open, only 2011 opens, with no
                // delay, carrying this bundle.
                target = new DeeplinkTarget(CustomerSupportFragment.CLASS_NAME, bundle, true,
                        1005,
                        2011);
                break;
            }
            case "help/email": {
                // The byte marker gives addToBackStack true with no delay, unlike the char form
                // used for live chat.
                target = new DeeplinkTarget(CustomerSupportFragment.CLASS_NAME, new int[]{1005, 2010}, (byte) 0);
                break;
            }
            case "help/diagnostics": {
                // When the statistics fragment is absent, support screen 1005 opens first, then
                // 5002 on top. When it is present, with no args and no back-stack flag, nothing
                // happens.
                target = new DeeplinkTarget(NetworkStatisticsFragment.TAG,
                        1005, 5002);
                break;
            }
            case "help/dataissuereporting": {
                target = new DeeplinkTarget(NetworkStatisticsFragment.TAG,
                        1005, 2023);
                break;
            }
            // Bonus Code
            case "bonus": {
                target = new DeeplinkTarget(BonusCodeFragment.TAG, 2007);
                break;
            }
            case "bonus/promocode/use": {
                String promoCode = deeplinkData.code;
                // An empty code leaves target null, so the link is ignored.
                if (!TextUtils.isEmpty(promoCode)) {
                    Bundle args = new Bundle();
                    args.putString("promo_code_input", promoCode);
                    // addToBackStack is false and args are set, so an open bonus screen gets the
                    // code through onNewArguments.
                    target = new DeeplinkTarget(BonusCodeFragment.TAG, args, false, 2007);
                }
                break;
            }
            // Leaderboard
            case "leaderboard": {
                target = new DeeplinkTarget(LeaderboardFragment.TAG, 2007,
                        2008);
                break;
            }
            // Settings
            case "settings": {
                target = new DeeplinkTarget(SettingsFragment.TAG, 1007);
                break;
            }
            case "settings/rates": {
                target = new DeeplinkTarget(CountryFragment.TAG4,
                        1007, 5001);
                break;
            }
            // RoamingAlert
            case "settings/roamingalerts": {
                target = new DeeplinkTarget(RoamingAlertFragment.TAG,
                        1007, 3015);
                break;
            }
            // Port In
            case "settings/portin": {
                // Port-in availability is read from preferences built on the application context,
                // not the host's context.
                Context context1 = AmApplication.getAppContext();
                UserPreferences preferences = new UserPreferences(context1);
                if(preferences.isPortIn()) {
                    target = new DeeplinkTarget(PortInFragment.TAG,
                            1007, 2009);
                }else {
                    // When unavailable, the dashboard is shown with a dialog built from the host's
                    // context, and target stays null.
                    host.showDashboard();
                    DialogHelper.createSimpleDialog(context, context.getString(R.string.deeplink_not_available_title)
                            , context.getString(R.string.deeplink_not_available_message)).show();
                }
                break;
            }
            // Profile Edit
            case "settings/updatepersonal": {
                target = new DeeplinkTarget(ProfileEditFragment.TAG,
                        1007, 2006);
                break;
            }
            // Address Edit
            case "settings/updatebillingaddress": {
                target = new DeeplinkTarget(AddressEditFragment.TAG,
                        1007, 2005);
                break;
            }
            // Update Credit Card
            case "settings/updatecreditcard": {
                target = new DeeplinkTarget(CreditCardWarningFragment.TAG,
                        1007, 2004);
                break;
            }
            // Security Options
            case "settings/securityoptions": {
                target = new DeeplinkTarget(SecurityOptionsFragment.TAG,
                        1007, 3010);
                break;
            }
            // Guided Tour
            case "settings/apptour": {
                target = new DeeplinkTarget(GuidedTourFragment.TAG,
                        1007, 3004);
                break;
            }
            case "promo": {
                Bundle args = new Bundle();
                String promoId = deeplinkData.promoId;
                // The bundle is non-null even without a promo id. With an id, dispatch keeps the
                // current stack.
                if (!TextUtils.isEmpty(promoId)) {
                    args.putString("promo_id", promoId);
                }
                target = new DeeplinkTarget(PromoDetailsFragment.Companion.getTAG(), args, false, 2013);
                break;
            }

            case "circlesswitch/upgrade":
                target = new DeeplinkTarget(CircleSwitchUpgradeFragment.TAG, 2014);
                break;
            case "event/discover":
                Bundle data = new Bundle();
                // Both filter values are put even when they are null.
                data.putString("feed_filter_category", deeplinkData.feedFilterCategory);
                data.putString("feed_filter_id", deeplinkData.feedFilterId);
                target = new DeeplinkTarget(DiscoverFragment.CANONICAL_NAME, data, 10008);
                break;
            case "event/categories":
                target = new DeeplinkTarget(DiscoverCategoriesFragment.TAG, 10005);
                break;
            case "event/liked":
                target = new DeeplinkTarget(LikedPostsFragment.TAG, 10003);
                break;

            case "article": {
                Bundle args = new Bundle();
                // A non-empty feed_article_id keeps the stack in dispatch. Screens 10005 then
                // 10009 open, with args on the last.
                args.putString("feed_article_id", deeplinkData.feedArticleId);
                target = new DeeplinkTarget(NclDiscoverDetailsFragment.TAG, args, 10005, 10009);
                break;
            }
        }

        if (target != null) {
            dispatch(target, host, delayMillis);
        }
    }
}
