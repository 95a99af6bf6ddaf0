/*
 * Binds a freshly received device list to DeviceDetailsFragment once its posted delay has elapsed:
 * it builds a new DeviceDetailsAdapter, installs it on the list view and sets the empty state from
 * the list.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;

import com.alsabex.selfcare.util.GeneralUtils;

import java.util.List;

final class DeviceDetailsRunnable implements Runnable {

    final DeviceDetailsFragment fragment;
    final List deviceDetailsDataModel;

    DeviceDetailsRunnable(DeviceDetailsFragment fragment, List list) {
        this.fragment = fragment;
        this.deviceDetailsDataModel = list;
    }

    @Override
    public final void run() {
        Activity activity = fragment.getActivity();
        // The adapter is skipped when the activity is gone or finishing, but the empty state below
        // is still updated.
        if (activity != null && !activity.isFinishing()) {
            fragment.adapter = fragment.new DeviceDetailsAdapter(activity, deviceDetailsDataModel);
            fragment.views.listView.setAdapter(fragment.adapter);
        }
        boolean empty = GeneralUtils.isListEmpty(deviceDetailsDataModel);
        fragment.views.showEmpty(empty);
    }

}
