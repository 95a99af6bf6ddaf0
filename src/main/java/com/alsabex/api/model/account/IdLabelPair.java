/*
 * Pairs an int number with a text label, both final after construction.
 */
package com.alsabex.api.model.account;

public final class IdLabelPair {
  public final int    number;
  public final String text;


  public IdLabelPair(int number, String text) {
    this.number = number;
    this.text   = text;
  }
}
