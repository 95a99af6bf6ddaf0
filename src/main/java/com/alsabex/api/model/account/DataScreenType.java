package com.alsabex.api.model.account;

/**
 * Kind of item on a feed page: a group of items, a card or an event.
 */
public enum DataScreenType {
    group,
    card,
    event
}
