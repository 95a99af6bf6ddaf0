/*
 * Base for activities that swap fragments in a root container. It keeps the title and action bar
 * in step with the top fragment and routes Back through the visible fragments first. Both fragment
 * resumes and back-stack changes trigger the title refresh. showWithHistory adds screens with a
 * back-stack entry, and handleBack asks each visible BaseFragment to consume Back before the
 * default behaviour runs.
 */
package com.alsabex.selfcare.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.fragment.BaseFragment;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class FragmentBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar shows the title of the top screen of the shown container, whenever it changes
        // (on Back too), else the app's name; a screen that shows its own toolbar is its own bar.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // The false flag limits this to fragments of this manager, not their child fragments.
            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                showTopScreenTitle();
            }
        }, false);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showTopScreenTitle();
            }
        });
    }

    /**
     * The top fragment is the last one in the manager's list that is a BaseFragment, added, not
     * hidden, and placed in one of the two root containers. If none is found, the title and bar
     * are left as they are. A fragment whose own view holds a visible toolbar gets the action bar
     * hidden; otherwise the bar is shown.
     */
    private void showTopScreenTitle() {
        BaseFragment top = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // instanceof is false for null, so null slots in the list are skipped.
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()
                    && (fragment.getId() == R.id.root_container || fragment.getId() == R.id.ncl_activity_dashboard_root_container)) {
                top = (BaseFragment) fragment;
            }
        }
        if (top == null) {
            return;
        }
        final String title = top.getScreenTitle();
        setTitle(title != null ? title : getString(R.string.app_name));
        final View toolbar = top.getView() != null ? top.getView().findViewById(R.id.toolbar) : null;
        final ActionBar bar = getSupportActionBar();
        if (bar != null && toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
            bar.hide();
        } else if (bar != null) {
            bar.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns false for a null tag, and also when the tagged fragment exists but is not visible.
     */
    protected boolean isFragmentVisible(String tag) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && tag != null) {
                if (tag.equals(fragment.getTag()) && fragment.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A HashSet has no order, so callers cannot rely on which visible fragment comes first.
     */
    protected Set<Fragment> getVisibleFragments() {
        Set<Fragment> visibleFragments = new HashSet<>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                visibleFragments.add(fragment);
            }
        }
        return visibleFragments;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Shows fragment in root_container under tag, faded in and out, with a back-stack entry under tag. */
    protected final void showWithHistory(Fragment fragment, String tag) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.root_container, fragment, tag);
        transaction.addToBackStack(tag);
        // Allowing state loss lets this run after the state has been saved, but the change may
        // then be missing once the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Intercept back if not handled by any attached fragments
     */
    public final void handleBack(boolean bypass) {
        if (!bypass) return;
        try {
            Set<Fragment> fragments = getVisibleFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    // The first fragment that returns true consumes Back and stops the loop; the
                    // order in which fragments are asked follows the set's unspecified order.
                    if (((BaseFragment) fragment).onBackPressed()) {
                        return;
                    }
                }
            }
            // Holds the sync gate for 500 ms, then falls back to the default back behaviour.
            ViewUtils.holdSyncGate(500L);
            // This calls BaseActivity's onBackPressed, so an onBackPressed override in a subclass
            // is not reached from here.
            super.onBackPressed();
        } catch (Exception e) {
            // Any exception from the fragments or the default handler is printed and swallowed,
            // and Back then does nothing further.
            e.printStackTrace();
        }
    }
}
