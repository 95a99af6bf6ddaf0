/*
 * Wraps a list of ParcelableEntry items in a ListDataSource so DataLoader can deliver them as a
 * SelfcareDataList.
 */
package com.alsabex.selfcare.data.adapter;

import com.alsabex.database.common.data.ListDataSource;
import com.alsabex.selfcare.data.model.ParcelableEntry;

import java.util.List;

public final class SelfcareDataList extends ListDataSource<ParcelableEntry> {
	public SelfcareDataList(List<ParcelableEntry> elements) {
		super(elements);
	}
}
