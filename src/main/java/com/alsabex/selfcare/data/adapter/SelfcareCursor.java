package com.alsabex.selfcare.data.adapter;

import android.database.Cursor;

import com.alsabex.database.common.data.CursorDataSource;
import com.alsabex.database.common.entity.EntityContract;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;

public final class SelfcareCursor extends CursorDataSource {
	public SelfcareCursor(EntityContract<NotificationEntity> ormEntity) {
		// Starts with no cursor, so the data source exists before any query result arrives.
		super(null, ormEntity, (byte) 0);
	}

	public SelfcareCursor(EntityContract<NotificationEntity> ormEntity, Cursor cursor) {
		super(cursor, ormEntity, (byte) 0);
	}

	@Override
	public NotificationEntity loadItem(int position) {
		return getItem(position);
	}

	@Override
	public NotificationEntity get(int position) {
		return getItem(position);
	}

	/**
	 * Single place for the cast from the base loadItem. A row that is not a NotificationEntity fails
	 * here with a ClassCastException.
	 */
	private NotificationEntity getItem(int position) {
		return (NotificationEntity) super.loadItem(position);
	}
	@Override
	public void close() {
		super.close();
	}
}
