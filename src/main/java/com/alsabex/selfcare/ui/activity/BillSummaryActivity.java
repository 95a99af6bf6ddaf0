/*
 * Hosts one past-bill summary fragment in root_container and hands it the launching intent's
 * extras as its arguments. The fragment is created only on a fresh start. After recreation the
 * fragment manager restores it, and the activity finds it again by tag.
 */
package com.alsabex.selfcare.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alsabex.discover.R;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.ui.fragment.PastBillSummaryFragment;

public class BillSummaryActivity extends BaseActivity {

    public static final boolean DEBUG = ServerConfig.loggingEnabled;
    public static final String TAG = BillSummaryActivity.class.getCanonicalName();

    private PastBillSummaryFragment summaryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_summary);

        Intent intent = getIntent();
        // Adding it again after a restore would put a second copy in the container under the same
        // tag.
        if (savedInstanceState == null) {
            summaryFragment = new PastBillSummaryFragment();
            summaryFragment.setArguments(intent.getExtras());

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.root_container, summaryFragment, "bill_summary")
                    .commit();

        } else {
            summaryFragment = (PastBillSummaryFragment)
                    getSupportFragmentManager().findFragmentByTag("bill_summary");
        }
    }
}
