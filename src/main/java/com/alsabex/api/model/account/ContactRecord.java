/*
 * A contact entry holding a headline, body, reference, creation date, open flag, status and
 * category texts, a list of SpanStyle attachments, and url, image url and footer strings, each set
 * once in the constructor.
 */
package com.alsabex.api.model.account;

import java.util.Date;
import java.util.List;

public final class ContactRecord {
  public final String headline;
  public final String body;
  public final Date createdDate;
  public final String reference;
  public final boolean isOpen;
  public final String status;
  public final String category;
  public final List<SpanStyle> attachments;
  public final Object extra;
  public final String url;
  public final String imageUrl;
  public final String footer;


  /**
   * Parameter order differs from field order, because reference comes before body, so two adjacent
   * String arguments can be swapped without a compile error.
   */
  public ContactRecord(String headline, String reference, String body, Date createdDate,
                       boolean isOpen, String status, String category,
                       List<SpanStyle>      attachments, String url, String imageUrl, String footer) {
    this.headline     = headline;
    this.body         = body;
    this.createdDate  = createdDate;
    this.reference    = reference;
    this.isOpen       = isOpen;
    this.status       = status;
    this.category     = category;
    this.attachments  = attachments;
    // extra is not a constructor parameter and is always null after construction.
    this.extra        = null;
    this.url          = url;
    this.imageUrl     = imageUrl;
    this.footer       = footer;
  }
}
