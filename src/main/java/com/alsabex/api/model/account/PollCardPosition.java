/*
 * Pairs a poll card with an int position; the position is not range-checked.
 */
package com.alsabex.api.model.account;

public final class PollCardPosition {
  public final PollCardModel pollCard;
  public final int           position;


  public PollCardPosition(PollCardModel pollCard, int position) {
    this.pollCard = pollCard;
    this.position = position;
  }
}
