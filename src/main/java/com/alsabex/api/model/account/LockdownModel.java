package com.alsabex.api.model.account;

import java.io.Serializable;

/**
 * Account lockdown notice from the profile details: whether it is on, its title and text.
 */
public final class LockdownModel implements Serializable {

    public final boolean isEnabled;
    public final String title;
    public final String description;

    public LockdownModel(boolean isEnabled, String title, String description) {
        this.isEnabled = isEnabled;
        this.title = title;
        this.description = description;
    }
}
