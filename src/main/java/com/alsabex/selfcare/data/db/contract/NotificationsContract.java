package com.alsabex.selfcare.data.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import com.alsabex.selfcare.data.db.provider.AppContentProvider;

/**
 * Content URI for the notifications table, under the provider's base URI.
 */
public final class NotificationsContract implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(AppContentProvider.baseUri, "notifications");
}
