/*
 * Title and message pair with an enabled flag, all fixed once the constructor runs.
 */
package com.alsabex.api.model.account;

public final class StatusText {
  public final boolean isEnabled;
  public final String title;
  public final String message;


  public StatusText(boolean isEnabled, String title, String message) {
    this.isEnabled = isEnabled;
    this.title     = title;
    this.message   = message;
  }
}
