package com.alsabex.api.model.account;

/**
 * Kind of profile preference the user customises.
 */
public enum ProfilePreferenceType {
    event_category
}
