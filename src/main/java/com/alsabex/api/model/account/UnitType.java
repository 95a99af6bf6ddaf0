/*
 * Units in which usage and bonus values are measured, from none to rides.
 */
package com.alsabex.api.model.account;

public enum  UnitType {

  none,
  seconds,
  kilobyte,
  gigabyte,
  sms,
  minutes,
  price,
  rides
}
