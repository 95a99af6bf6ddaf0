package com.alsabex.api.model.account;

/**
 * Kind of news feed a filter group belongs to.
 */
public enum FeedType {
    event
}
