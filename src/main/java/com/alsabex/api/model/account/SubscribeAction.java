/*
 * The two directions of a subscription change: subscribe or unsubscribe.
 */
package com.alsabex.api.model.account;

public enum SubscribeAction {

  subscribe,
  unsubscribe
}
