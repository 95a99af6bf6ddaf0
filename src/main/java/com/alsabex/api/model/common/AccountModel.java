package com.alsabex.api.model.common;

/**
 * The account payload delivered by ScreenCallbacks.onAccountModel; no request fills it yet and no
 * reader looks into it.
 */
public final class AccountModel {}
