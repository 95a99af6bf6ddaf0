package com.alsabex.api.model.account;

/**
 * One item of a screen's item list, as delivered by ScreenCallbacks.onItems; no request fills it
 * yet and no reader looks into it.
 */
public final class ItemModel {}
