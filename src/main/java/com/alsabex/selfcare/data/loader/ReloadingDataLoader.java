/*
 * Loads notification rows as a SelfcareCursor under loader id 20. It keeps the latest cursor,
 * closing the one it replaces and closing the current one on loader reset. Between onPreLoad and
 * onPreStop it is registered as a settings listener on the cache service with the supplied
 * Handler, and reset schedules a restart 200 ms later on that Handler.
 */
package com.alsabex.selfcare.data.loader;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.oblaria.Subscriber;
import com.alsabex.database.common.data.DataSource;
import com.alsabex.database.common.loader.LoaderHelper;
import com.alsabex.database.common.loader.LoaderParams;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback;
import com.alsabex.selfcare.data.adapter.SelfcareCursor;
import com.alsabex.selfcare.data.loader2.NotificationDataProvider;
import com.alsabex.selfcare.data.model.PushMessage;

import java.util.List;

public final class ReloadingDataLoader extends LoaderHelper implements Subscriber, ItemCallback{
	private NotificationDataProvider modelHelper = new NotificationDataProvider();
	/**
	 * The cursor last delivered to listeners; this class owns it and closes it when it is replaced
	 * or on loader reset.
	 */
	private SelfcareCursor adapter;
	private Handler handler;

	public ReloadingDataLoader(Context context, LoaderManager manger, LoaderListener dataListener, Handler handler) {
		super(20, context, manger, dataListener);
		this.handler = handler;
	}

	@Override
	public final Loader<SelfcareCursor> createLoader(LoaderParams paramsBundle) {
		return new com.alsabex.database.common.loader.DataLoader<SelfcareCursor>(context, modelHelper, paramsBundle);
	}

	@Override
	public final void onLoaderReset() {
		if (adapter != null) {
			adapter.close();
		}
		super.onLoaderReset();
	}

	@Override
	public final void onPreLoad() {
		super.onPreLoad();
		ControllerComponent controllerService = AmApplication.getControllerService();
		if (controllerService != null) {
			controllerService.getInternalSender().getCacheService().addSettingsListener(this, handler);
		}
	}

	@Override
	public final void onPreStop() {
		super.onPreStop();
		ControllerComponent controllerService = AmApplication.getControllerService();
		if (controllerService != null) {
			controllerService.getInternalSender().getCacheService().removeSettingsListener(this);
		}
	}

	@Override
	public final void onDataLoaded(DataSource data) {

        SelfcareCursor newAdapter = (SelfcareCursor) data;
        // A repeated delivery of the same cursor must not close it, since it is about to be handed
        // on again.
        if (adapter != null && adapter != newAdapter) {
            adapter.close();
        }
        adapter = newAdapter;
        super.onDataLoaded(newAdapter);
	}

	@Override
	public void reset() {
		// Waits 200 ms on the handler's thread before restarting, and each call posts its own
		// restart.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				restart();
			}
		}, 200);
	}

	@Override
	public void onItem(PushMessage items) {
	}

	@Override
	public void onItems(List<PushMessage> items) {
	}

}
