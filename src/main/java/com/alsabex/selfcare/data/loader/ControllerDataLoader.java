/*
 * Country loader that refills its sortable provider whenever the session service reports account
 * data, then restarts itself to deliver the new list. It listens only between onPreLoad and
 * onPreStop, and isPlan picks both the loader id and which of the two country lists is used.
 */
package com.alsabex.selfcare.data.loader;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.loader2.SortableCountryDataProvider;

import java.util.List;

public final class ControllerDataLoader extends DataLoader {

    public ControllerDataLoader(Context context, LoaderManager manger, LoaderListener dataListener, boolean isPlan) {
        super(isPlan, context, manger, dataListener);
        // Set before the provider is built, since the provider takes the same flag; the listener
        // reads it again at call time.
        showSelected = isPlan;
        dataHelper = new SortableCountryDataProvider(showSelected);
    }

    @Override
    public final void onPreLoad() {
        super.onPreLoad();
        ControllerComponent controllerService = AmApplication.getControllerService();
        if (controllerService != null) {
            controllerService.getInternalSender().getSessionService().addAccountListener(controllerListener);
        }
    }

    @Override
    public final void onPreStop() {
        super.onPreStop();
        ControllerComponent controllerService = AmApplication.getControllerService();
        if (controllerService != null) {
            controllerService.getInternalSender().getSessionService().removeAccountListener(controllerListener);
        }
    }

    boolean showSelected;

    private ScreenView controllerListener = new ScreenView.ScreenViewAdapter(){
		@Override
		public void showData(InternalOperationResult result, List<CountryInfo> filtered, List<CountryInfo> showExcluded) {
			if (result.success) {
				// The cast holds because the constructor replaced the base CountryDataProvider
				// with a SortableCountryDataProvider.
				SortableCountryDataProvider adapter = ((SortableCountryDataProvider)dataHelper);
				if (showSelected) {
					adapter.setSourceCountries(filtered, false);
				} else {
					// The excluded list is passed with true and the filtered one with false.
					adapter.setSourceCountries(showExcluded, true);

				}
				// A failed result skips this, so the last loaded list stays in place.
				restart();
			}
		}

	};

}
