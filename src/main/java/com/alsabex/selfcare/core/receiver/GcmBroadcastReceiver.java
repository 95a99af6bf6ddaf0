package com.alsabex.selfcare.core.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.alsabex.api.util.Logger;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.service.GcmIntentService;

/**
 * Forwards each received push intent to GcmIntentService for background work.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final boolean DEBUG = ServerConfig.loggingEnabled;

	/**
	 * JobIntentService needs one fixed job id per service class.
	 */
	private static final int JOB_ID = 1;

	public GcmBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DEBUG) Logger.debug("GcmBroadcastReceiver", "onReceive");

		Class<GcmIntentService> jobClass = GcmIntentService.class;
		// An explicit component makes the intent reach GcmIntentService in this package only, not
		// some other receiver of the action.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// setComponent changes the intent itself, so the same addressed intent is the one queued.
		GcmIntentService.enqueueWork(context, jobClass, JOB_ID, intent.setComponent(comp));
		// Below O the queued work already starts the service, so it is started here only from O on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ContextCompat.startForegroundService(context, intent.setComponent(comp));
		}
	}
}
