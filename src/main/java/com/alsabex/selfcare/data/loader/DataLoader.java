/*
 * Base loader that serves SelfcareDataList results built from a CountryDataProvider through the
 * shared library DataLoader.
 */
package com.alsabex.selfcare.data.loader;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alsabex.database.common.loader.LoaderHelper;
import com.alsabex.database.common.loader.LoaderParams;
import com.alsabex.selfcare.data.adapter.SelfcareDataList;
import com.alsabex.selfcare.data.loader2.CountryDataProvider;

public class DataLoader extends LoaderHelper<SelfcareDataList> {

	protected CountryDataProvider dataHelper = new CountryDataProvider();

	public DataLoader(boolean isPlan, Context context, LoaderManager manger, LoaderListener dataListener) {
		// Ids 10 and 9 keep plan and non-plan loaders apart within one LoaderManager.
		super(isPlan ? 10 : 9, context, manger, dataListener);
	}

	@Override
	public final Loader<SelfcareDataList> createLoader(LoaderParams paramsBundle) {
		// Reads dataHelper when the loader is created, so a provider set in a subclass constructor
		// is the one used.
		return new com.alsabex.database.common.loader.DataLoader<SelfcareDataList>(context, dataHelper, paramsBundle);
	}
}
