package com.alsabex.api.model.payload;

/**
 * The payload of a screen, as delivered by ScreenCallbacks.onScreenPayload; no request fills it
 * yet and no reader looks into it.
 */
public final class ScreenPayloadModel {}
