/*
 * Serializable support ticket summary: the last update time, subject, description and a status
 * taken from five fixed values.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure, and any change
 * to the fields changes it.
 */
public class ZendeskTicketModel implements Serializable {

  public final Date updatedAt;
  public final String subject;
  public final String description;
  public final Status status;

  public ZendeskTicketModel(Date updatedAt, String subject, String description, Status status) {
    this.updatedAt = updatedAt;
    this.subject = subject;
    this.description = description;
    this.status = status;
  }

  public enum Status {
    OPEN, RESOLVED, CLOSED, PENDING, ON_HOLD
  }
}
