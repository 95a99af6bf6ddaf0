package com.alsabex.api.model.account;

/**
 * App whose usage or add-on a model belongs to; the name is the server's "app" value.
 */
public enum AppType {
    gentwo
}
