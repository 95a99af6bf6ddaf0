package com.alsabex.selfcare.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.fragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity that holds a set of fragments registered by tag and shows one at a time in its
 * root_container, with or without a back-stack entry. Subclasses register their fragments in
 * getInitialTag and return the tag shown first.
 */
public abstract class MultipleFragmentActivity extends FragmentBaseActivity {

    private final Map<String, Fragment> fragments = new HashMap<>();

    /** Registers the fragments (addFragment) and returns the tag of the first one shown. */
    protected abstract String getInitialTag();

    /** Layout holding root_container. */
    protected abstract int getLayoutRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        final String initialTag = getInitialTag();
        // After a restore the fragment manager brings back the shown fragment itself.
        if (savedInstanceState == null) {
            showFragmentWithoutHistory(initialTag, false);
        }
    }

    /** Registers fragment under tag; a fragment the manager restored under that tag wins. */
    protected final void addFragment(String tag, Fragment fragment) {
        final Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
        fragments.put(tag, restored != null ? restored : fragment);
    }

    /**
     * Shows the fragment registered under tag with a back-stack entry; args reach it as its
     * arguments (when not yet added) and through onNewArguments.
     */
    protected final void showFragment(String tag, Bundle args) {
        final Fragment fragment = fragments.get(tag);
        if (fragment == null) return;
        if (args != null) {
            if (!fragment.isAdded() && !fragment.isStateSaved()) {
                fragment.setArguments(args);
            }
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onNewArguments(args);
            }
        }
        showWithHistory(fragment, tag);
    }

    /**
     * Shows the fragment registered under tag in place of the current one, without a back-stack
     * entry; animated fades it in. An unknown tag shows nothing.
     */
    protected final void showFragmentWithoutHistory(String tag, boolean animated) {
        final Fragment fragment = fragments.get(tag);
        if (fragment == null) return;
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.root_container, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        handleBack(true);
    }
}
