/*
 * Gives an object a numeric identifier read through getId.
 */
package com.alsabex.database.common.entity;

public interface Identifiable {

  long getId();
}
