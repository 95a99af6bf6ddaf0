/*
 * Pairs a numeric code with a message text, both fixed at construction.
 */
package com.alsabex.api.model.account;

public final class CodeMessagePair {
  public final int code;
  public final String message;


  public CodeMessagePair(int code, String message) {
    this.code    = code;
    this.message = message;
  }
}
