package com.alsabex.api.model.account;

/**
 * One option of a screen's option list, as delivered by ScreenCallbacks.onOptions; no request
 * fills it yet and no reader looks into it.
 */
public final class OptionModel {}
