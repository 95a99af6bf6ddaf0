/*
 * Hosts one bill usage records fragment in root_container and passes the launching intent's extras
 * on as its arguments. It is built and added only when there is no saved state. On recreation the
 * restored instance is looked up by its tag instead.
 */
package com.alsabex.selfcare.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alsabex.discover.R;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.ui.fragment.BillUsageRecordsFragment;

public class BillUsageHistoryActivity extends BaseActivity {

    public static final boolean DEBUG = ServerConfig.loggingEnabled;
    public static final String TAG = BillUsageHistoryActivity.class.getCanonicalName();

    private BillUsageRecordsFragment historyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_usage_history);

        Intent intent = getIntent();
        // The tag used in add must match the lookup in the else branch, or the field is left null
        // after a restore.
        if (savedInstanceState == null) {
            historyFragment = new BillUsageRecordsFragment();
            historyFragment.setArguments(intent.getExtras());

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.root_container, historyFragment, "bill_usage_history")
                    .commit();

        } else {
            historyFragment = (BillUsageRecordsFragment)
                    getSupportFragmentManager().findFragmentByTag("bill_usage_history");
        }
    }
}
